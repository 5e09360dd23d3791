package com.qualevex.msjz.manager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.qualevex.msjz.BuildConfig;
import com.qualevex.msjz.activity.ActivityFrame;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpGetAppStatus;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.PreferencesUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the open ActivityFrame screens, the channel, the store-review flag fetched from
 * the server once the privacy policy is agreed, install time and the WeChat API.
 */
public class GlobalManager {
    /**
     * The WeChat app id, the same placeholder HttpGetWeiXinToken sends.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Created lazily under the class lock of getInstance.
     */
    private static GlobalManager instance;
    /**
     * Handed out as it is, so changes made through getActivities land here.
     */
    private List<ActivityFrame> activities = new ArrayList<>();
    private boolean appStatusRequested;
    private boolean appAudit;
    private IWXAPI wxapi;

    /**
     * Starts the app status request on the first call made after the privacy policy is agreed;
     * calls before that request nothing.
     */
    public static synchronized GlobalManager getInstance() {
        if (instance == null) {
            instance = new GlobalManager();
        }
        // The instance is assigned before the request, whose constructor calls getInstance again.
        if (!instance.appStatusRequested && BusinessUtil.isAgreePrivacy()) {
            // The flag is set before the request, so the nested getInstance from its constructor
            // doesn't start a second one.
            instance.appStatusRequested = true;
            instance.requestAppStatus();
        }
        return instance;
    }

    /**
     * Status 1 means the app is under store review.
     */
    private void requestAppStatus() {
        HttpGetAppStatus.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer status) {
                // A null or any other status clears the flag; failures leave the last value, which
                // is false until a success.
                appAudit = status != null && status == 1;
            }

            @Override
            public void responseSuccess(Integer status, HttpRequestBaseTask<Integer> task) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
            }

            @Override
            public void responseException(Exception e, Object task) {
            }
        });
    }

    public List<ActivityFrame> getActivities() {
        return activities;
    }

    /**
     * The product flavor name of the build.
     */
    public String getChannelId() {
        return BuildConfig.FLAVOR;
    }

    public boolean isAppAudit() {
        return appAudit;
    }

    /**
     * No splash ad waits for a time to be reached, so this is always true.
     */
    public boolean isExpired() {
        return true;
    }

    public long getInstallTime() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getLong("installTime");
    }

    public String getInstallDate() {
        return PreferencesUtil.getInstance(MyApp.mInstance).getString("installDate");
    }

    /**
     * Nothing hands an outside intent over, so there is none.
     */
    public Intent getFromOutAppIntent() {
        return null;
    }

    public IWXAPI getWxapi() {
        // Built and registered once, on first use, with MyApp.mInstance.
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(MyApp.mInstance, WX_APP_ID, true);
            wxapi.registerApp(WX_APP_ID);
        }
        return wxapi;
    }

    public Drawable getReaderBgDrawable() {
        // A new drawable on each call, in the current background color.
        return new ColorDrawable(BusinessUtil.getBgColor());
    }
}
