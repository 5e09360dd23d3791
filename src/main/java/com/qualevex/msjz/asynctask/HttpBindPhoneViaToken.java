/*
 * Binds a phone number to the current account using a token, and passes the reply's "value" to the
 * listener as a String. The body is a JSON object with openId, token, deviceId and app "msjz",
 * serialized and passed through Cryptor.encode. runTask sets the listener and token and executes
 * without calling setBackgroundRequest, so the task keeps the base task's default for that flag.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 绑定手机号
 */
public class HttpBindPhoneViaToken extends HttpRequestBaseTask<String> {
	private String token;

	@Override
	public String getStringEntryPostData() {
		String deviceId = MethodsUtil.getDeviceID();
		// postData starts empty, so the method returns "" rather than null when building or
		// encoding fails.
		String postData = "";
		try {
			// The openId key is always put. Its value is "" when no user is logged in.
			String openId = AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getOpenId() : "";
			JSONObject object = new JSONObject();
			object.put("openId", openId);
			object.put("token", token);
			object.put("deviceId", deviceId);
			object.put("app", "msjz");
			postData = object.toString();
			postData = Cryptor.encode(postData);
		}catch (Exception e){
			e.printStackTrace();
		}
		return postData;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/bindPhoneViaToken.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static HttpBindPhoneViaToken runTask(String token, OnHttpRequestListener<String> listener){
		HttpBindPhoneViaToken task = new HttpBindPhoneViaToken();
		task.setListener(listener);
		task.setToken(token);
		task.executeMyExecutor();
		return task;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected boolean isPost() {
		return true;
	}
}
