package com.qualevex.msjz;

import android.app.Dialog;

import com.qualevex.msjz.activity.ActivityLoading;

import org.junit.Test;

/**
 * The start: launches the app under Robolectric (its host here) against the stand-in server, as a
 * tap on the launcher icon does, and prints what the screen shows. Run with
 * {@code mvn -q test -Dtest=AppStart}.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        System.out.println("stand-in server: " + SERVER.baseUrl());
        // Launching runs the main looper until idle, so server replies are in before the screen is
        // read.
        ActivityLoading activity = launchFromLauncher();
        System.out.println("screen: " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = dialog();
        // The latest dialog is printed only while it still shows; one already dismissed is
        // skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }
}
