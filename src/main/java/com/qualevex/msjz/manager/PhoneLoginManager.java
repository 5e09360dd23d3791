/*
 * Drives one-tap phone number authentication through the gateway auth SDK, either logging the user
 * in or binding a phone number depending on the bind flag. A single shared instance sets up the
 * SDK when it is created, checks the environment, and asks the SDK to prepare the auth page when
 * the check reports code 600024. jumpToPhoneLogin stores the bind flag and then opens the auth
 * page through getLoginToken. A token received there goes to getResultWithToken, which sends it to
 * the server with the bind task or the login task. Failure paths and an unusable SDK end in
 * gotoOtherWay, which opens the manual bind or phone login screen instead.
 */
package com.qualevex.msjz.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.qualevex.msjz.activity.ActivityBindPhone;
import com.qualevex.msjz.activity.ActivityLoginByPhone;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpBindPhoneViaToken;
import com.qualevex.msjz.asynctask.HttpLoginByPhoneToken;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.BaseUIConfig;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.LogUtil;

public class PhoneLoginManager {
    /**
     * Created by getInstance on its first call and returned on every later call.
     */
    private static PhoneLoginManager instance;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;
    private TokenResultListener mCheckListener;
    private BaseUIConfig mUIConfig;
    /**
     * Last token taken from the auth page; it is set only when the result code is 600000.
     */
    private String token;
    /**
     * Starts true and is cleared when getInstance returns no helper or the environment check
     * fails; jumpToPhoneLogin reads it to decide whether to open the fallback screen.
     */
    private boolean sdkAvailable = true;
    private boolean bind;//是否绑定手机，true 绑定手机 ，false 手机号登录

    /**
     * SDK setup runs only on API level 21 (Lollipop) or above. Below that the helper stays null
     * and sdkAvailable stays true, so jumpToPhoneLogin repeats the version check before it touches
     * the helper.
     */
    private PhoneLoginManager() {
        if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            sdkInit();
        }
    }

    public static PhoneLoginManager getInstance() {
        // The first call builds the instance, and the constructor also runs the SDK setup.
        if (instance == null) {
            synchronized (PhoneLoginManager.class) {
                instance = new PhoneLoginManager();
            }
        }
        return instance;
    }

    public void sdkInit() {
        // Listener for the environment check started at the end of this method; it is passed to
        // getInstance so that the check result arrives here.
        mCheckListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtil.writeLog("GdtUtil", "onTokenSuccess " + s);
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    String code = tokenRet.getCode();
                    // For this result code the auth page is prepared ahead of time with a timeout
                    // of 5000; any other success code is only logged.
                    if ("600024".equals(code)) {
                        accelerateLoginPage(5000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                LogUtil.writeLog("GdtUtil", "onTokenFailed " + s);
                // After a failed check, later login requests go straight to the fallback screens.
                sdkAvailable = false;
            }
        };
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(MyApp.mInstance, mCheckListener);
        // Returning here skips the configuration calls on the null helper; with sdkAvailable
        // false, jumpToPhoneLogin sends users to the fallback screens instead of getLoginToken.
        if (null == mPhoneNumberAuthHelper) {
            //当前环境不支持认证
            sdkAvailable = false;
            return;
        }
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(false);
        mPhoneNumberAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO");
        // Starts the environment check, whose result is delivered to mCheckListener.
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
    }

    /**
     * bind is stored first because configAuthPage, getResultWithToken and gotoOtherWay read the
     * field rather than a parameter. Example: with bind true and the SDK unavailable,
     * ActivityBindPhone opens directly.
     */
    public void jumpToPhoneLogin(boolean bind, Activity activity) {
        this.bind = bind;
        if (sdkAvailable) {
            if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                getLoginToken(activity, 5000);
            } else {
                //系统版本过低不支持认证，唤起其他登录方式
                gotoOtherWay();
            }
        } else {
            gotoOtherWay();
        }
    }

    /**
     * Asks the SDK to prepare the auth page in advance. Both outcomes are only logged and change
     * no state. The method dereferences mPhoneNumberAuthHelper, so sdkInit must have produced a
     * helper first.
     */
    public void accelerateLoginPage(int timeOut) {
        mPhoneNumberAuthHelper.accelerateLoginPage(timeOut, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtil.writeLog("GdtUtil", "accelerateLoginPage onTokenSuccess " + s);
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                LogUtil.writeLog("GdtUtil", "accelerateLoginPage onTokenFailed " + s + " " + s1);
            }
        });
    }

    /**
     * Builds the auth page UI for the current bind mode, then registers a new token listener
     * before it requests the token, so the SDK callbacks for this request reach that listener. A
     * listener set by an earlier call is replaced.
     */
    public void getLoginToken(Activity activity, int timeOut) {
        LogUtil.writeLog("GdtUtil", "getLoginToken start ");
        mUIConfig = BaseUIConfig.init(0, activity, mPhoneNumberAuthHelper);
        mUIConfig.configAuthPage(bind);

        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtil.writeLog("GdtUtil", "getLoginToken onTokenSuccess");
                if (s.contains("授权页已存在，不能再次拉起")) {
                    //授权页已存在，不能再次拉起
                    mPhoneNumberAuthHelper.quitLoginPage(); // 退出授权页面
                    return;
                }
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    String code = tokenRet.getCode();
                    // Code 600001 only reports that the page opened; nothing happens until a later
                    // callback brings 600000.
                    if ("600001".equals(code)) {// 唤起授权页成功
                    }
                    if ("600000".equals(code)) {// 获取token成功
                        token = tokenRet.getToken();
                        getResultWithToken(token);
                        // The listener is removed after the token is handed on, so further
                        // callbacks for this request have no listener to reach.
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                LogUtil.writeLog("GdtUtil", "getLoginToken onTokenFailed " + s);
                mPhoneNumberAuthHelper.hideLoginLoading(); // 结束Loading加载动画
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    String resultCode = tokenRet.getCode();
                    // Code 700000 leads to nothing more here; any other code, or a result that
                    // cannot be parsed, opens the fallback screen.
                    if ("700000".equals(resultCode)) {
                        //700000－用户选择其他登录方式
                    } else {
                        gotoOtherWay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gotoOtherWay();
                }
                // These two calls run after either branch above, so each failure closes the page
                // and removes the listener.
                mPhoneNumberAuthHelper.quitLoginPage(); // 退出授权页面
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        };
        mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
        mPhoneNumberAuthHelper.getLoginToken(activity, timeOut);
    }

    /**
     * Sends the token to the server with the bind task when bind is true and with the login task
     * otherwise. The one-argument success callbacks are empty; the two-argument ones close the
     * loading state and the page and clear the listener. Failures and exceptions close the loading
     * state and the page and open the fallback screen, without clearing the auth listener.
     */
    public void getResultWithToken(String token) {
        if (bind) {
            HttpBindPhoneViaToken.runTask(token, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String object) {

                }

                @Override
                public void responseSuccess(String object, HttpRequestBaseTask<String> task) {
                    mPhoneNumberAuthHelper.hideLoginLoading(); // 结束Loading加载动画
                    mPhoneNumberAuthHelper.quitLoginPage(); // 退出授权页面
                    mPhoneNumberAuthHelper.setAuthListener(null);//移除自定义设置的监听
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object extraData) {
                    mPhoneNumberAuthHelper.hideLoginLoading(); // 结束Loading加载动画
                    mPhoneNumberAuthHelper.quitLoginPage(); // 退出授权页面
                    gotoOtherWay();
                }

                @Override
                public void responseException(Exception e, Object extraData) {
                    mPhoneNumberAuthHelper.hideLoginLoading(); // 结束Loading加载动画
                    mPhoneNumberAuthHelper.quitLoginPage(); // 退出授权页面
                    gotoOtherWay();
                }
            });
        } else {
            HttpLoginByPhoneToken.runTask(token, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
                @Override
                public void responseSuccess(ModelUserInfo object) {

                }

                @Override
                public void responseSuccess(ModelUserInfo object, HttpRequestBaseTask<ModelUserInfo> task) {
                    mPhoneNumberAuthHelper.hideLoginLoading(); // 结束Loading加载动画
                    mPhoneNumberAuthHelper.quitLoginPage(); // 退出授权页面
                    mPhoneNumberAuthHelper.setAuthListener(null);//移除自定义设置的监听
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object extraData) {
                    mPhoneNumberAuthHelper.hideLoginLoading(); // 结束Loading加载动画
                    mPhoneNumberAuthHelper.quitLoginPage(); // 退出授权页面
                    gotoOtherWay();
                }

                @Override
                public void responseException(Exception e, Object extraData) {
                    mPhoneNumberAuthHelper.hideLoginLoading(); // 结束Loading加载动画
                    mPhoneNumberAuthHelper.quitLoginPage(); // 退出授权页面
                    gotoOtherWay();
                }
            });
        }
    }

    /**
     * Uses the top activity, or the one beneath it when the top is missing or finishing, and from
     * it starts the manual bind screen or the phone login screen according to bind. When neither
     * activity can be used, nothing opens and the call returns without any notice.
     */
    public void gotoOtherWay() {
        Activity activity = BusinessUtil.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            activity = BusinessUtil.getSecondTopActivity();
        }
        if (activity != null && !activity.isFinishing()) {
            if (bind) {
                activity.startActivity(new Intent(activity, ActivityBindPhone.class));
            } else {
                activity.startActivity(new Intent(activity, ActivityLoginByPhone.class));
            }
        }
    }

}
