/*
 * Looks up the running app's own PackageInfo through the PackageManager; the version getters fall
 * back to 0 or an empty string when that lookup fails.
 */
package com.qualevex.msjz.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Version and package name of the running app.
 */
public class PackageUtil {

    public static int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Flag 0 asks for no extra data; any failure is printed and turned into null, which both
     * version getters check for.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
