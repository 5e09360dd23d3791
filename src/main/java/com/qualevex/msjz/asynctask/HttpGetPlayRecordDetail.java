/*
 * Fetches one play record by ID and hands it to the listener as a ModelRecord. runTask stores
 * recordId and starts the task, and getStringEntryPostData builds a form-encoded POST body from
 * it. parseJson decodes the reply's "value" with BusinessUtil.decodeKeyForObject and then reads it
 * with Gson.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelRecord;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

//玩法历史--记录详情
public class HttpGetPlayRecordDetail extends HttpRequestBaseTask<ModelRecord> {

	/**
	 * Defaults to 0 when runTask is bypassed and the setter is never called.
	 */
	private int recordId;

	@Override
	public String getStringEntryPostData() {
		// For example, recordId 42 gives recordId=42, and for a signed-in user it becomes
		// recordId=42&openId=... ; signed out, only recordId is sent.
		String post = "recordId=" + recordId;
		if (AccountManager.getInstance().getUserInfo() != null) {
			post = post + "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return post;
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/getPlayRecordDetail.php";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		
		
		// Decoding and parsing run only when a listener is set. A Gson error here is not caught,
		// so it leaves parseJson and responseSuccess is not called.
		if (mListener != null) {
			String value = response.getString("value");
			value = BusinessUtil.decodeKeyForObject(value);
			Gson gson = new Gson();
			ModelRecord gameDetail = gson.fromJson(value, ModelRecord.class);
			
			mListener.responseSuccess(gameDetail, this);
		}
	}

	public static HttpGetPlayRecordDetail runTask(int recordId, OnHttpRequestListener<ModelRecord> listener) {
		HttpGetPlayRecordDetail getPlayRecordDetail = new HttpGetPlayRecordDetail();
		getPlayRecordDetail.setRecordId(recordId);
		getPlayRecordDetail.setListener(listener);
		// The setters run before executeMyExecutor so that the body built later sees the record
		// ID.
		getPlayRecordDetail.executeMyExecutor();
		return getPlayRecordDetail;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

}
