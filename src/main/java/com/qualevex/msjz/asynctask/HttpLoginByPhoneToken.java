/*
 * Logs in with a phone token instead of a code. The token, device id and app name are put in a
 * JSON object, encoded with Cryptor and posted as the raw body without an explicit Content-Type
 * header. Unlike the code login this task is not a background request, so the base class toasts
 * failures as well as reporting them. A SUCCESS response stores the user in preferences and
 * AccountManager and remembers openId and phone before the listener is called.
 */
package com.qualevex.msjz.asynctask;

import com.google.gson.Gson;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoginByPhoneToken extends HttpRequestBaseTask<ModelUserInfo> {

    private String token;

    /**
     * The token must be set before executeMyExecutor, because the body is built on the worker
     * thread from this field.
     */
    public static HttpLoginByPhoneToken runTask(String token,OnHttpRequestListener<ModelUserInfo> listener) {
        HttpLoginByPhoneToken task = new HttpLoginByPhoneToken();
        task.setListener(listener);
        task.setToken(token);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    public String getContentType() {
        // null skips the explicit Content-Type header in executePost.
        return null;
    }

    @Override
    public String getStringEntryPostData() {
        String deviceId = MethodsUtil.getDeviceID();
        String data = "";
        try {
            //加密
            JSONObject jsonObject = new JSONObject();
            // Same body shape as the code login, except that the token replaces phone and code.
            jsonObject.put("token", token);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("app", "msjz");
            data = jsonObject.toString();
            data = Cryptor.encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/api/msjz/app/loginByPhoneToken.php";
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        String result = json.getString("value");
        result = BusinessUtil.decodeKeyForObject(result);
        // The decoded value becomes the current user; phoneNumber comes from the outer response
        // object.
        ModelUserInfo model = new Gson().fromJson(result, ModelUserInfo.class);
        saveUserInfo(model);
        AccountManager.getInstance().setUserInfo(model);
        String openId = model.getOpenId();
        String phone = json.getString("phoneNumber");
        PreferencesUtil.getInstance(MyApp.mInstance).putString("lastLoginOpenId", openId);
        PreferencesUtil.getInstance(MyApp.mInstance).putString("lastLoginPhone", phone);
        if (mListener != null){
            mListener.responseSuccess(model,this);
        }
    }

    /**
     * nickName is kept unchanged when the server sends none; all other fields are overwritten on
     * every successful login.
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


    public void setToken(String token) {
        this.token = token;
    }

}
