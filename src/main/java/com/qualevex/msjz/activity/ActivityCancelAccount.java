/*
 * Asks for confirmation in a two-button dialog and only then sends HttpApplyCancelAccount. On
 * success it shows the server's text as a toast and finishes with RESULT_OK. A cancelable progress
 * dialog covers the request. Canceling it clears mHttpApplyCancelAccount, and the callbacks
 * compare that field with their task, so a late reply is dropped.
 */
package com.qualevex.msjz.activity;

import android.content.DialogInterface;
import android.view.View;

import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpApplyCancelAccount;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;

/**
 * 申请注销账号
 */
public class ActivityCancelAccount extends ActivityFrame {
    /**
     * Current request, set to null when its progress dialog is canceled.
     */
    private HttpApplyCancelAccount mHttpApplyCancelAccount;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_cancel_account);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("注销账号");
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.btnCancelAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button starts the request. The other button has a null listener
                // and just closes the dialog.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "注销后账号的全部数据将被删除且无法恢复，您确定要注销吗？", "确定注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startApply();
                    }
                }, "点错了", null, true);
            }
        });
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void initOver() {
    }

    private void startApply() {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpApplyCancelAccount = null;
            }
        });
        mHttpApplyCancelAccount = HttpApplyCancelAccount.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                if (isFinishing() || mHttpApplyCancelAccount != task) {
                    return;
                }
                dismissProgressDialog();
                // The success value from the server is shown directly as the toast text.
                MethodsUtil.showToast(value);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void responseSuccess(String value) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mHttpApplyCancelAccount != task) {
                    return;
                }
                dismissProgressDialog();
                if (failed != null) {
                    // Concatenating with "" means a null value shows as the text "null". Unlike
                    // the other screens, a dialog is shown here even when the text is empty.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpApplyCancelAccount != task) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "申请失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }
}
