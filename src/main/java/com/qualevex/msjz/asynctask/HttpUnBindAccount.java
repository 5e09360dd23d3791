/*
 * Asks the server to unbind the current account. It sends a GET request with openId and deviceId
 * in the signed query string and passes the response's value text to the listener.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解除绑定
 */
public class HttpUnBindAccount extends HttpRequestBaseTask<String> {

    public static void runTask(OnHttpRequestListener<String> listener) {
        HttpUnBindAccount task = new HttpUnBindAccount();
        ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // With no logged-in user, openId is simply left out of the query.
        if (userInfo != null){
            task.getUrlParameters().put("openId",userInfo.getOpenId());
        }
        // Replaces the deviceId the constructor set; the sign is computed later from this map and
        // therefore uses this value.
        task.getUrlParameters().put("deviceId",MethodsUtil.getDeviceID());
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/api/msjz/unBindAccount.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mListener != null){
            mListener.responseSuccess(json.getString("value"),this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        // Not used, because this task keeps the default GET.
        return null;
    }

}
