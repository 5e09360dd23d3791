// Stand-in for the one-tap phone number sign-in SDK (not served by any registry here): only the
// members the app calls; see PhoneNumberAuthHelper for what the stand-in does.
package com.mobile.auth.gatewayauth;

/** The look of the auth page. The stand-in shows no auth page, so the settings are not kept. */
public class AuthUIConfig {

    public static class Builder {

        public Builder setPrivacyBefore(String text) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            return this;
        }

        public Builder setPrivacyOneColor(int color) {
            return this;
        }

        public Builder setPrivacyTwoColor(int color) {
            return this;
        }

        public Builder setPrivacyOperatorColor(int color) {
            return this;
        }

        public Builder setPrivacyOperatorIndex(int index) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            return this;
        }

        public Builder setLogBtnToastHidden(boolean hidden) {
            return this;
        }

        public Builder setNavText(String text) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            return this;
        }

        public Builder setNavColor(int color) {
            return this;
        }

        public Builder setStatusBarColor(int color) {
            return this;
        }

        public Builder protocolNameUseUnderLine(boolean underline) {
            return this;
        }

        public Builder setLightColor(boolean light) {
            return this;
        }

        public Builder setBottomNavColor(int color) {
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            return this;
        }

        public Builder setLogBtnBackgroundPath(String path) {
            return this;
        }

        /**
         * Each config built here is the same whatever was set on the builder, whereas the SDK's
         * config carries every setting to its auth page.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
