/*
 * Shows the personal-center tab: the signed-in user's nickname and signature, or a not-logged-in
 * placeholder, plus rows for sharing, store rating, about, report and user info. It registers
 * itself with AccountManager as a bind listener so a successful bind refreshes the labels, and it
 * unregisters in onDestroy. Each resume also refreshes the labels and sets the host tab activity's
 * status bar color.
 */
package com.qualevex.msjz.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.manager.AccountManager;
import com.qualevex.msjz.util.BusinessUtil;

public class ActivityMore extends ActivityFrame implements AccountManager.OnBindListener {

	private View		llShare, llGoodComment, llAbout;
	private TextView	tvNickName, tvSign;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_more);
	}

	@Override
	protected void initViews() {
		llShare = findViewById(R.id.llShare);
		llGoodComment = findViewById(R.id.llGoodComment);
		llAbout = findViewById(R.id.llAbout);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvSign = (TextView) findViewById(R.id.tvSign);
	}

	@Override
	protected void initValues() {
	}

	@Override	
	protected void setValuesForViews() {
		tvTitle.setText("个人中心");
		// A null getUserInfo means no signed-in user; both labels then show the same placeholder.
		if (AccountManager.getInstance().getUserInfo() == null) {
			tvNickName.setText("未登录");
			tvSign.setText("未登录");
		} else {
			tvNickName.setText(AccountManager.getInstance().getUserInfo().getNickName());
			tvSign.setText(AccountManager.getInstance().getUserInfo().getSign());
		}
	}

	@Override
	protected void setListeners() {
		llShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a plain-text share with a fixed message through a system chooser titled
				// with this activity's title.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/*");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "给你介绍一个拍照提取文字后一键分享、复制、搜索、朗读的神器,非常好用,下载地址 " + "http://a.app.qq.com/o/simple.jsp?pkgname=com.qualevex.msjz");
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(shareIntent, getTitle()));
			}
		});

		llGoodComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.jumpToAppStore(mActivityFrame, MyApp.mInstance.getApplicationInfo().packageName);
			}
		});

		llAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityAbout.class));
			}
		});

		findViewById(R.id.llReport).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityAddReport.class));
			}
		});

		findViewById(R.id.llUserInfo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a signed-in user, the row leads to login instead of the profile screen.
				if (AccountManager.getInstance().getUserInfo() == null) {
					BusinessUtil.gotoLogin(mActivityFrame);
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityMyUserInfo.class);
					startActivity(intent);
				}
			}
		});

		// Paired with the removal in onDestroy, so the manager stops notifying this activity once
		// it is destroyed.
		AccountManager.getInstance().getBindListeners().add(this);
	}

	@Override
	public void bindSuccess() {
		setValuesForViews();
	}

	@Override
	protected void setAdapters() {
	}

	protected void initOver() {
	}

	public void onResume() {
		super.onResume();
		// Depends on ActivityMainTab.mInstance being set, which is the case when this runs as one
		// of its tabs.
		ActivityMainTab.mInstance.updateStatusBarColor(MyApp.mInstance.getColor(R.color.title_bar_bg_color));
		setValuesForViews();
	}

	@Override
	protected void onDestroy() {
		AccountManager.getInstance().getBindListeners().remove(this);
		super.onDestroy();
	}
}
