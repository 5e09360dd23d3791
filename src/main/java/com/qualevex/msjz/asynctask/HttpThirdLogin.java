/*
 * Sends a third-party login with the WeChat, QQ or Sina id and profile fields. Parsing the reply
 * into ModelUserInfo is inherited from HttpLogin. runTask stores every field before calling
 * executeMyExecutor, so they are all set when getStringEntryPostData builds the body.
 */
package com.qualevex.msjz.asynctask;

import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONObject;

/**
 * 微信/QQ登录：服务器按第三方id找到或新建用户，返回结果与HttpLogin相同
 */
public class HttpThirdLogin extends HttpLogin {

    private String weiXinId;
    private String qqId;
    private String sinaId;
    private String nickName;
    private String sex;
    private String header;

    public static HttpThirdLogin runTask(String weiXinId, String qqId, String sinaId, String nickName, String sex, String header, OnHttpRequestListener<ModelUserInfo> listener) {
        HttpThirdLogin task = new HttpThirdLogin();
        task.setListener(listener);
        task.weiXinId = weiXinId;
        task.qqId = qqId;
        task.sinaId = sinaId;
        task.nickName = nickName;
        task.sex = sex;
        task.header = header;
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        // The device id goes in the body together with the third-party fields.
        String deviceId = MethodsUtil.getDeviceID();
        String data = "";
        try {
            //加密
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("weiXinId", weiXinId);
            jsonObject.put("qqId", qqId);
            jsonObject.put("sinaId", sinaId);
            jsonObject.put("nickName", nickName);
            jsonObject.put("sex", sex);
            jsonObject.put("header", header);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("app", "msjz");
            data = jsonObject.toString();
            // The JSON is encoded with Cryptor before sending. If put throws, data stays "". If
            // encode throws, data keeps the plain JSON text. In both cases the stack trace is
            // printed and the value is returned.
            data = Cryptor.encode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/api/msjz/thirdLogin.php";
    }

    @Override
    public String getContentType() {
        return null;
    }

}
