// Stand-in for the QQ sign-in SDK (not served by any registry here): only the members the app
// calls. The QQ account is per install (see Tencent); no QQ app or server is involved.
package com.tencent.connect.auth;

/** The signed-in account's access token and openid. */
public class QQToken {
    private String mAccessToken;
    private String mExpiresIn;
    private String mOpenId;

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
