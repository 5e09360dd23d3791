/*
 * Binds a phone number to the current account using a verification code, and passes the reply's
 * "value" to the listener as a String. runTask stores phone and code and starts the task as a
 * background request. getStringEntryPostData builds a JSON object with openId, phone, deviceId,
 * code and app "msjz", serializes it and passes it through Cryptor.encode. The endpoint sits under
 * /Novel/v3 rather than /api/msjz.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 用验证码绑定手机号
 */
public class HttpBindPhoneViaCode extends HttpRequestBaseTask<String> {
	private String phone, code;

	@Override
	public String getStringEntryPostData() {
		String deviceId = MethodsUtil.getDeviceID();
		// postData starts as an empty string, so any failure while building or encoding returns ""
		// rather than null.
		String postData = "";
		try {
			// Unlike the form-body tasks, this body always has an openId key. Its value is the
			// empty string when no user info exists.
			String openId = AccountManager.getInstance().getUserInfo() != null ? AccountManager.getInstance().getUserInfo().getOpenId() : "";
			JSONObject object = new JSONObject();
			object.put("openId", openId);
			object.put("phone", phone);
			object.put("deviceId", deviceId);
			object.put("code", code);
			object.put("app", "msjz");
			postData = object.toString();
			// Encoding runs inside the try block, so a failure here also leaves the empty string
			// as the result.
			postData = Cryptor.encode(postData);
		}catch (Exception e){
			e.printStackTrace();
		}
		return postData;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/Novel/v3/bindPhoneViaCode.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static HttpBindPhoneViaCode runTask(String phone, String code, OnHttpRequestListener<String> listener){
		HttpBindPhoneViaCode task = new HttpBindPhoneViaCode();
		task.setListener(listener);
		task.setPhone(phone);
		task.setCode(code);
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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
