/*
 * Fetches the app's online configuration from the URL_BASE_YT host as a raw String. The task sends
 * no body, only an app=msjz URL parameter, and runs as a background request.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取App线上配置
 */
public class HttpGetAppOnlineConfig extends HttpRequestBaseTask<String> {

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_YT + "/BestNovel/getAppOnlineConfig.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			// This uses the one-argument responseSuccess, so unlike most tasks here the listener
			// is not given the task itself.
			mListener.responseSuccess(result);
		}
	}
	
	public static void runTask(OnHttpRequestListener<String> listener){
		HttpGetAppOnlineConfig task = new HttpGetAppOnlineConfig();
		task.getUrlParameters().put("app", "msjz");
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
