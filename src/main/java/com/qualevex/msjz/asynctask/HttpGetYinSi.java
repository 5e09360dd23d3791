package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

//获取隐私政策页面内容
public class HttpGetYinSi extends HttpRequestBaseTask<String> {

	public static void runTask( OnHttpRequestListener<String> listener) {
		HttpGetYinSi httpTask = new HttpGetYinSi();
		httpTask.setBackgroundRequest(true);
		httpTask.setListener(listener);
		httpTask.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/pages/Html/yinsi/yinsiMsjz.html";
	}

	/**
	 * Intentionally empty since onPostExecute does not call it.
	 */
	@Override
	protected void parseJson(JSONObject response) throws JSONException {
	}

	/**
	 * The response is an HTML page, not JSON, so it is passed through as text. An error goes to
	 * the listener as an exception.
	 */
	@Override
	protected void onPostExecute(Object result) {
		
		if(result instanceof Exception){
			if (mListener != null) {
				mListener.responseException((Exception) result, this);
			}
			return;
		}
		String str = (String) result;
		if (mListener != null) {
			mListener.responseSuccess(str, this);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
	
}
