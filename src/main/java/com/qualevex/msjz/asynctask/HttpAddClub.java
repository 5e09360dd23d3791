/*
 * Creates a club with a background POST to addClub.php on URL_BASE. The name is Base64-encoded and
 * then URL-encoded into the form body, and openId is added when a user is logged in. The
 * response's "value" string is passed to the listener.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.Base64;
import com.qualevex.msjz.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddClub extends HttpRequestBaseTask<String>{

    /**
     * Holds the raw name until the body is built; after that it holds the encoded text, which is
     * also what getName returns.
     */
    private String name;

    @Override
    public String getStringEntryPostData() {
        // getBytes uses the platform default charset, and a null name throws NullPointerException
        // here.
        name = Base64.encode(name.getBytes());
        try {
            // URL-encoding escapes any characters in the Base64 text that are reserved in a form
            // body; if it fails, the unescaped Base64 text is sent.
            name = URLEncoder.encode(name, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String postData = "name=" + name;

        // openId is added only when user info exists, so anonymous requests carry just the name.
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
        return ConstantsUtil.URL_BASE + "/api/msjz/addClub.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObj) throws JSONException {
        // With no listener the response is not parsed; a missing "value" key throws JSONException
        // out of this method.
        if (mListener == null) return;
        String result = jsonObj.getString("value");
        mListener.responseSuccess(result, this);
    }

    /**
     * Sets all fields before executeMyExecutor and returns the task, so the caller can keep a
     * handle on it.
     */
    public static HttpAddClub runTask(String name, OnHttpRequestListener<String> listener){
        HttpAddClub task = new HttpAddClub();
        task.setName(name);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
