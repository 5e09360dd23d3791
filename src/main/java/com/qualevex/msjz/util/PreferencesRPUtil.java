package com.qualevex.msjz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A separate SharedPreferences file ("msjz_rp") for when a promoted app was last offered, keyed
 * by its package name.
 */
public class PreferencesRPUtil {
    private static PreferencesRPUtil instance;
    private SharedPreferences mPreferences;

    private PreferencesRPUtil(Context context) {
        mPreferences = context.getSharedPreferences("msjz_rp", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesRPUtil getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the singleton holds no
            // activity. Later calls ignore their context.
            instance = new PreferencesRPUtil(context.getApplicationContext());
        }
        return instance;
    }

    public long getLong(String key) {
        // 0 for a package never recorded, so it reads as offered long ago.
        return mPreferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
