/*
 * A dialog button listener that, on click, shows a cancelable horizontal progress dialog over the
 * given activity and then calls upload. It keeps the photo path and the result listener for that
 * upload.
 */
package com.qualevex.msjz.imageupload;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.qualevex.msjz.activity.ActivityFrame;

public class QiNiuUploadHeader implements DialogInterface.OnClickListener {
	private final ActivityFrame mActivityFrame;
	private final String mPhotoPath;
	private final UploadPictureListener mListener;
	private ProgressDialog pd;

	public QiNiuUploadHeader(ActivityFrame activity, String photoPath, UploadPictureListener listener) {
		this.mActivityFrame = activity;
		this.mListener = listener;
		this.mPhotoPath = photoPath;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Each click creates and shows a new progress dialog.
		pd = new ProgressDialog(mActivityFrame);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传封面...");
		pd.setCancelable(true);
		pd.show();
		upload();
	}

	private void upload() {

	}

	public interface UploadPictureListener {
		public void uploadSuccess(String url);
	}
}
