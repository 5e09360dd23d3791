/*
 * Sends a request to add a friend entry and passes the server's reply to the listener as a String.
 * runTask fills in name, note, id and header URL, marks the task as a background request and
 * starts it on the base task's executor. When the body is built, getStringEntryPostData
 * Base64-encodes and then URL-encodes each text field, and adds the current user's openId only
 * when user info exists. parseJson hands the reply's "value" to the listener unchanged.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.Base64;
import com.qualevex.msjz.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 添加朋友
 */
public class HttpAddUserFriend extends HttpRequestBaseTask<String> {
	/**
	 * The three text fields keep the caller's raw values until the body is built.
	 * getStringEntryPostData then overwrites them in place with their encoded forms, so the
	 * getters return encoded text from that point on.
	 */
	private String name, note, header_url;
	private int id;
	
	@Override
	public String getStringEntryPostData() {
		// A null name, note or header URL throws NullPointerException here, before any body
		// exists. getBytes uses the platform default charset.
		name = Base64.encode(name.getBytes());
		note = Base64.encode(note.getBytes());
		header_url = Base64.encode(header_url.getBytes());
		
		try {
			// URL-encoding runs after Base64 so that the '+', '/' and '=' characters Base64 can
			// produce become percent escapes. Otherwise they would be read as spaces or as form
			// separators.
			name = URLEncoder.encode(name, "utf-8");
			note = URLEncoder.encode(note, "utf-8");
			header_url = URLEncoder.encode(header_url, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The id is appended as a plain int. For example, id 5 gives
		// "...&header_url=<encoded>&id=5", with "&openId=..." added after it only when a user is
		// logged in.
		String params = "name=" + name + "&note=" + note + "&header_url=" + header_url + "&id=" + id;
		if (AccountManager.getInstance().getUserInfo() != null) {
			params += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return params;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/addUserFriend.php";
	}
	
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static HttpAddUserFriend runTask(String name, String note, int id, String header_url, OnHttpRequestListener<String> listener){
		HttpAddUserFriend task = new HttpAddUserFriend();
		task.setName(name);
		task.setNote(note);
		task.setId(id);
		task.setHeader_url(header_url);
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}
}
