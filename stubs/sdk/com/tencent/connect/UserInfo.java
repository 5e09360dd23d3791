// Stand-in for the QQ sign-in SDK (not served by any registry here): only the members the app
// calls. The QQ account is per install (see Tencent); no QQ app or server is involved.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in QQ user's profile, made from the openid. */
public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * The listener hears, on the main thread, {"nickname","gender","figureurl_qq_2"}: nickname
     * "QQ用户" + the openid's last 4 characters, gender "男" or "女" from the openid, no picture
     * (""). Without a token and openid it hears onError.
     */
    public void getUserInfo(final IUiListener listener) {
        final String openId = mToken.getOpenId();
        final boolean signedIn = openId != null && !openId.isEmpty() && mToken.getAccessToken() != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!signedIn) {
                    listener.onError(new UiError(-1, "未登录", null));
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    info.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
                    info.put("gender", openId.hashCode() % 2 == 0 ? "男" : "女");
                    info.put("figureurl_qq_2", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(info);
            }
        });
    }
}
