/*
 * Fetches the app's online status as an int from the URL_BASE_YT host. The task sends no body.
 * runTask puts app, channel and version into the URL parameters and starts a background request.
 * The result goes to the listener through the one-argument responseSuccess.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取App线上状态
 */
public class HttpGetAppStatus extends HttpRequestBaseTask<Integer> {

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_YT + "/BestNovel/getAppStatus.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			// getInt throws JSONException when "value" is missing or cannot be read as an int.
			int result = json.getInt("value");
			mListener.responseSuccess(result);
		}
	}
	
	public static void runTask(OnHttpRequestListener<Integer> listener){
		HttpGetAppStatus task = new HttpGetAppStatus();
		task.getUrlParameters().put("app", "msjz");
		task.getUrlParameters().put("channel", GlobalManager.getInstance().getChannelId());
		// This parameter is named "version", while the update check sends the same version code as
		// "versionCode".
		task.getUrlParameters().put("version", PackageUtil.getVerCode(MyApp.mInstance) + "");
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
