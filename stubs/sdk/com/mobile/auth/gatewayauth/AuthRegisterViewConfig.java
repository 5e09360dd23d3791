// Stand-in for the one-tap phone number sign-in SDK (not served by any registry here): only the
// members the app calls; see PhoneNumberAuthHelper for what the stand-in does.
package com.mobile.auth.gatewayauth;

import android.view.View;

/** A custom view for the auth page. The stand-in shows no auth page, so it is not used. */
public class AuthRegisterViewConfig {

    public static class Builder {

        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
