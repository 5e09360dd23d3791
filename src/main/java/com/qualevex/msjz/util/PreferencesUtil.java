/*
 * A lazily built singleton wraps one SharedPreferences handle; missing keys read as 0, false or
 * the caller's default, and each put stores one value through apply().
 */
package com.qualevex.msjz.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and account values, in the SharedPreferences file "msjz". Built on the
 * application context, so it works before MyApp.mInstance is set; getString gives "" for a
 * missing key.
 */
public class PreferencesUtil {
    /**
     * Only getInstance assigns it here; the tests' freshProcess sets it back to null by reflection
     * so the next getInstance opens the file again.
     */
    private static PreferencesUtil instance;
    private SharedPreferences mPreferences;

    private PreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences("msjz", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; the static field
     * keeps the application context rather than the caller's, so it holds no activity.
     */
    public static synchronized PreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesUtil(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        // apply() updates memory at once and disk in the background, so a get straight after sees
        // the value.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return mPreferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return mPreferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return mPreferences.getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }
}
