// Stand-in for the WeChat open SDK (the served one only works with the WeChat app installed): only
// the members the app calls. See WXAPIFactory for what the stand-in does.
package com.tencent.mm.opensdk.modelbase;

/** A request the app sends to WeChat. */
public abstract class BaseReq {

    public abstract int getType();
}
