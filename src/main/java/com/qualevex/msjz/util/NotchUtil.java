/*
 * Reads the window's layout attributes, sets the short-edges cutout mode and writes them back,
 * doing nothing below Android 9 (API 28), where that mode first exists.
 */
package com.qualevex.msjz.util;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a full-screen window draw into the display cutout (notch).
 */
public class NotchUtil {

    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
    }
}
