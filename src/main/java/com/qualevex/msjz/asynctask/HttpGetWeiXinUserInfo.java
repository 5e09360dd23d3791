/*
 * Fetches a user profile with an access token and openid placed in the GET query. onPostExecute is
 * overridden to parse the raw result string as JSON, and parseJson passes the whole object to the
 * listener. Any cast or parse failure goes to responseException.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

//获取微信用户信息
public class HttpGetWeiXinUserInfo extends HttpRequestBaseTask<JSONObject> {

	/**
	 * Put into the URL by getUrl; it has a setter but no getter.
	 */
	private String token;

	private String openid;

	public static void runTask(String token, String openid, OnHttpRequestListener<JSONObject> listener) {
		HttpGetWeiXinUserInfo httpTask = new HttpGetWeiXinUserInfo();
		httpTask.setBackgroundRequest(true);
		httpTask.setToken(token);
		httpTask.setOpenid(openid);
		httpTask.setListener(listener);
		httpTask.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		// token and openid are appended without URL-encoding, and unset ones appear as "null".
		return ConstantsUtil.URL_BASE + "/sns/userinfo?access_token=" + this.token + "&openid=" + this.openid;
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		if (mListener != null) {
			// The reply is passed on whole; no field is checked here.
			mListener.responseSuccess(response, this);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// An Exception result fails this String cast and is caught below, like text that is
			// not JSON.
			JSONObject response = new JSONObject((String) result);
			parseJson(response);
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				// With no listener, a failure is only printed.
				mListener.responseException(e, this);
			}
		}
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
