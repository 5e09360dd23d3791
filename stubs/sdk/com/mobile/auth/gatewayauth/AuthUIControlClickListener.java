// Stand-in for the one-tap phone number sign-in SDK (not served by any registry here): only the
// members the app calls; see PhoneNumberAuthHelper for what the stand-in does.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
