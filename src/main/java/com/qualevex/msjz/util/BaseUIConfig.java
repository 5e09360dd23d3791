package com.qualevex.msjz.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Base of the one-tap login page styles: holds the auth helper and the activity, and offers the
 * "switch to another way" view and the screen size in dp to the style that configures the page.
 */
public abstract class BaseUIConfig {
    public PhoneNumberAuthHelper mAuthHelper;
    public Activity mActivity;
    public Context mContext;
    /**
     * Set only by updateScreenSize; 0 until it runs.
     */
    protected int mScreenWidthDp;
    protected int mScreenHeightDp;

    /**
     * The application context serves resources and metrics; the activity builds the views added to
     * the page.
     */
    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    /**
     * Only the full-screen portrait style exists, whatever the type.
     */
    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        return new FullPortConfig(activity, authHelper);
    }

    /**
     * @param bind true when the page binds a phone to the account instead of logging in
     */
    public abstract void configAuthPage(boolean bind);

    /**
     * A full-width "切换到其他方式" text placed marginTopDp below the top of the page.
     */
    protected View initSwitchView(int marginTopDp) {
        TextView switchTV = new TextView(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(50));
        params.setMargins(0, dp2px(marginTopDp), 0, 0);
        switchTV.setText("切换到其他方式");
        switchTV.setTextColor(Color.parseColor("#333333"));
        switchTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        switchTV.setGravity(Gravity.CENTER);
        switchTV.setLayoutParams(params);
        return switchTV;
    }

    /**
     * Screen width and height in dp as the page will be shown: landscape orientations put the
     * longer side across, portrait ones down; others keep the current screen.
     */
    protected void updateScreenSize(int screenOrientation) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The cast drops fractions: 1080 px at density 2.75 gives 392 dp.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        int heightDp = (int) (metrics.heightPixels / metrics.density);
        // Sides are sorted first, so the result doesn't depend on how the device is held right
        // now.
        int shortSide = Math.min(widthDp, heightDp);
        int longSide = Math.max(widthDp, heightDp);
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                mScreenWidthDp = longSide;
                mScreenHeightDp = shortSide;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                mScreenWidthDp = shortSide;
                mScreenHeightDp = longSide;
                break;
            // Sensor, unspecified and all other values keep the present width and height.
            default:
                mScreenWidthDp = widthDp;
                mScreenHeightDp = heightDp;
                break;
        }
    }

    private int dp2px(int dp) {
        // Rounds to nearest: 50 dp at density 2.75 is 137.5, giving 138 px.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
