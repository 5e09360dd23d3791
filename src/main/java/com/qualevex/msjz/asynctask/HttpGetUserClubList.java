/*
 * Fetches the signed-in user's club list. runTask attaches the listener and starts the task, and
 * getStringEntryPostData posts the openId. parseJson decodes the reply's "value" with
 * BusinessUtil.decodeKeyForObject and reads it with Gson as a list of ModelClub.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelClub;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//我的圈子列表
public class HttpGetUserClubList extends HttpRequestBaseTask<List<ModelClub>> {
	
	@Override
	public String getStringEntryPostData() {
		if (AccountManager.getInstance().getUserInfo() != null) {
			return "openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		// Signed out, the POST body is empty and no openId is sent.
		return "";
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/getUserClubList.php";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		// With no listener, the reply is neither decoded nor parsed.
		if(mListener!=null){
			String value = response.getString("value");
			value = BusinessUtil.decodeKeyForObject(value);
			Type type = new TypeToken<List<ModelClub>>() {
			}.getType();
			List<ModelClub> list = new ArrayList<ModelClub>();
			Gson gson = new Gson();
			try {
				// If Gson throws, the empty list above is kept and the listener still gets a
				// success call.
				list = gson.fromJson(value, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mListener.responseSuccess(list, this);
		}
	}

	public static HttpGetUserClubList runTask(OnHttpRequestListener<List<ModelClub>> listener) {
		HttpGetUserClubList getUserClubList=new HttpGetUserClubList();
		getUserClubList.setListener(listener);
		getUserClubList.executeMyExecutor();
		// The started task is returned so the caller can keep a reference to it.
		return getUserClubList;
	}

}
