/*
 * Tracks whether the device is offline, on Wi-Fi or on another network as one shared instance.
 * Each getInstance call re-reads the active network before returning, so callers read networkState
 * right after getting the instance.
 */
package com.qualevex.msjz.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current connectivity, read afresh from ConnectivityManager on every getInstance.
 */
public class NetworkManager {
    private static NetworkManager instance;
    /**
     * Volatile, so a thread reading the field sees the value written by the last refresh on
     * another thread.
     */
    public volatile NetworkState networkState = NetworkState.NULL;

    public enum NetworkState {
        NULL, WIFI, MOBILE
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        instance.refresh(context);
        return instance;
    }

    private void refresh(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager the info stays null, so the state falls to NULL.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkState = NetworkState.NULL;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            networkState = NetworkState.WIFI;
        } else {
            networkState = NetworkState.MOBILE;
        }
    }
}
