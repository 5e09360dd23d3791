/*
 * Hosts a two-tab screen whose tabs run ActivityHome and ActivityMore as embedded activities, and
 * recolors each tab's title and icon whenever the tab changes or the screen resumes. After setup,
 * initOver starts the online config refresh. It also uploads any saved crash log and trims the
 * image and chapter caches on a worker thread, then asks the server for an app update and shows an
 * update dialog when one applies. The same update check runs when a recent push intent with
 * message type 4 arrives. The static mInstance lets the embedded tabs reach this activity, for
 * example to set the status bar color.
 */
package com.qualevex.msjz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.asynctask.HttpAddCrashLog;
import com.qualevex.msjz.asynctask.HttpCheckAppUpdate;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.downloadapp.DownloadApkManager;
import com.qualevex.msjz.manager.NetworkManager;
import com.qualevex.msjz.manager.OnlineConfigManager;
import com.qualevex.msjz.model.ModelApp;
import com.qualevex.msjz.model.ModelAppUpdate;
import com.qualevex.msjz.model.ModelUpdateResponse;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.FileUtil;
import com.qualevex.msjz.util.MethodsUtil;
import com.qualevex.msjz.util.PackageUtil;
import com.qualevex.msjz.util.PreferencesRPUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/*******************************************************************************
 * 
 * 主activity,各个tab页的activity加载在这里
 * 
 * 
 */
public class ActivityMainTab extends ActivityTabFrame {
	private List<Integer>		tabs_icon_normal	= new ArrayList<Integer>();		// tabhost标签正常的图标
	private List<Integer>		tabs_icon_pressed	= new ArrayList<Integer>();		// tabhost标签选中的图标
	/**
	 * Set in onCreate and not cleared here; ActivityMore calls through it on resume, so this
	 * activity must be created before any tab resumes.
	 */
	public static ActivityMainTab	mInstance;

	private TabHost				mHost;
	/**
	 * Indexed in step with the two icon lists: refreshTabBar reads entry i for tab i, so all three
	 * lists need one entry per tab.
	 */
	private List<String>		mTabTitles			= new ArrayList<String>();
	/**
	 * Looked up lazily from the first tab's indicator in refreshTabBar.
	 */
	private ImageView			ivHasNewMsg;

	/**
	 * Calls superCreate instead of super.onCreate, hence the suppressed lint warning. The order
	 * matters: the layout must be set before views are looked up, and initViews must assign mHost
	 * before setListeners attaches the tab listener to it.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		superCreate(savedInstanceState);
		mInstance = this;
		mActivityFrame = this;
		setMyContentView();
		initValues();
		this.btnBack = (Button) findViewById(R.id.btnBack);
		this.tvTitle = (TextView) findViewById(R.id.tvTitle);
		initViews();
		setValuesForViews();
		setListeners();
		setAdapters();
		initOver();
	}

	protected void setMyContentView() {
		setContentView(R.layout.activity_main_tab);
	}

	protected void initViews() {
		mHost = getTabHost();
		initTabs();
	}

	protected void initValues() {

	}

	protected void setValuesForViews() {

	}

	protected void setListeners() {
		// Any tab switch recolors every indicator, so only the current tab shows the selected
		// color and pressed icon.
		mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				refreshTabBar();
			}
		});
	}

	protected void setAdapters() {

	}

	/**
	 * Runs last in onCreate. The file work runs on a plain background thread so that reading,
	 * uploading and deleting do not block the UI thread. An exception there is printed and the
	 * rest of that thread's work is skipped.
	 */
	protected void initOver() {
		OnlineConfigManager.getInstance().updateOnlineConfig();
		refreshTabBar();
		new Thread() {
			public void run() {
				try {
					String crashFilePath = ConstantsUtil.LOG_DIR + "crashLog.txt";
					String content = FileUtil.readFile(crashFilePath);
					if (content != null && content.length() > 0) {
						// The log is deleted once the server has it; a failed upload keeps it for the next start.
						HttpAddCrashLog.runTask(content, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
							public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
								FileUtil.deleteFile(crashFilePath);
							}

							public void responseSuccess(String result) {
							}

							public void responseFailed(ModelHttpFailed failed, Object task) {
							}

							public void responseException(Exception e, Object task) {
							}
						});
					}

					// Cache trimming runs whether or not a crash log existed, right after the
					// upload request is started.
					deleteCacheImage();
					deleteCacheChapters();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		checkAppHasUpdateFromPushMsg(getIntent(), false);

		// The update check runs on every creation, as well as on qualifying push intents.
		checkUpdate(mActivityFrame);
	}

	protected void onResume() {
		super.onResume();
		refreshTabBar();
	}

	/**
	 * Keeps the image cache directory in place and caps its .jpg files at 2000. A plain file
	 * sitting at the directory path is deleted first. When the directory has to be created, a
	 * .nomedia marker is added so media scanners skip it, and nothing is trimmed. Otherwise, with
	 * 2005 .jpg files, the list is ordered by sortFileByTime and the last 5 entries are deleted,
	 * leaving 2000. Other file types are neither counted nor removed.
	 */
	private void deleteCacheImage() {
		File imageCacheDir = new File(ConstantsUtil.IMAGE_CACHE_DIR);
		if (imageCacheDir.exists() && !imageCacheDir.isDirectory()) {
			imageCacheDir.delete();
		}

		if (!imageCacheDir.exists()) {
			MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);

			File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return;
		}

		File[] files = imageCacheDir.listFiles(new FilenameFilter() {

			public boolean accept(File dir, String filename) {
				if (filename.endsWith(".jpg")) {
					return true;
				}
				return false;
			}
		});

		// A null listing or 2000 or fewer images means there is nothing to trim; this guard also
		// keeps the do-while below from running on a list that is already within the limit.
		if (files == null || files.length <= 2000) {
			return;
		}

		List<File> list = new ArrayList<File>();
		for (File f : files) {
			list.add(f);
		}

		MethodsUtil.sortFileByTime(list);

		do {
			File file = list.get(list.size() - 1);
			file.delete();
			list.remove(file);
		} while (list.size() > 2000);
	}

	/**
	 * Asks the server for update info and, when an update applies, rebuilds it as a JSON string in
	 * the shape ModelUpdateResponse parses, then shows the dialog. A result for a different
	 * package offers another app. It is skipped if that app is installed or was offered within the
	 * last 10 days (864,000,000 ms). Otherwise the current time is stored under its package name
	 * before the dialog is shown. Failures and exceptions are ignored.
	 */
	private void checkUpdate(final Activity activity) {
		HttpCheckAppUpdate.runTask(true, new HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate>() {
			@Override
			public void responseSuccess(ModelAppUpdate model, HttpRequestBaseTask<ModelAppUpdate> task) {
				if (model == null || !model.isHasUpate()) {
					return;
				}

				String curPackageName = PackageUtil.getPackageName(MyApp.mInstance);
				if (model.getPackageName() != null && !model.getPackageName().equals(curPackageName)) {
					if (MethodsUtil.checkAppInstalled(model.getPackageName())) {
						return;
					}

					long lastCheckTime = PreferencesRPUtil.getInstance(MyApp.mInstance).getLong(model.getPackageName());
					if (System.currentTimeMillis() - lastCheckTime < 10 * 24 * 60 * 60 * 1000) {// 10天检测一次
						return;
					}
					PreferencesRPUtil.getInstance(MyApp.mInstance).putLong(model.getPackageName(), System.currentTimeMillis());
				}

				// JSONObject.quote escapes each free-text value, so quotes or backslashes in it
				// keep the JSON well-formed. The size is placed between literal quotes and used
				// for both size and target_size.
				String content = "{\"update\": \"Yes\",\"version\": " + JSONObject.quote(model.getVersionName()) + ",\"path\": " + JSONObject.quote(model.getApkUrl())
						+ ",\"origin\": \"\",\"update_log\": " + JSONObject.quote(model.getUpdateLog()) + ",\"proto_ver\": \"1.4\",\"delta\": false," + "\"new_md5\": "
						+ JSONObject.quote(model.getMd5()) + ",\"size\": \"" + model.getApkSize() + "\",\"patch_md5\": \"\",\"target_size\": \"" + model.getApkSize() + "\",\"display_ads\": false}";
				try {
					JSONObject jus = new JSONObject(content);
					ModelUpdateResponse response = new ModelUpdateResponse(jus);
					showUpdateDialog(activity, response, model.getPackageName(), model.getAppstoreEnable());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void responseSuccess(ModelAppUpdate model) {

			}

			@Override
			public void responseFailed(ModelHttpFailed mhf, Object exObj) {

			}

			@Override
			public void responseException(Exception ex, Object exObj) {

			}
		});
	}

	/**
	 * Builds a dialog 40 dp narrower than the screen; for example, 1080 px at density 3.0 gives
	 * 1080 - 120 = 960 px. The text shows the version, size and change log. Cancel only dismisses.
	 * Update starts a download of response.path under this app's name. The store button opens the
	 * store page of packageName, or of this app when packageName is null or empty.
	 */
	private void showUpdateDialog(final Activity activity, final ModelUpdateResponse response, final String packageName, final int appstoreEnable) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		LayoutInflater inflate = LayoutInflater.from(activity);
		View contentView = inflate.inflate(R.layout.umeng_update_dialog, null);
		int screenWidth = MethodsUtil.getScreenWidth();
		int dlgWidth = screenWidth - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(contentView, new ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView content = (TextView) contentView.findViewById(R.id.umeng_update_content);
		String targetSize = response.target_size;
		try {
			// target_size is read as bytes and shown in megabytes, e.g. "5242880" becomes "5.00M";
			// if it does not parse as a whole number, the raw string is kept.
			targetSize = String.format("%.2fM", Long.valueOf(response.target_size) / 1024.0 / 1024.0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		content.setText("最新版本:" + response.version + "\n新版本大小:" + targetSize + "\n\n更新内容\n" + response.updateLog);
		Button updateNow = (Button) contentView.findViewById(R.id.umeng_update_id_ok);
		Button goToAppStore = (Button) contentView.findViewById(R.id.umeng_update_id_ok_appstore);
		Button stayHere = (Button) contentView.findViewById(R.id.umeng_update_id_cancel);
		ImageView wifiImageView = (ImageView) contentView.findViewById(R.id.umeng_update_wifi_indicator);
		// The indicator is hidden on Wi-Fi, so it appears only on other connections.
		if (NetworkManager.getInstance(this).networkState == NetworkManager.NetworkState.WIFI) {
			wifiImageView.setVisibility(View.GONE);
		}

		stayHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		updateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelApp app = new ModelApp();
				app.setDownloadUrl(response.path);
				app.setName(getString(R.string.app_name));
				DownloadApkManager.getInstance().startDownloadApk(app);

				dialog.dismiss();
			}
		});

		goToAppStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (packageName == null || packageName.length() <= 0) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + MyApp.mInstance.getApplicationInfo().packageName));
						startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + packageName));
						startActivity(intent);
					}

					dialog.dismiss();
				} catch (Exception e) {
					MethodsUtil.showToast("手机上没有找到应用商店");
				}
			}
		});

		// With the store option off, only the update and cancel buttons remain, and the update
		// button takes a filled style with white text.
		if (appstoreEnable == 0) {
			goToAppStore.setVisibility(View.GONE);
			updateNow.setBackgroundResource(R.drawable.umeng_update_button_ok_bg_selector);
			updateNow.setTextColor(Color.parseColor("#FFFFFF"));
		}

		// Touches outside do not close the dialog; only its buttons do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void updateStatusBarColor(int color) {
		BusinessUtil.setStatusBarColor(this, color);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * For a back key press, super is not called, so the default back action does not run; the exit
	 * confirmation dialog is posted 50 ms later instead. Key-up events and other keys pass through
	 * to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					MethodsUtil.showExitConfirmDialog(mActivityFrame);
				}
			}, 50);
			return false;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * For each tab indicator, sets the title and picks the text color and top icon from the
	 * selected or normal list, depending on whether it is the current tab. The lists must hold at
	 * least as many entries as there are tabs, or get(i) throws.
	 */
	private void refreshTabBar() {
		int count = mHost.getTabWidget().getChildCount();
		int index = mHost.getCurrentTab();
		for (int i = 0; i < count; i++) {
			ViewGroup viewGroup = (ViewGroup) mHost.getTabWidget().getChildAt(i);
			TextView textView = (TextView) viewGroup.findViewById(R.id.title);

			textView.setText(mTabTitles.get(i));

			if (i == index) {
				textView.setTextColor(getResources().getColor(R.color.selected_color));
				textView.setCompoundDrawablesWithIntrinsicBounds(0, tabs_icon_pressed.get(i), 0, 0);
			} else {
				textView.setTextColor(getResources().getColor(R.color.un_selected_color));
				textView.setCompoundDrawablesWithIntrinsicBounds(0, tabs_icon_normal.get(i), 0, 0);
			}

			if (ivHasNewMsg == null && i == 0) {
				ivHasNewMsg = (ImageView) viewGroup.findViewById(R.id.ivHasNewMsg);
			}
		}
	}

	/**
	 * Fills the icon and title lists in the same order the tabs are added, so index 0 is the home
	 * tab and index 1 the ActivityMore tab; each title also serves as its tab's tag. The lists are
	 * cleared first so a repeated call does not append duplicates.
	 */
	private void initTabs() {
		LayoutInflater inflater = LayoutInflater.from(this);
		tabs_icon_normal.clear();
		tabs_icon_normal.add(R.drawable.tab_icon_home);
		tabs_icon_normal.add(R.drawable.tab_icon_mine);

		tabs_icon_pressed.clear();
		tabs_icon_pressed.add(R.drawable.tab_icon_home_pressed);
		tabs_icon_pressed.add(R.drawable.tab_icon_mine_pressed);

		mTabTitles.clear();
		mTabTitles.add("首页");
		mTabTitles.add("我的");

		TabHost.TabSpec spec = mHost.newTabSpec(mTabTitles.get(0));
		spec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
		spec.setContent(new Intent(this, ActivityHome.class));
		mHost.addTab(spec);

		TabHost.TabSpec spec1 = mHost.newTabSpec(mTabTitles.get(1));
		spec1.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
		spec1.setContent(new Intent(this, ActivityMore.class));
		mHost.addTab(spec1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkAppHasUpdateFromPushMsg(intent, true);
	}

	/**
	 * Acts only on intents marked fromPushMsg whose timeStamp is at most 5 seconds old and not in
	 * the future. A missing timeStamp reads as 0, which gives a huge span, so the intent is
	 * ignored. For example, a stamp 3000 ms old with msgType 4 triggers checkUpdate, but one 6000
	 * ms old does not.
	 */
	private void checkAppHasUpdateFromPushMsg(Intent intent, boolean isOnNewIntent) {
		boolean fromPushMsg = intent.getBooleanExtra("fromPushMsg", false);
		if (!fromPushMsg) {
			return;
		}

		long timeStamp = intent.getLongExtra("timeStamp", 0);
		long timeSpan = System.currentTimeMillis() - timeStamp;
		if (timeSpan > 5 * 1000 || timeSpan <= 0) {
			return;
		}

		int msgType = intent.getIntExtra("msgType", 0);
		if (msgType == 4) {
			checkUpdate(mActivityFrame);
		}
	}

	/**
	 * Permission results arrive at this host activity, so they are forwarded to the tab activity
	 * currently shown, without calling super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		getLocalActivityManager().getCurrentActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Clears stale chapter caches. Inside each subdirectory of the book cache dir, every entry
	 * whose absolute path lacks today's date in yyyy-MM-dd form is deleted, and the subdirectory
	 * is removed if it is empty afterwards. Files at the top level are left alone. A missing
	 * directory makes listFiles return null, so the method returns.
	 */
	private void deleteCacheChapters() {
		String path = ConstantsUtil.CACHE_BOOK_DIR;
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}

		for (File f : files) {
			if (f.isDirectory()) {
				File[] files2 = f.listFiles();
				if (files2 != null) {
					for (File f2 : files2) {
						String today = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
						if (!f2.getAbsolutePath().contains(today)) {
							f2.delete();
						}
					}
				}

				// Listed again because the deletions above may have emptied the folder.
				files2 = f.listFiles();
				if (files2 == null || files2.length == 0) {
					f.delete();
				}
			}
		}
	}
}
