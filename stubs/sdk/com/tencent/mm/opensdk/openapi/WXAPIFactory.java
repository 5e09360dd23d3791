// Stand-in for the WeChat open SDK (the served one only works with the WeChat app installed): only
// the members the app calls. Sign-in answers at once, as if the user had agreed in the WeChat app:
// sendReq(SendAuth.Req) starts the app's own <package>.wxapi.WXEntryActivity with the auth code,
// and handleIntent there turns it into a SendAuth.Resp. The code is the install's WeChat account
// id, made once and kept in SharedPreferences "wechat_standin" key "account", so one install is
// one WeChat user; the stand-in server's /sns/oauth2/access_token takes that code.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    private static final String PREFS = "wechat_standin";
    private static final String KEY_ACCOUNT = "account";
    private static final String EXTRA_CODE = "wechat_standin.code";
    private static final String EXTRA_STATE = "wechat_standin.state";
    private static final String EXTRA_ERR_CODE = "wechat_standin.errCode";

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here, while the real SDK uses both.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {
        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /** Only sign-in requests are served. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String account = prefs.getString(KEY_ACCOUNT, null);
            if (account == null) {
                account = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_ACCOUNT, account).apply();
            }
            String pkg = mContext.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_CODE, account);
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
