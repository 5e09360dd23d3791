/*
 * Collects feedback text and up to nine picked images, uploads any images through
 * QiNiuUploadImage, then sends the text, the image URLs and the size string with HttpAddReport.
 * mImages holds the picked paths plus a trailing null that marks the add tile. The grid adapter
 * shares that same list. getImagePaths strips the null before paths go to the picker or the
 * uploader. A submit runs the upload and then the send in that order, each behind a cancelable
 * progress dialog. Canceling a dialog clears the field that the callbacks check, so a late reply
 * does nothing.
 */
package com.qualevex.msjz.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterSnsAddImageList;
import com.qualevex.msjz.asynctask.HttpAddReport;
import com.qualevex.msjz.asynctask.HttpGetQiniuUploadToken;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.control.MyGridView;
import com.qualevex.msjz.imageselect.ActivityLocalSmallImageList;
import com.qualevex.msjz.imageupload.QiNiuUploadImage;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈：文字加图片，图片先传到七牛再随反馈提交
 */
public class ActivityAddReport extends ActivityFrame {
    /**
     * onActivityResult checks this request code to pick out the image picker's reply from any
     * other result.
     */
    public static final int CODE_SELECT_IMAGES = 0x112;
    /**
     * Passed to the picker as its selection limit.
     */
    private static final int MAX_IMAGES = 9;
    private EditText etContent;
    private MyGridView gridView;
    /**
     * Picked local paths followed by one null, the "add" tile.
     */
    private List<String> mImages;
    /**
     * The adapter is built on mImages itself, so any change to the list shows once
     * notifyDataSetChanged is called.
     */
    private AdapterSnsAddImageList adapter;
    /**
     * Holds the current send task. The callbacks compare the task they receive with this field,
     * and a dialog cancel sets it to null, so a reply that arrives after a cancel is dropped.
     */
    private HttpAddReport mHttpAddReport;
    /**
     * Non-null only while an upload is running and has not been canceled. Both upload callbacks
     * return early when it is null.
     */
    private QiNiuUploadImage mUploadImage;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_add_report);
    }

    @Override
    protected void initValues() {
        mImages = new ArrayList<>();
        // At the start the list holds only the null add tile.
        mImages.add(null);
        adapter = new AdapterSnsAddImageList(mImages, this);
    }

    @Override
    protected void initViews() {
        etContent = (EditText) findViewById(R.id.etContent);
        gridView = (MyGridView) findViewById(R.id.gridView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("意见反馈");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("提交");
    }

    @Override
    protected void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a picked image does nothing, and only the null add tile opens the
                // picker.
                if (mImages.get(i) != null) {
                    return;
                }
                Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
                intent.putExtra(ActivityLocalSmallImageList.LIMIT, MAX_IMAGES);
                // The picker receives the current selection so it can start with those paths
                // chosen. Its result then replaces the whole list.
                intent.putStringArrayListExtra(ActivityLocalSmallImageList.SELECTED_IMAGES, getImagePaths());
                startActivityForResult(intent, CODE_SELECT_IMAGES);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSubmit();
            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // QiNiuUploadImage reads the token from preferences, so it is fetched ahead of a submit.
        HttpGetQiniuUploadToken.runTask(false, true, null);
    }

    /**
     * Called by AdapterSnsAddImageList's delete icon.
     */
    public void deleteImage(String path) {
        // remove(Object) drops the first equal path. The null tile is untouched, so the grid keeps
        // its add entry.
        mImages.remove(path);
        adapter.notifyDataSetChanged();
    }

    private ArrayList<String> getImagePaths() {
        // Copies the list so the shared mImages is not changed. remove(null) then drops the single
        // add tile, so [a, b, null] becomes [a, b].
        ArrayList<String> paths = new ArrayList<>(mImages);
        paths.remove(null);
        return paths;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_SELECT_IMAGES && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns the whole selection, which replaces the current one.
            List<String> selected = (List<String>) data.getSerializableExtra(ActivityLocalSmallImageList.SELECTED_IMAGES);
            // The list is cleared and the null is added back last, which keeps the add tile at the
            // end even when the picker returns no list.
            mImages.clear();
            if (selected != null) {
                mImages.addAll(selected);
            }
            mImages.add(null);
            adapter.notifyDataSetChanged();
        }
    }

    private void startSubmit() {
        final String content = etContent.getText().toString();
        // Only empty text is rejected, so text made only of spaces still passes.
        if (content.length() == 0) {
            MethodsUtil.showToast("反馈内容不能为空");
            return;
        }
        List<String> paths = getImagePaths();
        if (paths.size() == 0) {
            // With no images the upload step is skipped, and an empty URL list and an empty size
            // string go straight to the send.
            sendReport(content, new ArrayList<String>(), "");
            return;
        }
        // Cancelable, since an upload in which every image is unreadable never calls back.
        showProgressDialog("正在上传图片...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mUploadImage = null;
            }
        });
        mUploadImage = new QiNiuUploadImage(paths, this, new QiNiuUploadImage.UploadPictureListener() {
            @Override
            public void uploadSuccess(List<String> urls, String imgSize) {
                // A result that arrives after a cancel or after the activity starts finishing is
                // ignored.
                if (isFinishing() || mUploadImage == null) {
                    return;
                }
                // The field is cleared before sending, so any further callback from this uploader
                // is ignored.
                mUploadImage = null;
                dismissProgressDialog();
                // sendReport opens its own progress dialog after this one has been dismissed.
                sendReport(content, urls, imgSize);
            }

            @Override
            public void uploadProgress(String progress) {
                // Progress can still arrive after the dialog has been dismissed, so a null dialog
                // is skipped.
                if (mProgressDialog != null) {
                    mProgressDialog.setMessage(progress);
                }
            }

            @Override
            public void uploadFailed() {
                // The uploader has already shown a toast and asked for a fresh token.
                if (isFinishing() || mUploadImage == null) {
                    return;
                }
                mUploadImage = null;
                dismissProgressDialog();
            }
        });
        mUploadImage.startUpload();
    }

    /**
     * Sends the report behind a cancelable dialog. Only a reply from the task still stored in
     * mHttpAddReport is acted on, and a success closes the screen.
     */
    private void sendReport(String content, List<String> urls, String imgSize) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpAddReport = null;
            }
        });
        mHttpAddReport = HttpAddReport.runTask(content, urls, imgSize, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> task) {
                // Matching by task identity drops replies from a request that was canceled or
                // replaced.
                if (isFinishing() || mHttpAddReport != task) {
                    return;
                }
                dismissProgressDialog();
                MethodsUtil.showToast("提交成功，感谢您的反馈");
                finish();
            }

            @Override
            public void responseSuccess(String data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                if (isFinishing() || mHttpAddReport != task) {
                    return;
                }
                dismissProgressDialog();
                // A failure that carries no text only dismisses the dialog and shows nothing else.
                if (null != failed && null != failed.getValue() && failed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (isFinishing() || mHttpAddReport != task) {
                    return;
                }
                dismissProgressDialog();
                if (null != e) {
                    // e.getClass() turns into text as "class" followed by the fully qualified
                    // exception class name.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "提交失败," + e.getClass(), "知道了", null, true);
                }
            }
        });
    }
}
