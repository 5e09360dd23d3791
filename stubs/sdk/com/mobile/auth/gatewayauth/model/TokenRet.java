// Stand-in for the one-tap phone number sign-in SDK (not served by any registry here): only the
// members the app calls; see PhoneNumberAuthHelper for what the stand-in does.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A result the SDK hands to a TokenResultListener, as JSON: "code" and, on success, "token". */
public class TokenRet {
    private String code;
    private String token;

    /** Throws IllegalArgumentException when the text is not a JSON object. */
    public static TokenRet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = object.optString("code", null);
            ret.token = object.optString("token", null);
            return ret;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
