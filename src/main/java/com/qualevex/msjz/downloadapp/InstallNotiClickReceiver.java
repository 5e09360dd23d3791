/*
 * Opens the system installer for an app's downloaded APK when this broadcast arrives. The intent
 * must carry a serialized ModelApp under the "app" extra whose local path names the file. The
 * installer is started in a new task, which Android requires when starting an activity from a
 * non-activity context.
 */
package com.qualevex.msjz.downloadapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qualevex.msjz.model.ModelApp;

import java.io.File;

public class InstallNotiClickReceiver extends BroadcastReceiver {
    public static final String APP = "app";

    @Override
    public void onReceive(Context context, Intent intent) {
        ModelApp myApp = (ModelApp) intent.getSerializableExtra(APP);
        String localPath = myApp.getLocalPath();
        Uri uri = Uri.fromFile(new File(localPath));
        // A failure to start the installer is swallowed, so the user sees nothing.
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        } catch (Exception e) {
        }
    }
}
