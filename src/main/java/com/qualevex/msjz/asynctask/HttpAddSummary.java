/*
 * Saves a ModelSummary with a background POST to addSummary.php on URL_BASE. The summary is turned
 * into Gson JSON, then Base64, then URL encoding, and openId is added when a user is logged in.
 * The listener receives the response's "value" string as it is, with no decoding.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelSummary;
import com.qualevex.msjz.util.Base64;
import com.qualevex.msjz.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddSummary extends HttpRequestBaseTask<String>{

    private ModelSummary summary;

    @Override
    public String getStringEntryPostData() {
        // Gson writes a null summary as the text "null", so a null summary is still sent.
        String summaryJson = new Gson().toJson(summary);
        summaryJson = Base64.encode(summaryJson.getBytes());
        try {
            // If URL encoding fails, the unescaped Base64 text is sent.
            summaryJson = URLEncoder.encode(summaryJson, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String postData = "summary=" + summaryJson;

        // Adds openId only when user info exists.
        if (AccountManager.getInstance().getUserInfo() != null){
            postData = postData + "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return postData;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/api/msjz/addSummary.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObj) throws JSONException {
        // With no listener the response is skipped; a missing "value" key throws JSONException.
        if (mListener == null) return;
        String value = jsonObj.getString("value");
        mListener.responseSuccess(value, this);
    }

    /**
     * Sets the summary and listener before executeMyExecutor starts the request, and returns the
     * task.
     */
    public static HttpAddSummary runTask(ModelSummary summary, OnHttpRequestListener<String> listener){
        HttpAddSummary task = new HttpAddSummary();
        task.setBackgroundRequest(true);
        task.setSummary(summary);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    public ModelSummary getSummary() {
        return summary;
    }

    public void setSummary(ModelSummary summary) {
        this.summary = summary;
    }
}
