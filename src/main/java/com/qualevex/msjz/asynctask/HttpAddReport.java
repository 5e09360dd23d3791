/*
 * Submits a report with a background POST to addReport.php on URL_BASE_YT. The content, the image
 * list joined by ';', the image size and the device id are each URL-encoded into the form body,
 * and openId is added when a user is logged in. The listener receives the response's "value"
 * string.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddReport extends HttpRequestBaseTask<String>{
	
	private String content;
	private List<String> images;
	private String size;
	
	/**
	 * Sets all fields before executeMyExecutor starts the request, and returns the task.
	 */
	public static HttpAddReport runTask(String content, List<String> images, String size, OnHttpRequestListener<String> listener){
		HttpAddReport task = new HttpAddReport();
		task.setContent(content);
		task.setImages(images);
		task.setBackgroundRequest(true);
		task.setSize(size);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}
	
	@Override
	public String getStringEntryPostData() {
		try {
			// Overwrites content with its encoded form, so getContent returns encoded text after
			// the body is built; a null content throws NullPointerException.
			content = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String imagesString = "";
		// Example: ["a.jpg", "b.jpg"] builds ";a.jpg;b.jpg"; substring(1) removes the leading ';'
		// and encoding gives "a.jpg%3Bb.jpg". A null or empty list sends "images=" with an empty
		// value.
		if (images != null && images.size() > 0){
			for (String image : images){
				imagesString += ";" + image;
			}
			imagesString = imagesString.substring(1);
			
			try {
				imagesString = URLEncoder.encode(imagesString, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		try {
			// size is overwritten in the same way, so getSize also returns encoded text
			// afterwards.
			size = URLEncoder.encode(size, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The device id is URL-encoded like the other fields; a failure in encoding is only
		// printed.
		String deviceId = MethodsUtil.getDeviceID();
		try {
			deviceId = URLEncoder.encode(deviceId, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String postData = "content=" + content + "&images=" + imagesString + "&imageSize=" + size + "&deviceId=" + deviceId;

		if (AccountManager.getInstance().getUserInfo() != null){
			postData = postData + "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}

		return postData;
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_YT + "/api/addReport.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObj) throws JSONException {
		// With no listener the response is ignored; a missing "value" key throws JSONException.
		if (mListener == null) return;
		String report = jsonObj.getString("value");
		mListener.responseSuccess(report, this);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
