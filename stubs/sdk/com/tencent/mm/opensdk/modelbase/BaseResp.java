// Stand-in for the WeChat open SDK (the served one only works with the WeChat app installed): only
// the members the app calls. See WXAPIFactory for what the stand-in does.
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request. */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
