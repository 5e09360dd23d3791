/*
 * Posts a wish text and returns the created wish as a ModelUserWish. runTask stores the text and
 * starts the task as a background request. getStringEntryPostData Base64-encodes and then
 * URL-encodes the text, always sends anonymous=1, and adds openId when user info exists. parseJson
 * passes the reply's "value" through BusinessUtil.decodeKeyForObject and maps the result to
 * ModelUserWish with Gson before calling the listener.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserWish;
import com.qualevex.msjz.util.Base64;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 添加心愿
 */
public class HttpAddUserWish extends HttpRequestBaseTask<ModelUserWish> {
	private String wish;
	
	@Override
	public String getStringEntryPostData() {
		// The wish field is replaced by its encoded form. A null wish throws NullPointerException
		// before the body is built.
		wish = Base64.encode(wish.getBytes());
		
		try {
			wish = URLEncoder.encode(wish, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The anonymous flag is fixed at 1, and no setter or runTask argument changes it.
		String params = "wish=" + wish + "&anonymous=1";
		if (AccountManager.getInstance().getUserInfo() != null) {
			params += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		return params;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/addUserWish.php";
	}
	
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (mListener != null){
			String result = json.getString("value");
			// The value must pass through this decode step before Gson reads it. Gson is never
			// given the raw reply string.
			result = BusinessUtil.decodeKeyForObject(result);
			Gson gson = new Gson();
			ModelUserWish userWish = gson.fromJson(result, ModelUserWish.class);
			mListener.responseSuccess(userWish, this);
		}
	}

	@Override
	protected boolean isPost() {
		return true;
	}
	
	public static HttpAddUserWish runTask(String wish, OnHttpRequestListener<ModelUserWish> listener){
		HttpAddUserWish task = new HttpAddUserWish();
		task.setWish(wish);
		task.setBackgroundRequest(true);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	public String getWish() {
		return wish;
	}

	public void setWish(String wish) {
		this.wish = wish;
	}
}
