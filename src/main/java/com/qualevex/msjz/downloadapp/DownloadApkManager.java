/*
 * Queues APK downloads with the system DownloadManager and installs each one when its completion
 * broadcast arrives. startDownloadApk checks the URL, builds a destination under
 * ConstantsUtil.APK_DIR, enqueues the request and records the app under its download id and its
 * URL. The receiver looks up the id, installs the file if it exists and clears both records. The
 * URL set blocks a second download of the same URL while one is pending. The receiver is
 * registered on the application context in the constructor and is not unregistered in this class.
 */
package com.qualevex.msjz.downloadapp;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.qualevex.msjz.activity.ActivityFrame;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.model.ModelApp;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DownloadApkManager {
    public static final String APP = "app";
    public static DownloadApkManager instance;
    /**
     * URLs with a download in flight; added in startDownloadApk and removed on completion.
     */
    private Set<String> downloadUrls = new HashSet<>();
    /**
     * Maps DownloadManager ids to apps so the completion broadcast, which carries only the id, can
     * find the local path.
     */
    private HashMap<Long, ModelApp> downloadArray = new HashMap<>();
    private DownloadBroadcastReceiver downloadReceiver = new DownloadBroadcastReceiver();

    public DownloadApkManager() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        MyApp.mInstance.registerReceiver(downloadReceiver, intentFilter);
    }

    public static DownloadApkManager getInstance() {
        if (instance == null) {
            synchronized (DownloadApkManager.class) {
                if (instance == null) {
                    instance = new DownloadApkManager();
                }
            }
        }
        return instance;
    }

    private class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Downloads not started here, and intents without an id (read as -1), miss the map and
            // are ignored.
            long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            ModelApp myApp = downloadArray.get(extraDownloadId);
            if (myApp == null) {
                return;
            }
            String localPath = myApp.getLocalPath();
            if (new File(localPath).exists()) {
                // Installs from the top activity while one is alive, otherwise from the receiver's
                // context.
                ActivityFrame topActivity = BusinessUtil.getTopActivity();
                if (topActivity == null || topActivity.isFinishing()) {
                    BusinessUtil.installApp(context, localPath);
                } else {
                    BusinessUtil.installApp(topActivity, localPath);
                }
            }
            // Records are cleared even when the file is missing, so the same URL can be downloaded
            // again.
            downloadArray.remove(extraDownloadId);
            downloadUrls.remove(myApp.getDownloadUrl());
        }
    }

    public boolean startDownloadApk(ModelApp myApp) {
        if (myApp.getDownloadUrl() == null || myApp.getDownloadUrl().length() == 0) {
            return false;
        }
        if (downloadUrls.contains(myApp.getDownloadUrl())) {
            MethodsUtil.showToast("正在下载中,请稍候");
            return false;
        }
        DownloadManager downloadManager = (DownloadManager) MyApp.mInstance.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(myApp.getDownloadUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String dir = ConstantsUtil.APK_DIR;
        new File(dir).mkdirs();
        // Example: a name of "Foo" gives APK_DIR + "Foo.apk".
        String path = dir + myApp.getName() + ".apk";
        File file = new File(path);
        // A name such as "../x" resolves outside the directory, so nothing is queued and false is
        // returned.
        if (!isInsideDir(new File(dir), file)) {
            return false;
        }
        // A leftover file from an earlier download is removed before a new one is queued to the
        // same path.
        if (file.exists()) {
            file.delete();
        }
        myApp.setLocalPath(path);
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long downloadId = downloadManager.enqueue(request);
        downloadArray.put(downloadId, myApp);
        downloadUrls.add(myApp.getDownloadUrl());
        MethodsUtil.showToast("已加入下载");
        return true;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended before the prefix test so a sibling such as "/apk2/x" does
            // not match a base of "/apk".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the package name from the downloaded archive; any exception, including a null
     * PackageInfo for a file that is not a readable APK, returns "".
     */
    public String getPackageName(Context context, ModelApp myApp) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(myApp.getLocalPath(), PackageManager.GET_ACTIVITIES);
            return packageInfo.packageName;
        } catch (Exception e) {
            return "";
        }
    }
}
