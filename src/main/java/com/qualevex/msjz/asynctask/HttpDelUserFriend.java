/*
 * Deletes a friend entry by its int id, and passes the reply's "value" to the listener as a
 * String. runTask stores the id and starts the task as a background request. The body is a plain
 * form string with no Base64 or URL encoding, since it carries only the numeric id and the openId.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 删除朋友
 */
public class HttpDelUserFriend extends HttpRequestBaseTask<String> {
	private int id;
	
	@Override
	public String getStringEntryPostData() {
		// For example, id 7 gives "friendId=7". "&openId=<value>" is appended only when user info
		// exists, so a logged-out call sends the id alone.
		String params = "friendId=" + id;
		if (AccountManager.getInstance().getUserInfo() != null) {
			params += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return params;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/deleteFriend.php";
	}
	
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static HttpDelUserFriend runTask(int id, OnHttpRequestListener<String> listener){
		HttpDelUserFriend task = new HttpDelUserFriend();
		task.setId(id);
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}
}
