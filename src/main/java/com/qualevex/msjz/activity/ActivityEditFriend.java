/*
 * Edits an existing friend when one is passed under FRIEND, adds a new one otherwise, and can
 * delete an existing one. setValuesForViews fills name, note and avatar from the passed friend and
 * only then shows the delete button. Submit sends name, note, id and avatar URL through
 * HttpAddUserFriend, and delete sends the id through HttpDelUserFriend after a confirmation
 * dialog. Each request shows a progress dialog whose cancel clears the matching task field, so
 * that task's callbacks are ignored. Either success sets RESULT_OK, telling the caller its data
 * changed, and closes the screen.
 */
package com.qualevex.msjz.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.asynctask.HttpAddUserFriend;
import com.qualevex.msjz.asynctask.HttpDelUserFriend;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.model.ModelFriend;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;

/**
 * 编辑或添加麻友
 */
public class ActivityEditFriend extends ActivityFrame {
    public final static String FRIEND = "friend";
    private ImageView ivHeader;
    private EditText etName,etNote;
    private Button btnSubmit,btnDel;
    /**
     * Friend being edited; null means add mode, which startSubmit signals with id 0 and an empty
     * header URL.
     */
    private ModelFriend mFriend;
    /**
     * Tasks in flight, or null once their progress dialog is cancelled; callbacks ignore any task
     * that no longer matches.
     */
    private HttpAddUserFriend mHttpAddUserFriend;
    private HttpDelUserFriend mHttpDelUserFriend;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_edit_friend);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initValues() {
        mFriend = (ModelFriend) getIntent().getSerializableExtra(FRIEND);
    }

    @Override
    protected void initViews() {
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        etName = (EditText) findViewById(R.id.etName);
        etNote = (EditText) findViewById(R.id.etNote);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnDel = (Button) findViewById(R.id.btnDel);
    }

    @Override
    protected void setListeners() {
        btnSubmit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                startSubmit();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Deletion runs only from the confirm button; the other button is given no
                // listener, so it never starts the delete.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                        "你是否删除此人？删除后不可恢复", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDel();
                            }
                        }, "点错了", null, true);
            }
        });
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("编辑麻友信息");
        // With no friend passed, the fields stay empty and the delete button keeps its layout
        // visibility.
        if (null != mFriend) {
            MethodsUtil.setImageViewImageRound(mFriend.getHeader_url(), ivHeader);
            etName.setText(mFriend.getName());
            etNote.setText(mFriend.getNote());
            btnDel.setVisibility(View.VISIBLE);
        }
    }

    private void startDel(){
        this.showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpDelUserFriend = null;
            }
        });
        // Reads mFriend's id, so this path relies on a friend having been passed;
        // setValuesForViews makes the delete button visible only in that case.
        mHttpDelUserFriend = HttpDelUserFriend.runTask(mFriend.getId(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                        // Stops when the screen is closing or this reply belongs to a cancelled or
                        // replaced request.
                        if (isFinishing() || mHttpDelUserFriend != task) {
                            return;
                        }
                        dismissProgressDialog();
                        setResult(RESULT_OK);// 表明调用者数据已经修改
                        finish();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task){
                        if (isFinishing() || mHttpDelUserFriend != task) {
                            return;
                        }
                        dismissProgressDialog();
                        // A failure without a message only closes the progress dialog.
                        if (null != failed && null != failed.getValue()
                                && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                    failed.getValue(), "知道了", null, true);
                        }
                    }

                    // The one-argument success callback is unused; results are handled in the
                    // variant that carries the task.
                    @Override
                    public void responseSuccess(String data) {

                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || mHttpDelUserFriend != task) {
                            return;
                        }
                        dismissProgressDialog();
                        if (null != e) {
                            // Only the exception's class is shown, not its message.
                            String text = "提交失败," + e.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                    text, "知道了", null, true);
                        }
                    }
                });
    }

    private void startSubmit() {
        String name = etName.getText().toString();
        // Only an empty name is refused; the note may be empty and nothing is trimmed, so a name
        // made of spaces is accepted.
        if (name.length() == 0) {
            MethodsUtil.showToast("名字不能为空");
            return;
        }
        String note = etNote.getText().toString();
        String header_url = "";
        int id = 0;
        // Editing keeps the friend's current avatar URL and id, so the same entry is sent again
        // with the new name and note.
        if (null != mFriend) {// 编辑历史麻友
            header_url = mFriend.getHeader_url();
            id = mFriend.getId();
        }
        this.showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddUserFriend = null;
            }
        });
        mHttpAddUserFriend = HttpAddUserFriend.runTask(name, note, id, header_url,
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                        // Same stale-reply check as in startDel, made against mHttpAddUserFriend.
                        if (isFinishing() || mHttpAddUserFriend != task) {
                            return;
                        }
                        dismissProgressDialog();
                        setResult(RESULT_OK);// 表明调用者数据已经修改
                        finish();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task){
                        if (isFinishing() || mHttpAddUserFriend != task) {
                            return;
                        }
                        dismissProgressDialog();
                        if (null != failed && null != failed.getValue()
                                && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                    failed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseSuccess(String data) {

                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || mHttpAddUserFriend != task) {
                            return;
                        }
                        dismissProgressDialog();
                        if (null != e) {
                            // Prefixes the failure text to the exception's class name.
                            String text = "提交失败," + e.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                                    text, "知道了", null, true);
                        }
                    }
                });
    }
}
