/*
 * Edits one text summary in one of two modes, chosen by the FROM_EDIT extra. In edit mode,
 * submitting only hands the typed text back to the caller. Otherwise the summary is sent through
 * HttpAddSummary, and the screen closes with RESULT_OK on success. A summary passed under SUMMARY
 * fills in the text and, depending on its ids, shows a delete button and a button that opens the
 * linked record. The add and delete requests each show a progress dialog and share the same guard
 * against late responses.
 */
package com.qualevex.msjz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpAddSummary;
import com.qualevex.msjz.asynctask.HttpDeleteSummary;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.model.ModelRecord;
import com.qualevex.msjz.model.ModelSummary;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;

/**
 * 编辑经验总结
 */
public class ActivityEditReview extends ActivityFrame {

    public static final String FROM_EDIT = "fromEdit";
    public static final String SUMMARY = "Summary";

    private EditText etReview;

    private Button btnSubmit;

    /**
     * In-flight add request; cancelling the progress dialog sets it to null, so later callbacks no
     * longer match it and are dropped.
     */
    private HttpAddSummary mHttpAddSummary;

    private HttpDeleteSummary mHttpDeleteSummary;

    private boolean fromEdit;

    /**
     * Null when the screen opens to write a new summary; submitRequest then creates one.
     */
    private ModelSummary mSummary;

    private Button btnRecord, btnDel;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_edit_review);
    }

    @Override
    protected void initValues() {
        fromEdit = getIntent().getBooleanExtra(FROM_EDIT, false);
        mSummary = (ModelSummary) getIntent().getSerializableExtra(SUMMARY);
    }

    @Override
    protected void initViews() {
        etReview = (EditText) findViewById(R.id.etReview);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnRecord = (Button) findViewById(R.id.btnRecord);
        btnDel = (Button) findViewById(R.id.btnDel);
    }

    @Override
    protected void initOver() {
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("总结经验");
        if (mSummary != null) {
            etReview.setText(mSummary.getSummary());
            // An id above zero is the only case where this screen shows the delete button; a play
            // record id above zero shows the button that opens the linked record.
            if (mSummary.getId() > 0) {
                btnDel.setVisibility(View.VISIBLE);
            }

            if (mSummary.getPlay_record_id() > 0) {
                btnRecord.setVisibility(View.VISIBLE);
            }

        }
        etReview.requestFocus();
        // Focus is requested before the keyboard is shown, so the review field is the one being
        // edited.
        MethodsUtil.showKeyboard(MyApp.mInstance);
    }

    @Override
    protected void setListeners() {
        btnRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record carries only the summary's play record id and is passed to
                // ActivityDetail under "record".
                ModelRecord mRecord = new ModelRecord();
                mRecord.setId(mSummary.getPlay_record_id());
                Intent intent = new Intent(mActivityFrame, ActivityDetail.class);
                intent.putExtra("record", mRecord);
                startActivity(intent);
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion runs only from the confirm button; the other button has no listener.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                        "你是否删除此条？删除后不可恢复", "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                deleteRequest();
                            }
                        }, "点错了", null, true);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode the text is returned as it is, even when empty, and no request is
                // sent. The returned summary is new, so it carries only the text and none of
                // mSummary's other fields.
                if (fromEdit) {
                    String result = etReview.getText().toString();
                    Intent intent = new Intent();
                    ModelSummary summary = new ModelSummary();
                    summary.setSummary(result);
                    intent.putExtra(SUMMARY, summary);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    submitRequest();
                }
            }
        });
    }

    private void submitRequest() {
        String review = etReview.getText().toString();
        // Empty text is rejected before any dialog or request is started.
        if (review.length() == 0) {
            MethodsUtil.showToast("内容不能为空");
            return;
        }

        // Reusing an existing mSummary keeps its id and other fields in the request, while a new
        // one starts from its defaults.
        if (mSummary == null)
            mSummary = new ModelSummary();
        mSummary.setSummary(review);

        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddSummary = null;
            }
        });

        mHttpAddSummary = HttpAddSummary.runTask(mSummary,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {

                    @Override
                    public void responseSuccess(String obj,
                            HttpRequestBaseTask<String> task) {
                        // A response is ignored once the screen is finishing, or when the field no
                        // longer points at this task, as after the progress dialog was cancelled
                        // or a newer request replaced it.
                        if (isFinishing() || mHttpAddSummary != task) {
                            return;
                        }
                        dismissProgressDialog();

                        // RESULT_OK without data tells the caller to reload; ActivityExperience
                        // reacts to it that way.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed error,
                            Object tag) {
                        if (isFinishing() || mHttpAddSummary != tag) {
                            return;
                        }
                        dismissProgressDialog();
                        // With no usable message the progress dialog closes silently and the user
                        // stays on the screen to retry.
                        if (error == null || error.getValue() == null
                                || error.getValue().length() <= 0) {
                            return;
                        }

                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                error.getValue(), "知道了", null, true);
                    }

                    @Override
                    public void responseException(final Exception e, Object tag) {
                        if (isFinishing() || mHttpAddSummary != tag) {
                            return;
                        }
                        dismissProgressDialog();
                        if (e == null) {
                            return;
                        }

                        // Only the exception's class is shown, not its message.
                        String value = "提交失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                value, "知道了", null, true);
                    }

                    // Left empty; this screen does its work in the two-argument overload.
                    @Override
                    public void responseSuccess(String obj) {
                    }
                });
    }

    /**
     * Sends a delete for mSummary's id. It is reached only from the delete button, which this
     * screen shows only for a non-null summary with a positive id. Its callbacks match
     * submitRequest but are guarded by mHttpDeleteSummary.
     */
    private void deleteRequest() {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpDeleteSummary = null;
            }
        });

        mHttpDeleteSummary = HttpDeleteSummary.runTask(mSummary.getId(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {

                    @Override
                    public void responseSuccess(String obj,
                            HttpRequestBaseTask<String> task) {
                        if (isFinishing() || mHttpDeleteSummary != task) {
                            return;
                        }
                        dismissProgressDialog();

                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed error,
                            Object tag) {
                        if (isFinishing() || mHttpDeleteSummary != tag) {
                            return;
                        }
                        dismissProgressDialog();
                        if (error == null || error.getValue() == null
                                || error.getValue().length() <= 0) {
                            return;
                        }

                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                error.getValue(), "知道了", null, true);
                    }

                    @Override
                    public void responseException(final Exception e, Object tag) {
                        if (isFinishing() || mHttpDeleteSummary != tag) {
                            return;
                        }
                        dismissProgressDialog();
                        if (e == null) {
                            return;
                        }

                        String value = "提交失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                value, "知道了", null, true);
                    }

                    @Override
                    public void responseSuccess(String obj) {
                    }
                });
    }

    @Override
    protected void setAdapters() {

    }
}
