/*
 * Loads the current user's info with a GET request that carries only openId as a URL parameter.
 * The reply's "value" is passed through Cryptor.decode and mapped to ModelUserInfo with Gson. The
 * result is kept in the task and stored in AccountManager before the listener is told. runTask
 * does not set the background flag.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 获取我的信息
 */
public class HttpGetMyInfo extends HttpRequestBaseTask<ModelUserInfo> {
	/**
	 * Holds the info from the last successful parse. It stays null until parseJson completes the
	 * Gson step.
	 */
	private ModelUserInfo userInfo;

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/getMyInfo.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// A decrypt or parse failure goes to the listener as an exception, and the stored user info
		// stays the same.
		try {
			String value = json.getString("value");
			value = Cryptor.decode(value);
			Gson gson = new Gson();
			userInfo = gson.fromJson(value, ModelUserInfo.class);
			// The info is stored in AccountManager before the listener is called, so the listener
			// can already read the new info through AccountManager.
			AccountManager.getInstance().setUserInfo(userInfo);
            if (mListener != null){
                mListener.responseSuccess(userInfo, this);
            }
		}catch (Exception e){
			e.printStackTrace();
			if (mListener != null){
				mListener.responseException(e, this);
			}
		}
	}
	
	public static void runTask(String openId, OnHttpRequestListener<ModelUserInfo> listener){
		HttpGetMyInfo task = new HttpGetMyInfo();
		task.getUrlParameters().put("openId", openId);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	public ModelUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(ModelUserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
