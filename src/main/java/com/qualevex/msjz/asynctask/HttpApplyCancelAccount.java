/*
 * Asks the server to start cancelling the current account, and passes the reply's "value" to the
 * listener as a String. The body is a JSON object, not form fields: openId (only when user info
 * exists), app "msjz" and the device ID. It is serialized and passed through Cryptor.encode.
 * runTask starts the task as a background request.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 申请注销用户
 */
public class HttpApplyCancelAccount extends HttpRequestBaseTask<String> {
	@Override
	public String getStringEntryPostData() {
		JSONObject object = new JSONObject();
		try {
			if (AccountManager.getInstance().getUserInfo() != null) {
				object.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
			}
			object.put("app", "msjz");
			object.put("deviceId", MethodsUtil.getDeviceID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String postData = object.toString();
		postData = Cryptor.encode(postData);
		return postData;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/applyCancelAccount.php";
	}
	
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static HttpApplyCancelAccount runTask(OnHttpRequestListener<String> listener){
		HttpApplyCancelAccount task = new HttpApplyCancelAccount();
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getContentType() {
		// Overrides the base content type with null, as the other Cryptor-encoded JSON tasks in
		// this package do.
		return null;
	}

	@Override
	protected boolean isPost() {
		return true;
	}
}
