/*
 * Provides an abstract TabActivity base whose onCreate fixes a portrait, title-less window and
 * then calls the subclass hooks in a set order. The order is layout, values, view lookup (after
 * btnBack and tvTitle are bound), view values, listeners, adapters, and finally initOver. The base
 * also installs a default back action and routes Handler messages to handleMyMessage. It keeps at
 * most one tracked progress dialog for the subclass to show and dismiss.
 */
package com.qualevex.msjz.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevex.msjz.R;

public abstract class ActivityTabFrame extends TabActivity {

    protected ActivityTabFrame mActivityFrame;

    protected Button btnBack;

    protected TextView tvTitle;

    protected LinearLayout mLlTitle;

    /**
     * Runs TabActivity's onCreate directly, skipping the window setup and hook sequence below.
     */
    public void superCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this comes before
        // setMyContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // Assigned before any hook runs, so subclasses can use mActivityFrame as a Context inside
        // their hooks.
        mActivityFrame = this;

        // 设置Layout
        setMyContentView();

        // 初始化值
        initValues();

        // 初始化控件
        btnBack = (Button) findViewById(R.id.btnBack);
        // Looked up after setMyContentView so the layout exists. Either view may be null if the
        // layout lacks it, which is why the back listener is guarded.
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        initViews();

        // 给控件设置值
        setValuesForViews();

        // 设置按钮点击
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    finish();
                }
            });
        }
        setListeners();

        setAdapters();

        initOver();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * 设置Layout
     */
    protected abstract void setMyContentView();

    /**
     * 初始化值
     */
    protected abstract void initValues();

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    /**
     * 设置控件值
     */
    protected abstract void setValuesForViews();

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread and passed to handleMyMessage.
     */
    protected Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            handleMyMessage(msg);

        }

    };



    protected void sendHandlerMessage(int what,Bundle data) {

        // obtainMessage takes a Message from the shared pool; a null data bundle leaves the
        // message without one.
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (data != null) {

            msg.setData(data);
        }
        mHandler.sendMessage(msg);

    }

    protected void sendDelayHandlerMessage(int what,Bundle data,int delay) {

        Message msg = mHandler.obtainMessage();
        msg.what = what;
        if (data != null) {

            msg.setData(data);
        }
        // delay is in milliseconds before handleMyMessage receives the message.
        mHandler.sendMessageDelayed(msg,  delay);

    }

    /**
     * 设置控件监听
     */
    protected abstract void setListeners();

    /**
     * 设置Adapter
     */
    protected abstract void setAdapters();

    protected abstract void initOver();

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Only the most recently shown dialog is tracked here; dismissProgressDialog closes that one
     * and clears the field.
     */
    protected ProgressDialog mProgressDialog;

    public void showProgressDialog(int textResid,DialogInterface.OnCancelListener cancelListener) {

        // Each call builds a new dialog and stores it in mProgressDialog, replacing the previous
        // reference.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getText(textResid));
        mProgressDialog.setOnCancelListener(cancelListener);
        mProgressDialog.show();
    }

    public void showProgressDialog(String text,DialogInterface.OnCancelListener cancelListener) {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(text);
        mProgressDialog.setOnCancelListener(cancelListener);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {

        // The null check makes extra dismiss calls, such as from several callbacks, do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Does nothing by default; subclasses override it to receive messages sent through mHandler.
     */
    protected void handleMyMessage(Message msg) {

    }

    public void openActivity(Intent intent) {

        startActivity(intent);
    }

    public void openActivity(Class<?> pClass) {

        // Builds an explicit Intent from this activity to pClass with no extras.
        Intent intent = new Intent(this,pClass);
        startActivity(intent);
    }

}
