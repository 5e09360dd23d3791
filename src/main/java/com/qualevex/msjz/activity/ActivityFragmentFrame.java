/*
 * Provides a FragmentActivity base that runs a fixed sequence of setup hooks in onCreate, sends
 * Handler messages on to an overridable handleMyMessage, and keeps one progress dialog reference
 * that the show, update and dismiss methods share. onCreate adds the activity to
 * BusinessUtil.fragmentActivities and onDestroy removes it, so the list tracks instances from
 * creation to destruction. Subclasses fill in the seven abstract hooks, which run in declaration
 * order. The back button is wired between setValuesForViews and setListeners. When the settings
 * screen for unknown app sources returns OK, onActivityResult starts an APK install.
 */
package com.qualevex.msjz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qualevex.msjz.R;
import com.qualevex.msjz.util.BusinessUtil;

/**
 * Activity的基类，添加了handler的处理。
 *
 */
public abstract class ActivityFragmentFrame extends FragmentActivity {
    /**
     * Holds the dialog from the latest showProgressDialog call; each call replaces this reference,
     * so dismissProgressDialog and updateProgressDialog only reach the most recent dialog.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * btnBack, tvTitle and btnRight are looked up by id in onCreate after initValues; each is null
     * when the layout set in setMyContentView has no view with that id.
     */
    protected Button btnBack;
    /**
     * Declared as TextView, so the layout's btnRight may be a Button or any other TextView
     * subclass without the cast failing.
     */
    protected TextView btnRight;
    protected LinearLayout mLlTitle;
    protected TextView tvTitle;
    /**
     * Set to this at the start of onCreate; the anonymous listeners and installApp use it as the
     * Context.
     */
    protected ActivityFragmentFrame mActivityFrame;
    /**
     * onActivityResult only resumes the APK install for this request code, so whatever starts the
     * unknown-sources settings screen must pass it.
     */
    public static final int ACTION_MANAGE_UNKNOWN_APP_SOURCES = 8873249;

    /**
     * Created in an instance initializer, so it exists before onCreate; the no-argument Handler
     * binds to the Looper of the thread that constructs the activity.
     */
    protected Handler mHandler;
    {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                handleMyMessage(msg);
            }
        };
    }

    /**
     * Alternative to onCreate for subclasses that skip the template steps; it still registers the
     * activity in BusinessUtil.fragmentActivities, so onDestroy's removal stays balanced.
     */
    public void superCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusinessUtil.fragmentActivities.add(this);
    }

    /**
     * First hook; it must call setContentView, because the findViewById lookups and every later
     * hook depend on the inflated layout.
     */
    protected abstract void setMyContentView();

    /**
     * Runs before btnBack, tvTitle and btnRight are looked up, so these fields are still null
     * here.
     */
    protected abstract void initValues();

    protected abstract void initViews();

    /**
     * Runs before the back listener is attached, so a click listener set on btnBack here is
     * replaced by the finish listener, while one set in setListeners replaces finish.
     */
    protected abstract void setValuesForViews();

    protected abstract void setListeners();

    protected abstract void setAdapters();

    /**
     * Last hook, called after adapters are set, so data loads started here can fill attached
     * adapters.
     */
    protected abstract void initOver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusinessUtil.fragmentActivities.add(this);
        mActivityFrame = this;
        setMyContentView();
        // Status bar colouring follows setMyContentView, so it applies to the window that now
        // holds the subclass layout.
        BusinessUtil.setStatusBarColor(this);
        initValues();
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (TextView) findViewById(R.id.btnRight);
        initViews();

        setValuesForViews();
        // Layouts without btnBack skip the default back behaviour instead of throwing.
        if( btnBack != null ) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        setListeners();
        setAdapters();
        initOver();
    }

    /**
     * Default ignores every message; subclasses override it and branch on msg.what.
     */
    protected void handleMyMessage(Message msg) {

    }

    protected void sendHandlerMessage(int what, Bundle data) {
        // obtainMessage takes a Message from the pool with its target set to mHandler; data is
        // attached only when non-null, so the receiver's getData then yields an empty Bundle.
        Message m = mHandler.obtainMessage();
        m.what = what;
        if (data != null)
            m.setData(data);
        mHandler.sendMessage(m);
    }

    /**
     * delayMills is in milliseconds; for example, 500 delivers the message to handleMyMessage
     * about half a second later on the handler's thread.
     */
    protected void sendDelayHandlerMessage(int what, Bundle data, int delayMills) {
        Message m = mHandler.obtainMessage();
        m.what = what;
        if (data != null)
            m.setData(data);
        mHandler.sendMessageDelayed(m, delayMills);
    }

    /**
     * If any step throws, the exception is printed and swallowed; if construction succeeded,
     * mProgressDialog still points at the new dialog.
     */
    public void showProgressDialog(int stringResId, DialogInterface.OnCancelListener onCancelListener) {
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getText(stringResId));
            mProgressDialog.setOnCancelListener(onCancelListener);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog(String message,  DialogInterface.OnCancelListener onCancelListener) {
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setOnCancelListener(onCancelListener);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancelable false stops the back key from cancelling, so onCancelListener then does not fire
     * from it.
     */
    public void showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setOnCancelListener(onCancelListener);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-safe and repeatable; an exception from dismiss is printed, and the reference is cleared
     * either way so a later call does nothing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the platform teardown, balancing the add in onCreate or superCreate.
        BusinessUtil.fragmentActivities.remove(this);
        super.onDestroy();
    }

    /**
     * 显示一个进度条对话框
     * @param message 对话框中的消息内容
     * @param progressStyle 可以设置的值有：ProgressDialog.STYLE_SPINNER或是ProgressDialog.STYLE_HORIZONTAL
     * @param onCancelListener 点击后退键引起对话框的取消，此时会触发OnCancelListener的回调
     */
    public void showProgressDialog(String message, int progressStyle, DialogInterface.OnCancelListener onCancelListener) {
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            // The style is set before show; STYLE_HORIZONTAL is needed for updateProgressDialog
            // values to be visible.
            mProgressDialog.setProgressStyle(progressStyle);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(onCancelListener);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示一个进度条对话框
     * @param message 对话框中的消息内容
     * @param progressStyle 可以设置的值有：ProgressDialog.STYLE_SPINNER或是ProgressDialog.STYLE_HORIZONTAL
     * @param onCancelListener 点击后退键引起对话框的取消，此时会触发OnCancelListener的回调
     */
    public void showProgressDialog(String message, int progressStyle, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener onCancelListener) {
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setProgressStyle(progressStyle);
            mProgressDialog.setOnCancelListener(onCancelListener);
            // Unlike the other overloads, which force false, this one lets the caller choose
            // whether a touch outside cancels the dialog.
            mProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置进度条对话框的进度量
     * @param progress 当前的进度量
     */
    public void updateProgressDialog(int progress) {
        // Does nothing when no dialog is held, such as after dismissProgressDialog.
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
        }
    }

    /**
     * loginSuccess, logoutSuccess and loginFailed are empty default callbacks that subclasses may
     * override.
     */
    public void loginSuccess() {}

    public void logoutSuccess() {}

    public void loginFailed() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The APK path is read from the Intent that started this activity, not from the result
        // data; the install runs only when all three conditions hold.
        if ( requestCode == ACTION_MANAGE_UNKNOWN_APP_SOURCES && resultCode == Activity.RESULT_OK && getIntent() != null ) {
            String apkLocalPath = getIntent().getStringExtra("apkLocalPath");
            // If the extra is missing, apkLocalPath is null and that null is passed to installApp.
            BusinessUtil.installApp(mActivityFrame, apkLocalPath);
        }
    }
}
