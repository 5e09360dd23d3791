/*
 * Keeps the logged-in account as a lazily created singleton. On construction it rebuilds a
 * ModelUserInfo from stored preferences when an "openId" is saved, and otherwise leaves it null.
 * Two third-party login paths end in the same trueLogin server call. The WeChat path sends an auth
 * request; weiXinAuthResult then trades the returned code for a token and fetches the profile. The
 * QQ path logs in through the Tencent SDK, and BaseUiListener fetches the profile. The entry
 * methods set the shared activityFrame, which the callbacks use to show and close the progress
 * dialog, and registered OnBindListeners are told after a successful server login.
 */
package com.qualevex.msjz.manager;

import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.qualevex.msjz.R;
import com.qualevex.msjz.activity.ActivityFrame;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpGetWeiXinToken;
import com.qualevex.msjz.asynctask.HttpGetWeiXinUserInfo;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.HttpThirdLogin;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录账户管理
 */
public class AccountManager {

	private static AccountManager mInstance;
	/**
	 * Null when no login is stored; setUserInfo refuses a non-null user whose openId is empty.
	 */
	private ModelUserInfo mUserInfo;
	/**
	 * Callers add and remove listeners on this live list through getBindListeners; trueLogin
	 * notifies them in list order.
	 */
	private List<OnBindListener> mBindListeners;
	private Handler mHandler;

	private Tencent mTencent;
	private BaseUiListener qqLoginListener;
	/**
	 * Activity from the latest login or weiXinOauth call, read by the async callbacks for progress
	 * and error dialogs; null until one of those runs.
	 */
	private ActivityFrame activityFrame;

	final String descript = "Android";

	private AccountManager() {
		mHandler = new Handler();
		mBindListeners = new ArrayList<AccountManager.OnBindListener>();
		loadMyUserInfo();
	}

	/**
	 * The first call runs the constructor, which reads preferences through MyApp.mInstance, so the
	 * application object must exist by then.
	 */
	public static AccountManager getInstance() {
		if (mInstance == null) {
			synchronized (AccountManager.class) {
				mInstance = new AccountManager();
			}
		}
		return mInstance;
	}

	/** 提示登录 */
	public static void promptLogin(final ActivityFrame activity) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_prompt_login, null);
		// Width is screen width minus 40dp; for example, a 1080px screen at density 3 gives 1080 -
		// 120 = 960px.
		dialog.addContentView(view, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		TextView tvWeiXin = (TextView) view.findViewById(R.id.tvWeiXin);
		tvWeiXin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The prompt is closed before WeChat authorization starts, so it isn't left behind
				// the login screen.
				dialog.dismiss();
				AccountManager.getInstance().weiXinOauth(activity);
			}
		});
		dialog.show();
	}

	/** qq登录 */
	public void login(ActivityFrame activityFrame) {
		this.activityFrame = activityFrame;
		// Java evaluates the receiver getTencent() before the arguments, so qqLoginListener has
		// been created by the time it is passed here.
		getTencent().login(activityFrame, "all", qqLoginListener, true);
		MethodsUtil.showToast("正在跳转到QQ第三方登录,请稍候...");
	}

	public ModelUserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(ModelUserInfo userInfo) {
		// Passing null clears the user, but a non-null user with an empty openId is ignored and
		// the previous user is kept.
		if (userInfo != null && userInfo.getOpenId().length() == 0) {
			return;
		}
		mUserInfo = userInfo;
	}

	/** 从本地内存中获取用户信息 */
	private void loadMyUserInfo() {
		String openId = PreferencesUtil.getInstance(MyApp.mInstance).getString("openId", "");
		// openId marks a stored login: without it no other key is read and mUserInfo stays null.
		if (openId.length() == 0) {
			return;
		}
		String qqId = PreferencesUtil.getInstance(MyApp.mInstance).getString("qqId", "");
		String weiXinId = PreferencesUtil.getInstance(MyApp.mInstance).getString("weiXinId", "");
		String sinaId = PreferencesUtil.getInstance(MyApp.mInstance).getString("sinaId", "");
		mUserInfo = new ModelUserInfo();
		mUserInfo.setQqId(qqId);
		mUserInfo.setWeiXinId(weiXinId);
		mUserInfo.setSinaId(sinaId);
		String nickName = PreferencesUtil.getInstance(MyApp.mInstance).getString("nickName", "");
		mUserInfo.setNickName(nickName);
		int sex = PreferencesUtil.getInstance(MyApp.mInstance).getInt("sex");
		mUserInfo.setSex(sex);
		int userId = PreferencesUtil.getInstance(MyApp.mInstance).getInt("userId", 0);
		mUserInfo.setUserId(userId);
		int reportRight = PreferencesUtil.getInstance(MyApp.mInstance).getInt("reportRight", 0);
		mUserInfo.setReportRight(reportRight);
		mUserInfo.setOpenId(openId);
		int nbPhone = PreferencesUtil.getInstance(MyApp.mInstance).getInt("nBPhone");
		mUserInfo.setNBPhone(nbPhone);
	}

	public BaseUiListener getQQLoginListener() {
		return qqLoginListener;
	}

	public List<OnBindListener> getBindListeners() {
		return mBindListeners;
	}

	/** 关闭等待框 */
	private void dismissProgressDialog() {
		// Null before any login starts; exceptions are caught so that a callback arriving after
		// the activity is gone doesn't throw.
		if (activityFrame != null) {
			try {
				activityFrame.dismissProgressDialog();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/** 微信登录,请求用户授权 */
	public void weiXinOauth(ActivityFrame activityFrame) {
		this.activityFrame = activityFrame;
		SendAuth.Req req = new SendAuth.Req();
		// The snsapi_userinfo scope asks WeChat for profile access, which the later user-info
		// request needs.
		req.scope = "snsapi_userinfo";
		req.state = "pzvoice";
		GlobalManager.getInstance().getWxapi().sendReq(req);
		MethodsUtil.showToast("正在跳转到微信第三方登录,请稍候...");
	}

	/** 微信登录授权成功后获取的code */
	public void weiXinAuthResult(SendAuth.Resp response) {
		String code = response.code;
		// The progress dialog is shown only while the activity is still alive.
		if (activityFrame != null && !activityFrame.isFinishing()) {
			activityFrame.showProgressDialog("正在登录,请稍候...", true, null);
		}
		// 获取access_token和openid
		HttpGetWeiXinToken.runTask(code, new HttpRequestBaseTask.OnHttpRequestListener<JSONObject>() {

			@Override
			public void responseSuccess(JSONObject jsonResult, HttpRequestBaseTask<JSONObject> task) {
				try {
					// Both keys are required: a missing one throws JSONException, handled below
					// with a toast and the dialog closed.
					String accessToken = jsonResult.getString("access_token");
					String openId = jsonResult.getString("openid");
					// 获取用户信息
					HttpGetWeiXinUserInfo.runTask(accessToken, openId, new HttpRequestBaseTask.OnHttpRequestListener<JSONObject>() {

						@Override
						public void responseSuccess(JSONObject jsonResult, HttpRequestBaseTask<JSONObject> task) {
							try {
								String nickName = jsonResult.getString("nickname");
								String unionId = jsonResult.getString("unionid");
								String sexStr = jsonResult.getString("sex");
								String pic = jsonResult.getString("headimgurl");
								String sex = "女";
								// Only "1" maps to male; any other value, such as "2" or "0", maps
								// to female.
								if (sexStr != null && sexStr.equals("1")) {
									sex = "男";
								}
								// WeChat identifies the user by unionId, so openId and sinaId are
								// passed as null.
								trueLogin(unionId, null, null, nickName, sex, pic);
							} catch (Exception ex) {
								ex.printStackTrace();
								MethodsUtil.showToast("登录失败 " + ex.getMessage());
								dismissProgressDialog();
							}
						}

						@Override
						public void responseSuccess(JSONObject jsonResult) {

						}

						@Override
						public void responseFailed(ModelHttpFailed modelHttpFailed, Object tag) {

						}

						@Override
						public void responseException(Exception e, Object tag) {
							MethodsUtil.showToast("登录失败 " + e.getMessage());
							dismissProgressDialog();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					MethodsUtil.showToast("登录失败 " + ex.getMessage());
					dismissProgressDialog();
				}
			}

			@Override
			public void responseSuccess(JSONObject jsonResult) {

			}

			@Override
			public void responseFailed(ModelHttpFailed modelHttpFailed, Object tag) {

			}

			@Override
			public void responseException(Exception e, Object tag) {
				MethodsUtil.showToast("登录失败 " + e.getMessage());
				dismissProgressDialog();
			}
		});
	}

	/**
	 * The Tencent instance and qqLoginListener are created together, so getQQLoginListener returns
	 * null until this has run once.
	 */
	public Tencent getTencent() {
		if (mTencent == null) {
			qqLoginListener = new BaseUiListener();
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApp.mInstance);
		}
		return mTencent;
	}

	/**
	 * Handles the QQ login result: it checks the response, installs the token on the Tencent
	 * instance and then fetches the QQ profile before logging in to the server.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// A null response and an empty JSON object are both reported as an authorization
			// failure.
			if (response == null) {
				MethodsUtil.showToast("授权失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse != null && jsonResponse.length() == 0) {
				MethodsUtil.showToast("授权失败");
				return;
			}
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {
			String accessToken;
			String expiresIn;
			String openIdTemp;
			try {
				// All three keys must be present; if any is missing, the method returns before the
				// progress dialog is shown.
				accessToken = values.getString("access_token");
				expiresIn = values.getString("expires_in");
				openIdTemp = values.getString("openid");
			} catch (JSONException e) {
				e.printStackTrace();
				MethodsUtil.showToast("登录失败");
				return;
			}
			if (activityFrame != null && !activityFrame.isFinishing()) {
				activityFrame.showProgressDialog("正在登录,请稍候...", true, null);
			}
			// The token and openid must be set before UserInfo is built from getQQToken(), so that
			// the profile request is authorized.
			getTencent().setAccessToken(accessToken, expiresIn);
			getTencent().setOpenId(openIdTemp);
			UserInfo qqUser = new UserInfo(MyApp.mInstance, getTencent().getQQToken());
			final String openId = openIdTemp;
			qqUser.getUserInfo(new IUiListener() {

				@SuppressWarnings("unused")
				@Override
				public void onError(UiError uiError) {
					if (uiError != null) {
						// An error message containing "No peer" gets a dialog asking the user to
						// correct the device clock; any other message is shown in a toast.
						if (uiError.errorMessage != null && uiError.errorMessage.contains("No peer")) {
							try {
								DialogUtil.showOneButtonDialog(activityFrame, "提示", "登录失败,请将手机时间设置成正确的北京时间后再试!", "知道了", null, true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							MethodsUtil.showToast("登录失败 " + uiError.errorMessage);
						}
					} else {
						MethodsUtil.showToast("登录失败");
					}
					dismissProgressDialog();
				}

				@Override
				public void onComplete(Object result) {
					// Each profile field is read on its own, so a missing field becomes an empty
					// string instead of aborting the login.
					if (result != null && result instanceof JSONObject) {
						JSONObject jsonResult = (JSONObject) result;
						String nickName = "";
						try {
							nickName = jsonResult.getString("nickname");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						String sex = "";
						try {
							sex = jsonResult.getString("gender");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						String pic = "";
						try {
							pic = jsonResult.getString("figureurl_qq_2");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// QQ identifies the user by openId, so unionId and sinaId are null.
						trueLogin(null, openId, null, nickName, sex, pic);
					} else {
						MethodsUtil.showToast("登录失败");
						dismissProgressDialog();
					}
				}

				@Override
				public void onCancel() {
					dismissProgressDialog();
				}

				@Override
				public void onWarning(int code) {

				}
			});
		}

		@Override
		public void onError(UiError e) {
			// No progress dialog is opened on this path before doComplete, so none is dismissed
			// here.
			if (e != null) {
				if (e.errorMessage != null && e.errorMessage.contains("No peer")) {
					try {
						DialogUtil.showOneButtonDialog(activityFrame, "提示", "登录失败,请将手机时间设置成正确的北京时间后再试!", "知道了", null, true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					MethodsUtil.showToast("登录失败 " + e.errorMessage);
				}
			} else {
				MethodsUtil.showToast("登录失败");
			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWarning(int code) {

		}
	}

	public interface OnBindListener {
		void bindSuccess();
	}

	/** 用第三方账号登录服务器：成功后保存用户，关闭等待框并通知绑定监听 */
	private void trueLogin(String unionId, String openId, String sinaId, String nickName, String sex, String pic) {
		// On success the dialog closes first, then each bind listener is notified; a failure or an
		// exception only closes the dialog.
		HttpThirdLogin.runTask(unionId, openId, sinaId, nickName, sex, pic, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {

			@Override
			public void responseSuccess(ModelUserInfo userInfo, HttpRequestBaseTask<ModelUserInfo> task) {
				dismissProgressDialog();
				for (OnBindListener listener : mBindListeners) {
					listener.bindSuccess();
				}
			}

			@Override
			public void responseSuccess(ModelUserInfo userInfo) {

			}

			@Override
			public void responseFailed(ModelHttpFailed modelHttpFailed, Object tag) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object tag) {
				dismissProgressDialog();
			}
		});
	}
}
