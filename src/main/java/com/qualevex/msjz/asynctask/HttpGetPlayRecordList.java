/*
 * Fetches the play records between two times, together with a summary text. runTask sets the range
 * and starts the task, and getStringEntryPostData posts the range plus the signed-in user's
 * openId. parseJson decodes two reply fields with BusinessUtil.decodeKeyForObject and reads each
 * with Gson. It stores the summary on the task before it hands the list to the listener.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelRecord;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//记忆--记忆果实
public class HttpGetPlayRecordList extends HttpRequestBaseTask<List<ModelRecord>> {

	/**
	 * Set by parseJson before responseSuccess, so a listener can read it with getSummary on the
	 * task it is passed.
	 */
	private String summary;

	private String startTime;

	private String endTime;

	@Override
	public String getStringEntryPostData() {
		// The times go into the body as given. An unset time appears as the text "null".
		String post = "startTime=" + startTime + "&endTime=" + endTime;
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
		return ConstantsUtil.URL_BASE + "/api/msjz/getPlayRecordList.php";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		if (mListener != null) {
			String value = response.getString("value");
			value = BusinessUtil.decodeKeyForObject(value);
			Type type = new TypeToken<List<ModelRecord>>() {
			}.getType();
			List<ModelRecord> list = new ArrayList<ModelRecord>();
			Gson gson = new Gson();
			// If Gson throws, the empty ArrayList above is kept, so the listener gets an empty
			// list and no error.
			try {
				list = gson.fromJson(value, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Summary errors are not caught: a missing "summary" field throws JSONException and
			// the listener is never called, even when the list parsed fine. Gson reads the decoded
			// text as a JSON string value.
			summary = response.getString("summary");
			summary = BusinessUtil.decodeKeyForObject(summary);
			summary = gson.fromJson(summary, String.class);
			mListener.responseSuccess(list, this);
		}
	}

	/**
	 * The range and the listener are set before executeMyExecutor, so the body sees both times.
	 */
	public static HttpGetPlayRecordList runTask(String startTime, String endTime,OnHttpRequestListener<List<ModelRecord>> listener) {
		
		HttpGetPlayRecordList getPlayRecordList = new HttpGetPlayRecordList();
		getPlayRecordList.setListener(listener);
		getPlayRecordList.setStartTime(startTime);
		getPlayRecordList.setEndTime(endTime);
		getPlayRecordList.executeMyExecutor();
		return getPlayRecordList;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
