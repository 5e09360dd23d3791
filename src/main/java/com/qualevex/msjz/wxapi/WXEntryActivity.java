/*
 * Each launch and each new intent is passed to the shared WeChat API object from GlobalManager,
 * which calls back onReq or onResp here; both callbacks finish the activity.
 */
package com.qualevex.msjz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.manager.GlobalManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调：授权成功后把结果交给AccountManager，然后关闭自己
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalManager.getInstance().getWxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this callback, not the
        // one that created the activity.
        setIntent(intent);
        GlobalManager.getInstance().getWxapi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled logins and responses of other types are dropped without notice.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            AccountManager.getInstance().weiXinAuthResult((SendAuth.Resp) resp);
        }
        finish();
    }
}
