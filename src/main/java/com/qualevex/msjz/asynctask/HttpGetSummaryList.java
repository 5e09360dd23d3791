/*
 * Fetches a page of growth summaries as ModelSummary objects. Unlike the POST tasks around it,
 * this one sends page, size and openId as URL parameters through getUrlParameters and has no body.
 * It decodes and parses the reply whether or not a listener is set, and reports only through the
 * listener.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelSummary;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//记忆--成长历程
public class HttpGetSummaryList extends HttpRequestBaseTask<List<ModelSummary>> {

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/getSummaryList.php";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		// A missing "value" throws JSONException before the listener is reached.
		String value = response.getString("value");
		value = BusinessUtil.decodeKeyForObject(value);
		Type type = new TypeToken<List<ModelSummary>>() {
		}.getType();
		List<ModelSummary> list = new ArrayList<ModelSummary>();
		Gson gson = new Gson();
		try {
			// On a Gson error the empty list is kept and success is still reported.
			list = gson.fromJson(value, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.responseSuccess(list, this);
		}
	}

	public static void runTask(int page, int size, OnHttpRequestListener<List<ModelSummary>> listener) {
		HttpGetSummaryList getSummaryList = new HttpGetSummaryList();
		// The numbers become strings, so page 2 and size 20 give page=2 and size=20. The base task
		// builds the final URL from this map.
		getSummaryList.getUrlParameters().put("page", page + "");
		getSummaryList.getUrlParameters().put("size", size + "");
		// openId is added only for a signed-in user; signed out, only the page and size are sent.
		if (AccountManager.getInstance().getUserInfo() != null) {
			getSummaryList.getUrlParameters()
					.put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		getSummaryList.setListener(listener);
		getSummaryList.executeMyExecutor();
	}

}
