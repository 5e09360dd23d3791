/*
 * Deletes an account summary by its int id, and passes the reply's "value" to the listener as a
 * String. runTask stores the id and starts the task as a background request. The body is a plain
 * form string with summaryId, plus openId only when user info exists.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 删除账目统计
 */
public class HttpDeleteSummary extends HttpRequestBaseTask<String> {
	private int summaryId;
	
	@Override
	public String getStringEntryPostData() {
		// For example, summaryId 3 gives "summaryId=3". When a user is logged in it becomes
		// "summaryId=3&openId=<value>".
		String params = "summaryId=" + summaryId;
		if (AccountManager.getInstance().getUserInfo() != null) {
			params += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return params;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/deleteSummary.php";
	}
	
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			mListener.responseSuccess(result, this);
		}
	}
	
	public static HttpDeleteSummary runTask(int summaryId, OnHttpRequestListener<String> listener){
		HttpDeleteSummary task = new HttpDeleteSummary();
		task.setSummaryId(summaryId);
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	public int getSummaryId() {
		return summaryId;
	}

	public void setSummaryId(int summaryId) {
		this.summaryId = summaryId;
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}
}
