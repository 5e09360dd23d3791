/*
 * Sends the user's profile as a POST whose body is the Gson JSON of the ModelUserInfo passed
 * through Cryptor.encode. On a parsed response it saves the nickname to preferences and reports
 * success with a null payload.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateUserInfo extends HttpRequestBaseTask<String>{

	private ModelUserInfo userInfo;

	/**
	 * The user info must be set before execution, because both the post body and the success
	 * handler read that field.
	 */
	public static void runTask(ModelUserInfo userInfo,OnHttpRequestListener<String> listener){
		HttpUpdateUserInfo task = new HttpUpdateUserInfo();
		task.setListener(listener);
		task.setUserInfo(userInfo);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		if (mListener != null) {
			// The response JSON itself is not read, and the nickname is saved locally only when a
			// listener is set.
			PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", userInfo.getNickName());
			mListener.responseSuccess(null);
		}
	}
	
	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/updateUserInfo.php";
	}

	@Override
	public String getStringEntryPostData() {
		Gson gson = new Gson();
		return Cryptor.encode(gson.toJson(userInfo));
	}
	
	public ModelUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(ModelUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	protected boolean isPost() {
		return true;
	}
	
}
