// Stand-in for the one-tap phone number sign-in SDK (not served by any registry here): only the
// members the app calls. The phone's own number comes from the system property msjz.simPhone
// (none set = no SIM number, so the environment check fails). A token is fetched from the
// stand-in server: GET {msjz.server}/gateway/token?phone=<number> -> {"token":"<t>"}.
// No auth page is shown: getLoginToken answers at once, as if the user tapped the login button.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PhoneNumberAuthHelper {
    private static final String VENDOR = "standin";
    private static final String NO_NUMBER = "600008";
    private static final String NO_TOKEN = "600011";

    private final TokenResultListener mCheckListener;
    private final PnsReporter mReporter = new PnsReporter();
    private volatile TokenResultListener mAuthListener;

    private PhoneNumberAuthHelper(TokenResultListener checkListener) {
        mCheckListener = checkListener;
    }

    /** The listener hears the result of checkEnvAvailable. */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        // Each call makes a new helper here, while the real SDK's getInstance hands back one
        // shared instance.
        return new PhoneNumberAuthHelper(listener);
    }

    public PnsReporter getReporter() {
        return mReporter;
    }

    /**
     * The key is ignored here; the real SDK needs it set before checks or logins work.
     */
    public void setAuthSDKInfo(String info) {
    }

    /** Code 600024 to the getInstance listener when the phone has a number, else a failure. */
    public void checkEnvAvailable(int type) {
        // The type argument is ignored; only whether msjz.simPhone is set decides the result.
        final boolean ok = simPhone() != null;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    mCheckListener.onTokenSuccess(result("600024", "终端支持认证", null));
                } else {
                    mCheckListener.onTokenFailed(result(NO_NUMBER, "未检测到本机号码", null));
                }
            }
        });
    }

    /**
     * The timeout is ignored here, unlike the real SDK: the answer is posted to the main thread at
     * once.
     */
    public void accelerateLoginPage(int timeoutMillis, final PreLoginResultListener listener) {
        final boolean ok = simPhone() != null;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onTokenSuccess(VENDOR);
                } else {
                    listener.onTokenFailed(VENDOR, "未检测到本机号码");
                }
            }
        });
    }

    /** The listener that hears getLoginToken's result; null removes it. */
    public void setAuthListener(TokenResultListener listener) {
        mAuthListener = listener;
    }

    /** Fetches a token for the phone's number on a background thread; the auth listener hears code 600000 and the token. */
    public void getLoginToken(Context context, final int timeoutMillis) {
        final String phone = simPhone();
        if (phone == null) {
            deliverToken(false, result(NO_NUMBER, "未检测到本机号码", null));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliverToken(true, result("600000", "获取token成功", fetchToken(phone, timeoutMillis)));
                } catch (IOException | JSONException e) {
                    deliverToken(false, result(NO_TOKEN, "获取token失败 " + e.getMessage(), null));
                }
            }
        }).start();
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
    }

    public void setActivityResultListener(ActivityResultListener listener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    private static String simPhone() {
        String phone = System.getProperty("msjz.simPhone");
        return phone == null || phone.isEmpty() ? null : phone;
    }

    private static String fetchToken(String phone, int timeoutMillis) throws IOException, JSONException {
        String server = System.getProperty("msjz.server", "http://localhost:8080");
        URL url = new URL(server + "/gateway/token?phone=" + URLEncoder.encode(phone, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8")).getString("token");
        } finally {
            connection.disconnect();
        }
    }

    private static String result(String code, String msg, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if (token != null) {
                json.put("token", token);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The auth listener is read on the main thread, so one removed before then hears nothing. */
    private void deliverToken(final boolean success, final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener listener = mAuthListener;
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onTokenSuccess(json);
                } else {
                    listener.onTokenFailed(json);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
