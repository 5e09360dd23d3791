/*
 * Shows the launch screen, and on a launch without stored consent holds the user at a
 * non-cancelable privacy-consent dialog before entering the app. onCreate finishes at once when
 * the activity is not the task root. Otherwise it runs the template steps and reaches initOver,
 * which either shows the consent dialog or calls checkAndRequestPermission. Agreeing in either
 * dialog stores consent in preferences, sets clickAgreePrivacy and follows the same path, while
 * declining the second dialog kills the process. enterApp prepares storage directories, touches
 * the global and online-config managers and schedules delayed jumps; the first jump to run opens
 * ActivityMainTab and finishes this screen.
 */
package com.qualevex.msjz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.qualevex.msjz.manager.GlobalManager;
import com.qualevex.msjz.manager.OnlineConfigManager;
import com.qualevex.msjz.model.ModelWeb;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.FileUtil;
import com.qualevex.msjz.util.GdtUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.NotchUtil;
import com.qualevex.msjz.util.PreferencesUtil;

import java.io.File;
import java.io.IOException;

public class ActivityLoading extends ActivityFragmentFrame {
	/**
	 * Set to false in onPause; checkJump reads it, so its first call only arms the flag and a
	 * later call performs the jump.
	 */
	public boolean canJump;
	/**
	 * Becomes true once onStop has run; nothing in this class resets it.
	 */
	private boolean mOnStop;

	/**
	 * True only after the user tapped agree in one of the consent dialogs during this launch;
	 * enterApp runs MyApp's post-consent initialization only when it is set.
	 */
	private boolean clickAgreePrivacy;

	@Override
	@SuppressLint("MissingSuperCall")
	public void onCreate(Bundle savedInstanceState) {
		// Calls the base class's superCreate instead of super.onCreate, which is why the
		// MissingSuperCall lint check is suppressed; the template steps below are then called here
		// one by one in a fixed order.
		super.superCreate(savedInstanceState);

		if (!isTaskRoot()) {//防止重复点击图标后，在此启动多个SplashActivity
			finish();
			return;
		}
		// mActivityFrame is the Context used for dialogs, intents and preferences throughout this
		// class, so it must be set before any of them run.
		mActivityFrame = this;
		setMyContentView();
		BusinessUtil.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
		initValues();
		// Full-screen cutout layout and immersive system UI are applied only once consent exists;
		// before that the consent dialog shows over the normal white status bar.
		if (BusinessUtil.isAgreePrivacy()) {
			NotchUtil.setFullScreenWindowLayoutInDisplayCutout(getWindow());
			MethodsUtil.setSystemUiVisibility(this, true);
		}
		btnBack = (Button) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (TextView) findViewById(R.id.btnRight);
		initViews();
		setValuesForViews();
		setListeners();
		setAdapters();
		initOver();
	}

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_loading);
	}

	@Override
	protected void initValues() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setValuesForViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void initOver() {
		// Without stored consent nothing else proceeds until one of the dialog buttons is tapped.
		if (!BusinessUtil.isAgreePrivacy()) {
			showPrivacyDialog();
		} else {
			checkAndRequestPermission();
		}
	}

	/**
	 * Left empty so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		//首页不需要该操作
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-applies the system UI visibility each time focus changes, for example when a dialog
		// or the notification shade gives focus back, but only once consent exists.
		if (BusinessUtil.isAgreePrivacy()) {
			MethodsUtil.setSystemUiVisibility(this, hasFocus);
		}
	}

	/**
	 * Goes straight to enterApp; the stored-consent path and both agree buttons all come through
	 * here.
	 */
	private void checkAndRequestPermission() {
		enterApp();
	}

	private void enterApp() {
		MethodsUtil.createDir(ConstantsUtil.LOG_DIR);
		MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);
		MethodsUtil.createDir(ConstantsUtil.DOWNLOAD_BOOK_DIR);
		MethodsUtil.createDir(ConstantsUtil.CACHE_BOOK_DIR);
		MethodsUtil.createDir(ConstantsUtil.APK_DIR);

		// A .nomedia file tells the Android media scanner to skip the directory, so cached images
		// stay out of gallery apps; createNewFile leaves an existing file alone and returns false,
		// and an IOException is only printed.
		File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (clickAgreePrivacy) {//点击过同意则初始化东西
			MyApp.mInstance.initAfterAgree();
		}

		// Obtains the singleton before the online config update and before addKp reads isAppAudit
		// and isExpired from it.
		GlobalManager.getInstance();
		OnlineConfigManager.getInstance().updateOnlineConfig();
		loadData();
	}

	public void loadData() {
		// addKp runs on a later pass of the main thread's message queue through mHandler, not
		// inside the current call.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				addKp();
			}
		});
	}

	/**
	 * jump() is called first and without any condition. Each branch below queues another delayed
	 * doJump; only the first one to run starts ActivityMainTab (see doJump).
	 */
	private void addKp() {
		jump();
		//是否需要跳过开屏检测
		if (GdtUtil.isPardon()) {
			// Example: with isPardon true, two runnables are pending with the same 500 ms delay;
			// the first starts ActivityMainTab and the second returns early in doJump.
			jump();
			return;
		}

		//是否是审核状态
		if (GlobalManager.getInstance().isAppAudit()) {
			jump();
			return;
		}

		//是否达到广告展示时间
		if (!GlobalManager.getInstance().isExpired()) {
			// When none of the three checks returns early and the time has expired, only the first
			// unconditional jump is queued.
			jump();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mOnStop = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing disarms checkJump, so after returning it needs one call to re-arm before a call
		// that jumps.
		canJump = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Example: call, call jumps on the second call; call, onPause, call does not jump, because
	 * onPause reset the flag and the third call only re-armed it.
	 */
	private void checkJump() {
		if (canJump) {
			doJump();
		} else {
			canJump = true;
		}
	}

	private void jump() {
		// Each call posts its own runnable with a 500 ms delay, so several can be pending at the
		// same time.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doJump();
			}
		}, 500);
	}

	private void doJump() {
		// finish() below marks the activity as finishing, so any later pending doJump returns here
		// instead of starting ActivityMainTab a second time.
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(mActivityFrame, ActivityMainTab.class));
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1024 re-enters the app whatever grantResults hold; other codes do nothing
		// beyond the base call.
		if (requestCode == 1024) {
			enterApp();
		}
	}

	private void showPrivacyDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_privacy, null);
		// Width is the screen width minus 60 times getScreenDensity(); with 1080 and 3.0 that is
		// 1080 - 180 = 900.
		int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 60);
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Neither an outside touch nor the back key closes it, so one of the two buttons must be
		// tapped.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

		// The asset holds HTML; its links become clickable ranges handled by MyURLSpan.
		String text = FileUtil.readAssetFile(MyApp.mInstance, "privacyPolicys.txt");
		Spannable spannable = (Spannable) Html.fromHtml(text);
		// Link positions are read from the original spannable because clearSpans below removes
		// them from the copy, while the text and its offsets stay the same.
		URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		SpannableStringBuilder ssb = new SpannableStringBuilder(spannable);

		// Removes every span copied from the HTML. Only the URL ranges collected from the original
		// spannable are then re-added as MyURLSpan.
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
				// Agree dismisses the dialog, stores privacyPrompt = 1 and sets clickAgreePrivacy
				// so that enterApp runs MyApp's post-consent initialization on this launch.
				dialog.dismiss();
				PreferencesUtil.getInstance(mActivityFrame).putInt("privacyPrompt", 1);
				clickAgreePrivacy = true;

				checkAndRequestPermission();
			}
		});
		view.findViewById(R.id.buttonTwo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Declining does not exit here; it opens a second consent dialog, where declining
				// ends the process.
				showPrivacyDialogTry();
			}
		});

		dialog.show();
	}

	/**
	 * Same size, cancel rules and link handling as showPrivacyDialog with different asset text;
	 * its agree button follows the same path as the first dialog.
	 */
	private void showPrivacyDialogTry() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_privacy_try, null);
		int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 60);
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

		String text = FileUtil.readAssetFile(MyApp.mInstance, "privacyPolicysTry.txt");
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
				PreferencesUtil.getInstance(mActivityFrame).putInt("privacyPrompt", 1);
				clickAgreePrivacy = true;

				checkAndRequestPermission();
			}
		});
		view.findViewById(R.id.buttonTwo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());//试用按钮直接结束应用
			}
		});

		dialog.show();
	}


	/**
	 * Replaces the default URLSpan behavior of opening the link itself: links draw in a fixed blue
	 * without underline, and a tap opens ActivityYinSi only for URLs starting with xieyi or yinsi;
	 * any other URL does nothing.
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
				// The xieyi page gets only a title; no URL is set on its ModelWeb.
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
