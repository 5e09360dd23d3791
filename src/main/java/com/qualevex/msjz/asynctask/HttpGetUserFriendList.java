/*
 * Fetches the user's friends as ModelFriend objects. runTask stores the selectFriend flag and
 * starts the task, and getStringEntryPostData posts it with the signed-in user's openId. parseJson
 * decodes the reply's "value" with BusinessUtil.decodeKeyForObject and reads it with Gson, then
 * passes the list to the listener.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelFriend;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//好友列表
public class HttpGetUserFriendList extends HttpRequestBaseTask<List<ModelFriend>> {
	
	/**
	 * Sent as its integer text and defaults to 0 if never set.
	 */
	private int selectFriend;
	
	@Override
	public String getStringEntryPostData() {
		// For example, selectFriend 1 gives selectFriend=1, and for a signed-in user it becomes
		// selectFriend=1&openId=... ; signed out, the openId pair is left off.
		String params = "selectFriend=" + selectFriend;
		if (AccountManager.getInstance().getUserInfo() != null) {
			params = params + "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
	
		return params;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/getUserFriendList.php";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		// Decoding and parsing happen only when a listener is set.
		if(mListener!=null){
			String value = response.getString("value");
			value = BusinessUtil.decodeKeyForObject(value);
			Type type = new TypeToken<List<ModelFriend>>() {
			}.getType();
			List<ModelFriend> list = new ArrayList<ModelFriend>();
			Gson gson = new Gson();
			try {
				// If Gson throws, the empty list above is kept and success is still reported.
				list = gson.fromJson(value, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If "value" is missing, getString has already thrown JSONException, so this is not
			// reached.
			mListener.responseSuccess(list, this);
		}
	}

	

	/**
	 * The flag is set before executeMyExecutor so that the POST body sees it.
	 */
	public static HttpGetUserFriendList runTask(int selectFriend,OnHttpRequestListener<List<ModelFriend>> listener) {
		HttpGetUserFriendList getUserFriendList=new HttpGetUserFriendList();
		getUserFriendList.setSelectFriend(selectFriend);
		getUserFriendList.setListener(listener);
		getUserFriendList.executeMyExecutor();
		return getUserFriendList;
	}

	public int getSelectFriend() {
		return selectFriend;
	}

	public void setSelectFriend(int selectFriend) {
		this.selectFriend = selectFriend;
	}

}
