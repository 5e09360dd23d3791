/*
 * Deletes a record by its int id, and passes the reply's "value" to the listener as a String. The
 * body is a plain form string built from recordId, plus openId when a user is logged in. runTask
 * does not call setBackgroundRequest, so this task keeps the base task's default for that flag.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 删除记录
 */
public class HttpDeleteRecord extends HttpRequestBaseTask<String> {
	private int recordId;
	
	@Override
	public String getStringEntryPostData() {
		// For example, recordId 42 gives "recordId=42", or "recordId=42&openId=<value>" when user
		// info exists. The id is an int, so it needs no encoding.
		String params = "recordId=" + recordId;
		if (AccountManager.getInstance().getUserInfo() != null) {
			params += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return params;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/deleteRecord.php";
	}
	
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static HttpDeleteRecord runTask(int recordId, OnHttpRequestListener<String> listener){
		HttpDeleteRecord task = new HttpDeleteRecord();
		task.setRecordId(recordId);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}
}
