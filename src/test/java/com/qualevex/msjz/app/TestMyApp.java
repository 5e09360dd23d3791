package com.qualevex.msjz.app;

import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * Robolectric uses this class in place of MyApp (same package, "Test" + class name). Robolectric
 * leaves ApplicationInfo.nativeLibraryDir null, and SoLoader.init needs a folder there.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        ApplicationInfo info = getApplicationInfo();
        // The folder is set only when Robolectric left the field null.
        if (info.nativeLibraryDir == null) {
            File dir = new File(getFilesDir().getParentFile(), "lib");
            dir.mkdirs();
            info.nativeLibraryDir = dir.getAbsolutePath();
        }
        // The folder must be set before this call, so MyApp's start-up already sees it.
        super.onCreate();
    }
}
