/*
 * Shows the signed-in user's profile, read from the user cached on AccountManager, and lets the
 * user refresh it, change sex, bind a phone, apply to cancel the account or log out. updateData
 * fetches the profile with HttpGetMyInfo and repaints through setValuesForViews, which fills the
 * title bar and login method and hands the remaining fields to setInfoValue. A sex change sends
 * HttpUpdateUserInfo and, on success, writes the new value to the cached user and preferences
 * before repainting. Logging out calls HttpUnBindAccount, then clears the cached user and stored
 * account preferences and closes the screen. The updateFlag field carries a pending refresh across
 * the trip to phone login, and onResume consumes it.
 */
package com.qualevex.msjz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpGetMyInfo;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.qualevex.msjz.asynctask.HttpUnBindAccount;
import com.qualevex.msjz.asynctask.HttpUpdateUserInfo;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.manager.PhoneLoginManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.PreferencesUtil;

/**
 * 我的资料
 */
public class ActivityMyUserInfo extends ActivityFrame {

	private Button btnUnbind;
	private Button btnUpdate;
	private Button btnBindPhone;
	private TextView tvWeiBo;
	private TextView tvWeiXin;
	private TextView tvQQ;
	private TextView tvNumber;
	private TextView tvNickName;
	private TextView tvPhoneNum;
	private ModelUserInfo mUserInfo;
	private View llSex;
	private TextView tvSex;
	private TextView tvLoginWay;
	private TextView tvSign;
	private LinearLayout llCancelAccount;
	/**
	 * Set just before leaving for phone login; onResume clears it and triggers one profile refresh
	 * when the user comes back.
	 */
	private boolean updateFlag;

	/**
	 * Request code matched in onActivityResult; a RESULT_OK reply under it refreshes the profile.
	 */
	public static final int CODE_BIND_PHONE = 4660;
	/**
	 * Request code used to start ActivityCancelAccount; a RESULT_OK reply closes this screen.
	 */
	public static final int CODE_APPLY_CANCEL_ACCOUNT = 4661;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_my_user_info);
	}
	
	@Override
	protected void initValues() {

	}
	
	@Override
	protected void initViews() {

		llCancelAccount = (LinearLayout)findViewById(R.id.llCancelAccount);

		tvLoginWay = (TextView)findViewById(R.id.tvLoginWay);
		tvSign = (TextView)findViewById(R.id.tvSign);
		tvNickName = (TextView)findViewById(R.id.tvNickName);
		tvNumber = (TextView)findViewById(R.id.tvNumber);
		tvQQ = (TextView)findViewById(R.id.tvQQ);
		tvWeiXin = (TextView)findViewById(R.id.tvWeiXin);
		tvWeiBo = (TextView)findViewById(R.id.tvWeiBo);
		btnUnbind = (Button) findViewById(R.id.btnUnbind);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnBindPhone = (Button) findViewById(R.id.btnBindPhone);

		llSex = findViewById(R.id.llSex);
		tvSex = (TextView)findViewById(R.id.tvSex);

		tvPhoneNum = (TextView)findViewById(R.id.tvPhoneNum);
	}
	
	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("我的资料");

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("编辑资料");

		// Requires a signed-in user: info and its QQ, WeChat and Weibo id strings are dereferenced
		// without null checks.
		ModelUserInfo info = AccountManager.getInstance().getUserInfo();
		tvNickName.setText(""+info.getNickName());
		tvNumber.setText(info.getMsNumber());
		if (info.getSign() != null && info.getSign().length() != 0) {
			tvSign.setText(""+info.getSign());
		} else {
			tvSign.setText("");
		}
		// The login method is picked in a fixed order: QQ, then WeChat, then Weibo. For example, a
		// user with both a QQ id and a WeChat id is shown as QQ登录; with all three ids empty the
		// label is blank.
		if (info.getQqId().length() > 0) {
			tvLoginWay.setText("QQ登录");
		}else if (info.getWeiXinId().length() > 0) {
			tvLoginWay.setText("微信登录");
		}else if (info.getSinaId().length() > 0) {
			tvLoginWay.setText("微博登录");
		}else {
			tvLoginWay.setText("");
		}
		// Sex 0 is shown as male, and any other value as female; this matches the 0/1 codes sent
		// by showChangeSexDialog.
		if (info.getSex() == 0) {
			tvSex.setText("男");
		} else {
			tvSex.setText("女");
		}
		// Also fills the linked account names and phone number, and toggles the bind-phone button
		// against the bound-status label.
		setInfoValue(info);
	}

	@Override
	protected void setListeners() {
		btnUnbind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the confirm button starts the logout request; the cancel button has no
				// listener and just closes the dialog.
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "您确定要退出登录吗?", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						startUnbindRequest();
					}
				}, "取消", null, true);
			}
		});
		btnUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				updateData();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		llSex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChangeSexDialog();
			}
		});
		llCancelAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivityFrame, ActivityCancelAccount.class);
				startActivityForResult(intent,CODE_APPLY_CANCEL_ACCOUNT);
			}
		});
		btnBindPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before jumping away so that onResume refreshes the profile once the
				// phone-login screen returns.
				updateFlag = true;
				PhoneLoginManager.getInstance().jumpToPhoneLogin(true, mActivityFrame);
			}
		});
	}
	
	@Override
	protected void setAdapters() {

	}
	
	@Override
	protected void initOver() {
		
		// Fetches a fresh profile from the server each time the screen is set up, replacing what
		// the cached user showed at first.
		updateData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (updateFlag) {
			// Cleared before the click so that each return from phone login causes exactly one
			// refresh. performClick runs btnUpdate's listener, which calls updateData.
			updateFlag = false;
			btnUpdate.performClick();
		}
	}

	private void updateData() {
		// Every callback below dismisses this dialog, so it closes whether the request succeeds,
		// fails or throws.
		showProgressDialog("正在刷新资料...", null);
		// HttpGetMyInfo stores the server's user on AccountManager before calling back.
		HttpGetMyInfo.runTask(AccountManager.getInstance().getUserInfo().getOpenId(), new OnHttpRequestListener<ModelUserInfo>() {

			@Override
			public void responseSuccess(ModelUserInfo value, HttpRequestBaseTask<ModelUserInfo> task) {
				// Only this two-argument success callback repaints. The isFinishing check skips
				// view updates on a screen that is closing. The repaint reads from AccountManager,
				// not from value.
				dismissProgressDialog();
				if (!isFinishing()) {
					setValuesForViews();
				}
			}

			@Override
			public void responseSuccess(ModelUserInfo value) {
			}

			@Override
			public void responseFailed(ModelHttpFailed value, Object extra) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object extra) {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Fills the profile fields from info, then shows either the bind-phone button or the
	 * bound-status label depending on whether a phone number is present.
	 */
	private void setInfoValue(ModelUserInfo info) {
		tvNickName.setText(info.getNickName());
		if (info.getSign() != null && info.getSign().length() != 0) {
			tvSign.setText(""+info.getSign());
		} else {
			tvSign.setText("");
		}

		tvQQ.setText(info.getQq());
		tvWeiXin.setText(info.getWeixin());
		tvWeiBo.setText(info.getWeibo());

		tvPhoneNum.setText(info.getPhoneNum());

		tvNumber.setText(info.getMsNumber());

		// A null or empty phone number counts as unbound. For example, with phone "" the bind
		// button is visible and tvBindStatus is hidden.
		if (info.getPhoneNum() != null && info.getPhoneNum().length() > 0) {
			btnBindPhone.setVisibility(View.GONE);
			findViewById(R.id.tvBindStatus).setVisibility(View.VISIBLE);
		}else {
			btnBindPhone.setVisibility(View.VISIBLE);
			findViewById(R.id.tvBindStatus).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// a successful result for request code 273 is ignored
		if (RESULT_OK == resultCode && requestCode == 273) {
			return;
		}

		if (requestCode == CODE_BIND_PHONE && RESULT_OK == resultCode) {

			// Reuses the refresh button's listener so a newly bound phone number is fetched and
			// shown.
			btnUpdate.performClick();

		} else if (requestCode == CODE_APPLY_CANCEL_ACCOUNT && resultCode == RESULT_OK) {
			// After an accepted cancellation request, this screen closes rather than showing a
			// profile that is being cancelled.
			finish();
		}
	}

	public void showChangeSexDialog() {
		// The left button sends sex 0 (male) and the right button sends 1 (female).
		DialogUtil.showTwoButtonDialog(mActivityFrame, "修改性别", "请选择您的性别", "男", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startChangeSexRequest(0);
			}
		}, "女", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startChangeSexRequest(1);
			}
		}, true);
	}

	/**
	 * position is the sex to set: 0 male, 1 female.
	 */
	private void startChangeSexRequest(final int position) {
		showProgressDialog("正在发送请求...", null);
		// The openId of the cached signed-in user identifies whose profile the server updates.
		changeSex(position, AccountManager.getInstance().getUserInfo().getOpenId());
	}

	private void changeSex(final int position, String openId) {
		// Only the sex is changed on the server; the nickname goes along because HttpUpdateUserInfo
		// stores it as the cached nickname.
		ModelUserInfo userInfo = new ModelUserInfo();
		userInfo.setOpenId(openId);
		userInfo.setSex(position);
		userInfo.setNickName(AccountManager.getInstance().getUserInfo().getNickName());
		HttpUpdateUserInfo.runTask(userInfo, new OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String value) {
				dismissProgressDialog();
				if (isFinishing()) {
					return;
				}
				// Local state changes only after the server accepts the change. The cached user
				// and the "sex" preference get the same value, so setValuesForViews, which reads
				// the cached user, shows it at once.
				AccountManager.getInstance().getUserInfo().setSex(position);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", position);
				setValuesForViews();
			}

			@Override
			public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed value, Object extra) {
				dismissProgressDialog();
				if (value != null && !isFinishing()) {
					// Shows the server's failure text from value; a null value just closes the
					// progress dialog.
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+value.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object extra) {
				dismissProgressDialog();
				if (e != null && !isFinishing()) {
					// An exception is reported by its class name after the 修改失败 prefix.
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "修改失败," + e.getClass(), "知道了", null, true);
				}
			}
		});
	}

	private void startUnbindRequest() {
		showProgressDialog("正在发送请求...", null);
		// Failure and exception callbacks show a message and keep the user signed in; only the
		// two-argument success callback logs out.
		HttpUnBindAccount.runTask(new OnHttpRequestListener<String>() {

			@Override
			public void responseFailed(ModelHttpFailed value, Object extra) {

				dismissProgressDialog();

				if (isFinishing()) {

					return;
				}

				String ok = "知道了";
				if (value != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+value.getValue(), ok, null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object extra) {

				dismissProgressDialog();

				if (isFinishing()) {

					return;
				}

				String ok = "知道了";
				if (e != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+e.getMessage(), ok, null, true);
				}
			}

			@Override
			public void responseSuccess(String value) {

			}

			@Override
			public void responseSuccess(String value, HttpRequestBaseTask<String> task) {

				if (isFinishing()) {

					return;
				}

				// Drops the cached user, then resets every stored account key to an empty string,
				// 0 or null, so later launches find no saved login.
				AccountManager.getInstance().setUserInfo(null);

				PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("nBPhone", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("headUrl", null);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("signature", null);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");

				dismissProgressDialog();

				if (isFinishing()) {

					return;
				}

				// Closes the profile screen once the local account data has been cleared.
				finish();
			}
		});
	}
}
