package com.qualevex.msjz.util;

import android.content.Context;

/**
 * Asks for the device's OAID. No OAID SDK is available to this build, so getDeviceIds has nothing
 * to ask: it stores nothing (pref "miitOaid" stays empty, and MethodsUtil.getDeviceID falls back
 * to ANDROID_ID or a saved UUID) and hands the listener, if any, an empty id.
 */
public class MiitHelper {
    private AppIdsUpdater mListener;

    public MiitHelper(AppIdsUpdater listener) {
        mListener = listener;
    }

    public void getDeviceIds(Context context) {
        // The listener is called at once, before this method returns, and always with an empty id;
        // without a listener nothing happens.
        if (mListener != null) {
            mListener.onIdsValid("");
        }
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
