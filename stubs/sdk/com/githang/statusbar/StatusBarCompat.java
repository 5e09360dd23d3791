// Stand-in for the status-bar-compat library's StatusBarCompat (not served by any registry here):
// only the member the app calls.
package com.githang.statusbar;

import android.app.Activity;

public class StatusBarCompat {

    /** Sets the colour of the activity window's status bar. */
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
