/*
 * Fetches app update information from the URL_BASE_YT host and returns it as a ModelAppUpdate. The
 * task sends no body. runTask puts app, channel and versionCode into the URL parameters, uses the
 * caller's backgroundRequest flag and starts the task. parseJson maps the reply's "value" to
 * ModelAppUpdate with Gson.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.model.ModelAppUpdate;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 检查App更新
 */
public class HttpCheckAppUpdate extends HttpRequestBaseTask<ModelAppUpdate> {

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_YT + "/BestNovel/checkAppUpate.php";
	}
	
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// Parsing runs before the listener check, so a missing or malformed "value" throws even
		// when no listener is set.
		String value = json.getString("value");
		Gson gson = new Gson();
		ModelAppUpdate data = gson.fromJson(value, ModelAppUpdate.class);
		if (mListener != null){
			mListener.responseSuccess(data, this);
		}
	}
	
	/**
	 * runTask returns void, so callers cannot keep a reference to the task.
	 */
	public static void runTask(boolean backgroundRequest, OnHttpRequestListener<ModelAppUpdate> listener){
		HttpCheckAppUpdate task = new HttpCheckAppUpdate();
		task.getUrlParameters().put("app", "msjz");
		task.getUrlParameters().put("channel", GlobalManager.getInstance().getChannelId());
		// The version code is turned into a string by concatenation. For example, code 12 becomes
		// "12".
		task.getUrlParameters().put("versionCode", PackageUtil.getVerCode(MyApp.mInstance) + "");
		task.setBackgroundRequest(backgroundRequest);
		task.setListener(listener);
		task.executeMyExecutor();
	}
}
