// Stand-in for the WeChat open SDK (the served one only works with the WeChat app installed): only
// the members the app calls. See WXAPIFactory for what the stand-in does.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Hands the answer carried by an intent to WXEntryActivity to the handler; false for other intents. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
