/*
 * Uploads a list of local images one after another to Qiniu storage. startUpload calls
 * uploadNextImage, which scales the current image into a temp file with SnsImageUtil and hands it
 * to UploadManager. The completion handler deletes the temp file and, on success, advances the
 * index and calls uploadNextImage again, so the uploads form an asynchronous chain. Remote URLs
 * and width,height pairs build up in order. A failure shows a toast, requests a new token, calls
 * uploadFailed and ends the chain.
 */
package com.qualevex.msjz.imageupload;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qualevex.msjz.activity.ActivityFrame;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpGetQiniuUploadToken;
import com.qualevex.msjz.util.BitmapUtil;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.FileUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QiNiuUploadImage {

	private final UploadPictureListener mListener;

	private final List<String> images;
	private final List<String> remotePaths;

	/**
	 * Index of the image being processed; it advances on a skip or a successful upload.
	 */
	private int curIndex;
	/**
	 * Scaled sizes in order, formatted as "720,1280;1080,540".
	 */
	private String size = "";

	public QiNiuUploadImage(List<String> images, ActivityFrame activity, UploadPictureListener listener) {
		super();
		this.images = images;
		this.mListener = listener;
		remotePaths = new ArrayList<String>();
	}

	private void uploadNextImage() {

		if (curIndex >= images.size()) {
			// uploadSuccess is called only if at least one image was uploaded, so a list where
			// every image was skipped gives no callback.
			if (mListener != null && remotePaths.size() > 0) {
				mListener.uploadSuccess(remotePaths, size);
			}
			return;
		}
		String uploadToken = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadNtImageToken");
		// The stored token goes through BusinessUtil.encodeKey before it is used.
		uploadToken = BusinessUtil.encodeKey(uploadToken, 10);
		UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
			public void progress(String key, double percent) {
			}
		}, null);
		UploadManager uploadManager = new UploadManager(new Configuration.Builder()
				.zone(new FixedZone(new String[]{ConstantsUtil.URL_BASE.replaceFirst("^https?://", "")})).useHttps(false).build());
		ModelScaledImage msi;
		String suffix = ".jpg";
		String imagePath = images.get(curIndex);
		String picType = BitmapUtil.getPicType(imagePath);
		// PNG files keep the PNG scaling and suffix; every other type goes through the JPEG path.
		if (picType.equals("png")) {
			suffix = ".png";
			msi = SnsImageUtil.getScaledImagePng(imagePath);
		} else {
			msi = SnsImageUtil.getScaledImageJpg(imagePath);
		}
		if (msi == null) {
			// 跳过该张图片上传
			curIndex++;
			uploadNextImage();
			return;
		}

		if (size.length() == 0) {
			size += msi.getImgWidth() + "," + msi.getImgHeight();
		} else {
			size += ";" + msi.getImgWidth() + "," + msi.getImgHeight();
		}
		// The key is "snsImage/", plus "png/" for PNG files, then the device ID, the current time
		// in milliseconds and the suffix.
		String remotePath = "snsImage/" + (suffix.equals(".png") ? "png/" : "") + MethodsUtil.getDeviceID()
				+ System.currentTimeMillis() + suffix;
		final ModelScaledImage imageInfo = msi;
		uploadManager.put(imageInfo.getImgPath(), remotePath, uploadToken, new UpCompletionHandler() {
			public void complete(String key, ResponseInfo info, JSONObject res) {
				// The temp file is deleted whether the upload succeeded or failed.
				FileUtil.deleteFile(imageInfo.getImgPath());
				// The success branch also needs a listener; with a null listener the failure
				// branch runs.
				if (key != null && info != null && info.error == null && mListener != null) {
					remotePaths.add("http://ntimage.cdn.example/" + key + "?imageView2/2/w/360/h/640/q/75");
					curIndex++;
					uploadNextImage();
				} else {
					if (info != null && info.error != null) {
						MethodsUtil.showToast(info.error + ",请检查网络或稍后再试");
					} else {
						MethodsUtil.showToast("上传失败,请检查网络或稍后再试");
					}

					// Starts HttpGetQiniuUploadToken so that a token is fetched again after a
					// failure.
					HttpGetQiniuUploadToken.runTask(true, true, null);

					if (mListener != null) {
						mListener.uploadFailed();
					}
				}
			}
		}, uploadOptions);
		if (mListener != null) {
			// Sent right after the upload is queued, using a 1-based index, for example the second
			// of three images.
			mListener.uploadProgress("正在上传第" + (curIndex + 1) + "张,共" + images.size() + "张");
		}
	}

	public void startUpload() {
		uploadNextImage();
	}

	public interface UploadPictureListener {
		public void uploadSuccess(List<String> urls, String imgSize);

		public void uploadProgress(String progress);

		public void uploadFailed();
	}

}
