/*
 * Reports a new avatar URL to the server by GET, with imageUrl, add and openId in the query
 * string. On success it updates the in-memory user's header and the stored headUrl preference,
 * then passes value to the one-argument responseSuccess.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUpdateUserHead extends HttpRequestBaseTask<String> {

    private String imageUrl;

    /**
     * Expects AccountManager to hold a user, since openId is read from it directly.
     */
    public static void runTask(int add, String imageUrl, OnHttpRequestListener<String> listener) {
        HttpUpdateUserHead task = new HttpUpdateUserHead();
        task.getUrlParameters().put("imageUrl", imageUrl);
        // Also kept in a field because parseJson needs it after the response arrives.
        task.setImageUrl(imageUrl);
        task.getUrlParameters().put("add", add + "");
        task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/api/updateUserHead.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null) {
            // The local copy changes only when a user is still logged in at response time.
            if (AccountManager.getInstance().getUserInfo() != null) {
                AccountManager.getInstance().getUserInfo().setHeader(imageUrl);
                PreferencesUtil.getInstance(MyApp.mInstance).putString("headUrl", imageUrl);
            }
            mListener.responseSuccess(json.getString("value"));
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
