/*
 * Requests a verification code for a phone number, and passes the reply's "value" to the listener
 * as a String. runTask stores phone and forceUnbind and starts the task as a background request.
 * getStringEntryPostData builds a JSON object with openId, phone, deviceId, forceUnbind and app
 * "msjz", serializes it and passes it through Cryptor.encode. The endpoint lives under /Novel/v3.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取验证码
 */
public class HttpGetPhoneCode extends HttpRequestBaseTask<String> {
	private String phone;
	/**
	 * An int that is put into the body unchanged as the "forceUnbind" key. The code here gives no
	 * meaning to its values.
	 */
	private int forceUnbind;

	@Override
	public String getStringEntryPostData() {
		String deviceId = MethodsUtil.getDeviceID();
		// postData starts as "", so the method returns an empty string rather than null when
		// building or encoding throws.
		String postData = "";
		try {
			// The openId key is always present. Its value is "" when no user info exists.
			String openId = AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getOpenId() : "";
			JSONObject object = new JSONObject();
			object.put("openId", openId);
			object.put("phone", phone);
			object.put("deviceId", deviceId);
			object.put("forceUnbind", forceUnbind);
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
		return ConstantsUtil.URL_BASE + "/Novel/v3/getPhoneCodeV1.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static HttpGetPhoneCode runTask(String phone, int forceUnbind, OnHttpRequestListener<String> listener){
		HttpGetPhoneCode task = new HttpGetPhoneCode();
		task.setListener(listener);
		task.setPhone(phone);
		task.setForceUnbind(forceUnbind);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
		return task;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getForceUnbind() {
		return forceUnbind;
	}

	public void setForceUnbind(int forceUnbind) {
		this.forceUnbind = forceUnbind;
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
