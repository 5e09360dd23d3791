/*
 * Requests a phone login code. runTask sets the phone and listener and starts the task, and the
 * base task then takes its POST body from getStringEntryPostData. That body is a JSON object of
 * phone, device ID and the app tag "msjz", passed through Cryptor.encode. parseJson hands the
 * reply's "value" string to the listener.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

//手机登录
public class HttpGetPhoneCodeLogin extends HttpRequestBaseTask<String> {
	
	private String phone;
	
	public static HttpGetPhoneCodeLogin runTask(String phone, OnHttpRequestListener<String> listener) {
		HttpGetPhoneCodeLogin httpTask = new HttpGetPhoneCodeLogin();
		httpTask.setListener(listener);
		httpTask.setPhone(phone);
		// Flagged as a background request before executeMyExecutor, so the base task sees the flag
		// when it starts.
		httpTask.setBackgroundRequest(true);
		httpTask.executeMyExecutor();
		return httpTask;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/api/msjz/getPhoneCodeLogin.php";
	}
	
	@Override
	public String getContentType() {
		return null;
	}
	
	@Override
	public String getStringEntryPostData() {
		
		String imei = MethodsUtil.getDeviceID();
		
		// Stays empty if building the JSON throws, so the request then goes out with an empty
		// body.
		String str = "";
		try {
			//发送加密信息
			JSONObject object = new JSONObject();
			object.put("phone", phone);
			object.put("deviceId", imei);
			object.put("app", "msjz");
			
			str = object.toString();
			str = Cryptor.encode(str);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		// With no listener the reply is dropped. A missing "value" field throws JSONException out
		// of parseJson and skips responseSuccess.
		if (mListener != null) {
			mListener.responseSuccess(response.getString("value"), this);
		}
	}

	public String getPhone() {
		return phone;
	}



	public void setPhone(String phone) {
		this.phone = phone;
	}

	
}
