// Stand-in for the WeChat open SDK (the served one only works with the WeChat app installed): only
// the members the app calls. See WXAPIFactory for what the stand-in does.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Implemented by the app's wxapi.WXEntryActivity. */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
