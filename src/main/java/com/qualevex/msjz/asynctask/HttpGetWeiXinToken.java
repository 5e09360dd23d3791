/*
 * Exchanges an authorization code for an access token through a GET to an OAuth2 path under
 * URL_BASE. The code goes into the URL query. onPostExecute is overridden to parse the raw result
 * string itself, and parseJson passes the whole reply object to the listener. Any failure goes to
 * responseException.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

//用授权code换取微信access_token
public class HttpGetWeiXinToken extends HttpRequestBaseTask<JSONObject> {

	private String code;

	public static void runTask(String code, OnHttpRequestListener<JSONObject> listener) {
		HttpGetWeiXinToken httpTask = new HttpGetWeiXinToken();
		httpTask.setBackgroundRequest(true);
		httpTask.setCode(code);
		httpTask.setListener(listener);
		httpTask.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		// The code is appended to the query without URL-encoding.
		return ConstantsUtil.URL_BASE + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
				+ this.code + "&grant_type=authorization_code";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		if (mListener != null) {
			// The full JSON object is passed on as is, with no field checks.
			mListener.responseSuccess(response, this);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// The result must be a String. An Exception result fails this cast, and non-JSON text
			// makes the constructor throw, so both go to the catch below.
			JSONObject response = new JSONObject((String) result);
			parseJson(response);
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null) {
				// Every parse failure reaches the listener here, so callers get either a success
				// call or an exception call as long as a listener is set.
				mListener.responseException(e, this);
			}
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
