// Stand-in for the one-tap phone number sign-in SDK (not served by any registry here): only the
// members the app calls; see PhoneNumberAuthHelper for what the stand-in does.
package com.mobile.auth.gatewayauth;

/** The SDK's logging switch; the stand-in logs nothing. */
public class PnsReporter {

    public void setLoggerEnable(boolean enable) {
    }
}
