/*
 * Fetches two image upload tokens and caches them in preferences under qiniuUploadImageToken and
 * qiniuUploadNtImageToken. runTask skips the request when both cached values are non-empty, unless
 * forceRequest is set. parseJson stores the reply's "value" and "ntToken" fields and only then
 * notifies the listener.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetQiniuUploadToken extends HttpRequestBaseTask<String> {

	public static void runTask(boolean forceRequest,boolean backgroundRequest, OnHttpRequestListener<String> listener) {
		String token = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadImageToken");
		String ntToken = PreferencesUtil.getInstance(MyApp.mInstance).getString("qiniuUploadNtImageToken");
		// When this returns early the listener is never called, so callers cannot wait on it for
		// cached tokens.
		if (!forceRequest && token.length() > 0 && ntToken.length() > 0) {// 已存在token
			return;
		}
		HttpGetQiniuUploadToken httpTask = new HttpGetQiniuUploadToken();
		httpTask.setBackgroundRequest(backgroundRequest);
		httpTask.setListener(listener);
		httpTask.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getQNUploadImageTokenV1.php";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		String token = response.getString("value");
		String ntToken = response.getString("ntToken");
		// Both keys are written before the listener runs, so the listener can read fresh tokens
		// from preferences.
		PreferencesUtil.getInstance(MyApp.mInstance).putString("qiniuUploadImageToken", token);
		PreferencesUtil.getInstance(MyApp.mInstance).putString("qiniuUploadNtImageToken", ntToken);
		if (mListener != null) {
			// The success value is null; callers read the tokens from preferences instead.
			mListener.responseSuccess(null);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
	
}
