/*
 * Logs in again with the openId saved from the previous login, posting it as a form-encoded body
 * to the login endpoint. On a SUCCESS response the base task calls parseJson. parseJson decodes
 * the user record and stores it in preferences and in AccountManager. It then records this login's
 * openId and phone for the next run, and only after that notifies the listener.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用上次登录的 openId 登录
 */
public class HttpLogin extends HttpRequestBaseTask<ModelUserInfo> {

    /**
     * Starts the request on the thread pool at once; the listener receives the decoded
     * ModelUserInfo through the two-argument responseSuccess.
     */
    public static HttpLogin runTask(OnHttpRequestListener<ModelUserInfo> listener) {
        HttpLogin task = new HttpLogin();
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // Sent with the base class's default form content type, so the body is this one pair; the
        // common fields travel in the signed query string instead.
        return "openId=" + BusinessUtil.getLastLoginOpenId();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/api/msjz/login.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        String result = json.getString("value");
        // The value field is an encoded string rather than a JSON object, so it has to be decoded
        // before Gson can read it.
        result = BusinessUtil.decodeKeyForObject(result);
        ModelUserInfo model = new Gson().fromJson(result, ModelUserInfo.class);
        saveUserInfo(model);
        AccountManager.getInstance().setUserInfo(model);
        String openId = model.getOpenId();
        // phoneNumber is read from the top-level response, not from the decoded value; it is read
        // after the user info has already been written, so a missing field surfaces as
        // responseException with that data kept.
        String phone = json.getString("phoneNumber");
        PreferencesUtil.getInstance(MyApp.mInstance).putString("lastLoginOpenId", openId);
        PreferencesUtil.getInstance(MyApp.mInstance).putString("lastLoginPhone", phone);
        if (mListener != null) {
            mListener.responseSuccess(model, this);
        }
    }

    /**
     * Writes the user fields to preferences; nickName is skipped when null so an earlier stored
     * nickname survives, while every other field is overwritten.
     */
    private void saveUserInfo(ModelUserInfo model) {
        PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", model.getQqId());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", model.getWeiXinId());
        if (model.getNickName() != null) {
            PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", model.getNickName());
        }
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", model.getSex());
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", model.getNBPhone());
        PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", model.getUserId());
        PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", model.getOpenId());
    }

    @Override
    protected boolean isPost() {
        return true;
    }

}
