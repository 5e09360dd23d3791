// Stand-in for the QQ sign-in SDK (not served by any registry here): only the members the app
// calls. The QQ account is per install (see Tencent); no QQ app or server is involved.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Login answers at once, as if the user had agreed in the QQ app: the account's openid is made on
 * the first login and kept in SharedPreferences "qq_standin", so one install is one QQ user; each
 * login gets a fresh access token.
 */
public class Tencent {
    private static final String PREFS = "qq_standin";
    private static final String KEY_OPENID = "openid";
    /** Seconds a token is valid for. */
    private static final String EXPIRES_IN = "7776000";

    private final Context mContext;
    private final QQToken mToken = new QQToken();

    private Tencent(Context context) {
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    /** The listener hears, on the main thread, {"access_token","expires_in","openid"}; returns 0. */
    public int login(Activity activity, String scope, final IUiListener listener, boolean qrcode) {
        // scope and qrcode are ignored here; the real SDK asks for that scope and can sign in by
        // QR code.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = prefs.getString(KEY_OPENID, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString(KEY_OPENID, openId).apply();
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", EXPIRES_IN);
            response.put("openid", openId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
