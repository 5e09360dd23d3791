/*
 * The name goes through Base64 and then URL encoding before it is written to the form body. clubId
 * is appended as given. The listener receives the response's "value" string.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.Base64;
import com.qualevex.msjz.util.ConstantsUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a room to a club; the POST body carries the name, the club's id and an optional openId.
 */
public class HttpAddClubRoom extends HttpRequestBaseTask<String>{

    private String name;
    /**
     * Written to the body without encoding, so it must already be safe in a form body.
     */
    private String clubId;

    @Override
    public String getStringEntryPostData() {
        // Overwrites name with its encoded form, so getName returns the encoded text after the
        // body is built; a null name throws NullPointerException.
        name = Base64.encode(name.getBytes());
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String postData = "name=" + name + "&clubId=" + clubId;

        // Adds openId only when a user is logged in.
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
        return ConstantsUtil.URL_BASE + "/api/msjz/addClubRoom.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObj) throws JSONException {
        // With no listener the response is ignored; a missing "value" key throws JSONException.
        if (mListener == null) return;
        String result = jsonObj.getString("value");
        mListener.responseSuccess(result, this);
    }

    /**
     * Sets the name, club and listener before executeMyExecutor starts the request, and returns
     * the task.
     */
    public static HttpAddClubRoom runTask(String name, String clubId, OnHttpRequestListener<String> listener){
        HttpAddClubRoom task = new HttpAddClubRoom();
        task.setName(name);
        task.setClubId(clubId);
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

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }
}
