/*
 * Configures the full-screen portrait authorization page of a PhoneNumberAuthHelper, for one-tap
 * login or, when bind is true, for phone binding. configAuthPage works in a fixed order on the
 * inherited mAuthHelper. It installs a click listener that dispatches on the page's control codes,
 * then clears earlier custom registrations. It adds a switch_msg view that closes the page and
 * hands off to PhoneLoginManager's other-way flow, registers an activity-result hook, and finally
 * builds and applies the AuthUIConfig. The helper, mActivity and mContext are inherited from the
 * base class.
 */
package com.qualevex.msjz.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.mobile.auth.gatewayauth.ActivityResultListener;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.qualevex.msjz.R;
import com.qualevex.msjz.activity.ActivityYinSi;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.PhoneLoginManager;
import com.qualevex.msjz.model.ModelWeb;

import org.json.JSONException;
import org.json.JSONObject;

public class FullPortConfig extends BaseUIConfig {

	/**
	 * Log tag used only by the activity-result callback.
	 */
	private final String TAG = "全屏竖屏样式";

	/**
	 * Text for both the navigation title and the login button. configAuthPage(true) replaces it
	 * and nothing resets it, so later calls on the same instance keep the bind text.
	 */
	private String loginBtnTxt = "一键登录";

	public FullPortConfig(Activity activity, PhoneNumberAuthHelper helper) {
		super(activity, helper);
	}

	@Override
	public void configAuthPage(final boolean bind) {
		if (bind) {
			loginBtnTxt = "一键绑定手机号";
		}
		mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
			@Override
			public void onClick(String code, Context context, String jsonString) {
				// Starts as an empty object so the opt lookups below still work when jsonString is
				// empty or unparsable. In that case optBoolean("isChecked") is false, and the
				// 700002 case shows the toast.
				JSONObject jsonObj = new JSONObject();
				try {
					if (!TextUtils.isEmpty(jsonString)) {
						jsonObj = new JSONObject(jsonString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				switch (code) {
				// 点击授权页默认样式的返回按钮
				case "700000":
					mAuthHelper.quitLoginPage();
					break;
				// 切换其他方式
				case "700001":
					break;
				// 点击登录按钮
				case "700002":
					if (!jsonObj.optBoolean("isChecked")) {
						MethodsUtil.showToast("请勾选同意《服务协议》和《隐私政策》");
					}
					break;
				// 点击check box
				case "700003":
					break;
				// 点击协议
				case "700004":
					// Strips the 《 and 》 marks, so a name such as 《X》 becomes the page title X.
					String name = jsonObj.optString("name").replace("《", "").replace("》", "");
					String url = jsonObj.optString("url");

					//跳转自定义协议页
					ModelWeb web = new ModelWeb();
					web.setTitle(name);
					web.setUrl(url);
					Intent yinsi = new Intent(mActivity,ActivityYinSi.class);
					yinsi.putExtra("web",web);
					mActivity.startActivity(yinsi);
					break;
				// 这两种情况同样关闭授权页
				case "700010":
					mAuthHelper.quitLoginPage();
					break;
				case "700011":
					mAuthHelper.quitLoginPage();
					break;
				}
			}

		});

		// Clearing earlier registrations before adding switch_msg keeps repeated configAuthPage
		// calls from stacking custom views.
		mAuthHelper.removeAuthRegisterXmlConfig();
		mAuthHelper.removeAuthRegisterViewConfig();
		mAuthHelper.removePrivacyAuthRegisterViewConfig();
		mAuthHelper.removePrivacyRegisterXmlConfig();
		mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
				.setView(initSwitchView(350)).setRootViewId(0)
				.setCustomInterface(new CustomInterface() {
					@Override
					public void onClick(Context context) {
						// 清理授权页面
						mAuthHelper.quitLoginPage();
						// 进入其他登录方式页面
						PhoneLoginManager.getInstance().gotoOtherWay();
					}
				}).build());
		mAuthHelper.setActivityResultListener(new ActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				Log.i(TAG, "requestcode=" + requestCode + ";resultcode=" + resultCode + ";data=" + data);
				// Every result is logged, but only this one request and result pair closes the
				// page.
				if (requestCode == 1002 && resultCode == 1) {
					mAuthHelper.quitLoginPage();
				}
			}
		});

		int pageOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// On API 26 only, the page takes its orientation from the activity behind it instead of
		// locking to portrait.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			pageOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
		}
		// The same pageOrientation value feeds both updateScreenSize and setScreenOrientation
		// below, so the two agree.
		updateScreenSize(pageOrientation);
		int titleBarColorResId = R.color.title_bar_bg_color;
		int statusBarColor = MyApp.mInstance.getResources().getColor(titleBarColorResId);

		// setPrivacyState(false) starts the agreement box unchecked, which makes the 700002 toast
		// appear until the user checks it.
		AuthUIConfig.Builder baseUIConfig = new AuthUIConfig.Builder()
				.setPrivacyBefore("我已阅读并同意")
				.setAppPrivacyOne("《服务协议》", "")
				.setAppPrivacyTwo("《隐私政策》","https://m.cdyt.com/pages/Html/yinsi/yinsiMsjz.html")
				.setAppPrivacyColor(ContextCompat.getColor(mContext, R.color.title_bar_bg_color), Color.parseColor("#002E00"))
				.setPrivacyState(false)
				.setPrivacyOneColor(Color.BLUE)
				.setPrivacyTwoColor(Color.BLUE)
				.setPrivacyOperatorColor(Color.BLUE)
				.setPrivacyOperatorIndex(2)
				.setVendorPrivacyPrefix("《")
				.setVendorPrivacySuffix("》")
				.setSwitchAccHidden(true)
				.setLogBtnToastHidden(true)
				.setNavText(loginBtnTxt)
				.setLogBtnText(loginBtnTxt)
				.setNavColor(statusBarColor)
				.setStatusBarColor(statusBarColor)
				.protocolNameUseUnderLine(true)
				.setLightColor(true)
				.setBottomNavColor(Color.WHITE)
				.setScreenOrientation(pageOrientation)
				.setLogBtnBackgroundPath("onekey_login_btn_bg");
		mAuthHelper.setAuthUIConfig(baseUIConfig.create());
	}
}
