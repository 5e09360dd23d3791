/*
 * Fetches the user's own wish list as ModelUserWish objects. getStringEntryPostData posts fixed
 * paging and onlySelf values plus the signed-in user's openId. parseJson decodes the reply's
 * "value" with BusinessUtil.decodeKeyForObject and reads it with Gson.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserWish;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//信愿列表
public class HttpGetUserWishList extends HttpRequestBaseTask<List<ModelUserWish>> {

	@Override
	public String getStringEntryPostData() {
		if (AccountManager.getInstance().getUserInfo() != null) {
			// Every call asks for page 0 with size 100 and onlySelf=1. runTask takes no paging
			// arguments, so callers cannot request later pages.
			return "page=0&size=100&onlySelf=1&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
		}
		// Signed out, the same fixed parameters are sent without openId.
		return "page=0&size=100&onlySelf=1";
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/api/msjz/getUserWishList.php";
	}

	@Override
	protected void parseJson(JSONObject response) throws JSONException {
		// With no listener, the reply is not decoded or parsed.
		if(mListener!=null){
			String value = response.getString("value");
			value = BusinessUtil.decodeKeyForObject(value);
			Type type = new TypeToken<List<ModelUserWish>>() {
			}.getType();
			List<ModelUserWish> list = new ArrayList<ModelUserWish>();
			Gson gson = new Gson();
			try {
				// If Gson throws, the empty list above is kept, so the listener gets an empty list
				// and no error.
				list = gson.fromJson(value, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mListener.responseSuccess(list, this);
		}
	}

	public static HttpGetUserWishList runTask(OnHttpRequestListener<List<ModelUserWish>> listener) {
		HttpGetUserWishList getUserWishList=new HttpGetUserWishList();
		getUserWishList.setListener(listener);
		getUserWishList.executeMyExecutor();
		return getUserWishList;
	}

}
