/*
 * Offers two ways to log in: a quick-login button that hands off to PhoneLoginManager and closes
 * this screen, and a button naming the last-used phone number that starts an HttpLogin request.
 * The privacy prompt under them doubles as a checkbox whose state lives in its view tag, "0" or
 * "1". The last-number login goes ahead only when the tag is "1"; otherwise a cancelable consent
 * dialog ticks the box and logs in when the user agrees. mHttpLogin holds the current request, so
 * callbacks from a cancelled request are ignored.
 */
package com.qualevex.msjz.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpLogin;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.manager.PhoneLoginManager;
import com.qualevex.msjz.model.ModelUserInfo;
import com.qualevex.msjz.model.ModelWeb;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.FileUtil;
import com.qualevex.msjz.util.MethodsUtil;

public class ActivityLogin extends ActivityFrame {
	/**
	 * Also acts as the consent checkbox: its tag is "1" when ticked and "0" otherwise, and its
	 * left drawable mirrors that state.
	 */
	private TextView tvYinSi;
	private Button btnLastLogin;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initValues() {

	}

	@Override
	protected void initViews() {
		tvYinSi = (TextView) findViewById(R.id.tvYinSi);
		btnLastLogin = (Button) findViewById(R.id.btnLastLogin);
	}

	@Override
	protected void setValuesForViews() {
		btnLastLogin.setText("手机号" + BusinessUtil.getLastLoginPhone() + "快速登录");
	}

	@Override
	protected void setListeners() {
		findViewById(R.id.btnQuickLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen right after handing off to PhoneLoginManager, so leaving the
				// phone-login flow does not return here.
				PhoneLoginManager.getInstance().jumpToPhoneLogin(false, mActivityFrame);
				finish();
			}
		});
		btnLastLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires initYinSiPrompt to have set the tag first, since equals is called on
				// the tag directly.
				if (tvYinSi.getTag().equals("1")) {
					doLogin();
				} else {
					showPrivacyDialog();
				}
			}
		});
	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void initOver() {
		// Sets the tag to "0" that the last-number button reads, so it must run before that button
		// can be tapped.
		initYinSiPrompt();

		PhoneLoginManager.getInstance();
	}

	private void doLogin() {
		// Cancelling the progress dialog clears mHttpLogin, so every later callback of the running
		// request fails the check against mHttpLogin and does nothing.
		showProgressDialog("正在登录...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpLogin = null;
			}
		});

		mHttpLogin = HttpLogin.runTask(new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
			@Override
			public void responseSuccess(ModelUserInfo info, HttpRequestBaseTask<ModelUserInfo> task) {
				// Ignores results from a request that was cancelled or replaced; on success the
				// screen just closes.
				if (isFinishing() || task != mHttpLogin) {
					return;
				}

				dismissProgressDialog();
				finish();
			}

			// This overload has an empty body; success is handled by the two-argument overload
			// above.
			@Override
			public void responseSuccess(ModelUserInfo info) {

			}

			@Override
			public void responseFailed(ModelHttpFailed failedInfo, Object inputData) {
				// The failure and exception callbacks compare inputData, not a task argument, with
				// mHttpLogin.
				if (isFinishing() || inputData != mHttpLogin) {
					return;
				}

				dismissProgressDialog();
				// A null or empty message closes the progress dialog without telling the user
				// anything.
				if (failedInfo != null && failedInfo.getValue() != null && failedInfo.getValue().length() > 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failedInfo.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object inputData) {
				if (isFinishing() || inputData != mHttpLogin) {
					return;
				}

				dismissProgressDialog();
				if (e != null) {
					// The text names the exception class; for an IOException it reads 登录失败,class
					// java.io.IOException.
					String value = "登录失败," + e.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", value, "知道了", null, true);
				}
			}
		});
	}

	/**
	 * Current login request; null before the first login and after the progress dialog is
	 * cancelled.
	 */
	private HttpLogin mHttpLogin;

	private void initYinSiPrompt() {
		// Same link handling as the consent dialogs: HTML from an asset, with its URL ranges
		// rewrapped as MyURLSpan.
		String text = FileUtil.readAssetFile(MyApp.mInstance, "privacyPolicysLogin.txt");
		Spannable spannable = (Spannable) Html.fromHtml(text);
		URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);

		ssb.clearSpans();
		for (URLSpan one : urlSpans) {
			MyURLSpan myUrlSpan = new MyURLSpan(one.getURL());
			int start = spannable.getSpanStart(one);
			int end = spannable.getSpanEnd(one);

			ssb.setSpan(myUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tvYinSi.setText(ssb);
		//必须要加这句代码才是生效
		tvYinSi.setMovementMethod(LinkMovementMethod.getInstance());
		tvYinSi.setTag("0");
		// Each tap toggles the tag between "0" and "1" and swaps the checkbox drawable to match; a
		// null tag counts as unticked.
		tvYinSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tvYinSi.getTag() == null || tvYinSi.getTag().equals("0")) {
					tvYinSi.setTag("1");
					tvYinSi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				} else {
					tvYinSi.setTag("0");
					tvYinSi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
			}
		});
	}

	private void showPrivacyDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_privacy_login, null);
		// Narrower than the launch dialogs: screen width minus 100 times getScreenDensity(),
		// giving 1080 - 300 = 780 at 3.0.
		int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 100);
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Unlike the launch consent dialogs, this one closes on the back key or an outside touch
		// and leaves the box unticked.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

		String text = FileUtil.readAssetFile(MyApp.mInstance, "privacyPolicysLogin1.txt");
		Spannable spannable = (Spannable) Html.fromHtml(text);
		URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);

		ssb.clearSpans();
		for (URLSpan one : urlSpans) {
			MyURLSpan myUrlSpan = new MyURLSpan(one.getURL());
			int start = spannable.getSpanStart(one);
			int end = spannable.getSpanEnd(one);

			ssb.setSpan(myUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tvMessage.setText(ssb);
		//必须要加这句代码才是生效
		tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

		view.findViewById(R.id.buttonOne).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Agreeing ticks the checkbox just as a tap on it would, so a later tap on the
				// last-number button logs in without asking again.
				tvYinSi.setTag("1");
				tvYinSi.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				doLogin();
			}
		});
		view.findViewById(R.id.buttonTwo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Same behavior as the launch screen's span: fixed blue, no underline, and only xieyi or yinsi
	 * URLs open ActivityYinSi.
	 */
	private class MyURLSpan extends URLSpan {

		public MyURLSpan(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#22acec"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			String url = getURL();
			if (url.startsWith("xieyi")) {
				ModelWeb web = new ModelWeb();
				web.setTitle("服务协议");
				Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
				intent.putExtra("web", web);
				startActivity(intent);
			} else if (url.startsWith("yinsi")) {
				ModelWeb web = new ModelWeb();
				web.setTitle("隐私政策");
				web.setUrl(ConstantsUtil.URL_BASE + "/pages/privacy.html");
				Intent intent = new Intent(mActivityFrame, ActivityYinSi.class);
				intent.putExtra("web", web);
				startActivity(intent);
			}
		}
	}
}
