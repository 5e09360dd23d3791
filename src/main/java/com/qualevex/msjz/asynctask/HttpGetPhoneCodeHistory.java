/*
 * Fetches the usage history of the verification-code endpoint as a JSONObject with a GET request
 * and no body. The query id=1 is fixed in the URL itself, not set through the URL parameters.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取验证码接口使用历史记录
 */
public class HttpGetPhoneCodeHistory extends HttpRequestBaseTask<JSONObject> {
	
	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/getPhoneCodeHistory.php?id=1";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			// getJSONObject throws JSONException when "value" is missing or is not a JSON object.
			JSONObject result = json.getJSONObject("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static void runTask(OnHttpRequestListener<JSONObject> listener){
		HttpGetPhoneCodeHistory task = new HttpGetPhoneCodeHistory();
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
