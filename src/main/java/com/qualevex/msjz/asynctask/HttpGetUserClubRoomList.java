/*
 * Fetches the rooms of one club as ModelClubRoom objects. runTask stores clubId and starts the
 * task, and getStringEntryPostData posts clubId and, for a signed-in user, openId. parseJson
 * decodes the reply's "value" with BusinessUtil.decodeKeyForObject and reads it with Gson.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelClubRoom;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//圈子房间列表
public class HttpGetUserClubRoomList extends HttpRequestBaseTask<List<ModelClubRoom>> {
	
	/**
	 * Sent as is and defaults to 0 if never set.
	 */
	private int clubId;
	
	@Override
	public String getStringEntryPostData() {
		// For example, clubId 7 gives clubId=7, and for a signed-in user it becomes
		// clubId=7&openId=... ; signed out, only clubId is sent.
		String params = "clubId=" + clubId;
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
		return ConstantsUtil.URL_BASE + "/api/msjz/getUserClubRoomList.php";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		// Nothing is decoded or parsed when no listener is set.
		if(mListener!=null){
			String value = response.getString("value");
			value = BusinessUtil.decodeKeyForObject(value);
			Type type = new TypeToken<List<ModelClubRoom>>() {
			}.getType();
			List<ModelClubRoom> list = new ArrayList<ModelClubRoom>();
			Gson gson = new Gson();
			try {
				// On a Gson error the empty list above is kept, so the listener gets an empty list
				// and not an exception.
				list = gson.fromJson(value, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A missing "value" field throws JSONException earlier in this block, so this call is
			// skipped in that case.
			mListener.responseSuccess(list, this);
		}
	}

	

	/**
	 * clubId is set before executeMyExecutor so that the body built later uses it.
	 */
	public static HttpGetUserClubRoomList runTask(int clubId,OnHttpRequestListener<List<ModelClubRoom>> listener) {
		HttpGetUserClubRoomList getUserClubRoomList=new HttpGetUserClubRoomList();
		getUserClubRoomList.setClubId(clubId);
		getUserClubRoomList.setListener(listener);
		getUserClubRoomList.executeMyExecutor();
		return getUserClubRoomList;
	}

	public int getClubId() {
		return clubId;
	}

	public void setClubId(int clubId) {
		this.clubId = clubId;
	}

}
