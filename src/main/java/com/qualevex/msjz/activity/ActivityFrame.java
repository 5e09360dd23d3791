/*
 * Provides a plain Activity base with the same hook sequence, Handler routing and progress dialog
 * handling as the fragment variant. It registers each activity with GlobalManager's activity
 * collection in onCreate and removes it in onDestroy. It also repaints an optional llRoot view
 * with BusinessUtil's background colour on every resume. onDestroy closes any held dialog before
 * unregistering. The APK install resumed in onActivityResult takes its path from the launch Intent
 * and, failing that, from stored preferences.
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

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.PreferencesUtil;

/**
 * Activity的基类，添加了handler的处理。
 *
 */
public abstract class ActivityFrame extends Activity {
    /**
     * Shared by the show, update and dismiss methods; each show call overwrites it with a new
     * dialog.
     */
    protected ProgressDialog mProgressDialog;
    protected Button btnBack;
    protected TextView btnRight;
    protected LinearLayout mLlTitle;
    protected TextView tvTitle;
    /**
     * Optional root view found by the id llRoot in onCreate; when it exists, onResume recolours
     * it.
     */
    protected View llRoot;
    /**
     * Assigned this in onCreate and used as the Context inside anonymous listeners and for
     * installApp.
     */
    protected ActivityFrame mActivityFrame;
    /**
     * Request code that onActivityResult matches before installing the APK.
     */
    public static final int ACTION_MANAGE_UNKNOWN_APP_SOURCES = 8873249;

    /**
     * Routes messages from sendHandlerMessage to handleMyMessage, as ActivityFragmentFrame does.
     */
    protected Handler mHandler = new Handler() {
        // Runs on the Looper the Handler was created on and passes every message to
        // handleMyMessage.
        public void handleMessage(Message msg) {
            handleMyMessage(msg);
        }
    };

    /**
     * Skips GlobalManager registration and every template hook, so a subclass using it must set
     * its content and find its views itself.
     */
    public void superCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void setMyContentView();

    protected abstract void initValues();

    protected abstract void initViews();

    protected abstract void setValuesForViews();

    protected abstract void setListeners();

    protected abstract void setAdapters();

    protected abstract void initOver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes right after super.onCreate, before any hook runs, and onDestroy
        // removes the activity again.
        GlobalManager.getInstance().getActivities().add(this);
        mActivityFrame = this;
        setMyContentView();
        BusinessUtil.setStatusBarColor(this);
        initValues();
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnRight = (TextView) findViewById(R.id.btnRight);
        // Looked up with the title views, after initValues, so llRoot is still null inside
        // initValues.
        llRoot = findViewById(R.id.llRoot);
        initViews();

        setValuesForViews();
        // The default finish-on-back applies only when the layout contains btnBack.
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

    @Override
    public void onResume() {
        super.onResume();
        if( llRoot != null ) {
            // The colour is fetched on each resume, so a background changed while this activity
            // was hidden shows when the user returns.
            llRoot.setBackgroundColor(BusinessUtil.getBgColor());
        }
    }

    protected void handleMyMessage(Message msg) {

    }

    protected void sendHandlerMessage(int what, Bundle data) {
        Message m = mHandler.obtainMessage();
        m.what = what;
        if (data != null)
            m.setData(data);
        mHandler.sendMessage(m);
    }

    protected void sendDelayHandlerMessage(int what, Bundle data, int delayMills) {
        Message m = mHandler.obtainMessage();
        m.what = what;
        if (data != null)
            m.setData(data);
        mHandler.sendMessageDelayed(m, delayMills);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unlike the four-argument overload, this one has no try block, so an exception from show
     * reaches the caller.
     */
    public void showProgressDialog(int stringResId, DialogInterface.OnCancelListener onCancelListener) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getText(stringResId));
        mProgressDialog.setOnCancelListener(onCancelListener);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void showProgressDialog(String message,  DialogInterface.OnCancelListener onCancelListener) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setOnCancelListener(onCancelListener);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Passing false for cancelable blocks cancel by back key, so onCancelListener is not called
     * that way.
     */
    public void showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setOnCancelListener(onCancelListener);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Safe to call when no dialog is held; the reference is cleared even if dismiss throws.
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
        // Closes any dialog still showing before the activity is unregistered and its window goes
        // away.
        dismissProgressDialog();
        GlobalManager.getInstance().getActivities().remove(this);
        super.onDestroy();
    }

    /**
     * 显示一个进度条对话框
     * @param message 对话框中的消息内容
     * @param progressStyle 可以设置的值有：ProgressDialog.STYLE_SPINNER或是ProgressDialog.STYLE_HORIZONTAL
     * @param onCancelListener 点击后退键引起对话框的取消，此时会触发OnCancelListener的回调
     */
    public void showProgressDialog(String message, int progressStyle, DialogInterface.OnCancelListener onCancelListener) {
        // progressStyle must be set before show to take effect; touch outside is always disabled
        // here.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(progressStyle);
        mProgressDialog.setOnCancelListener(onCancelListener);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 显示一个进度条对话框
     * @param message 对话框中的消息内容
     * @param progressStyle 可以设置的值有：ProgressDialog.STYLE_SPINNER或是ProgressDialog.STYLE_HORIZONTAL
     * @param onCancelListener 点击后退键引起对话框的取消，此时会触发OnCancelListener的回调
     */
    public void showProgressDialog(String message, int progressStyle, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener onCancelListener) {
        // The only overload here wrapped in try, and the only one that lets the caller choose
        // cancel-on-touch-outside.
        try {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setProgressStyle(progressStyle);
            mProgressDialog.setOnCancelListener(onCancelListener);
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
        // No-op without a dialog; values show only for a horizontal-style dialog.
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(progress);
        }
    }

    /**
     * Empty login and logout callbacks for subclasses to override.
     */
    public void loginSuccess() {
    }

    public void logoutSuccess() {

    }

    public void loginFailed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful return from the request started with
        // ACTION_MANAGE_UNKNOWN_APP_SOURCES, and only when a launch Intent exists.
        if ( requestCode == ACTION_MANAGE_UNKNOWN_APP_SOURCES && resultCode == Activity.RESULT_OK && getIntent() != null ) {
            String apkLocalPath = getIntent().getStringExtra("apkLocalPath");
            // When the launch Intent lacks the path, the value saved under the same key in
            // PreferencesUtil is used instead.
            if (apkLocalPath == null) {
                apkLocalPath = PreferencesUtil.getInstance(MyApp.mInstance).getString("apkLocalPath");
            }
            BusinessUtil.installApp(mActivityFrame, apkLocalPath);
        }
    }

}
