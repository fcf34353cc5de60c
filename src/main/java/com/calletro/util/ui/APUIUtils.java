package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calletro.util.OSUtil;

/**
 * Screen helpers shared by the activities: tablet behaviour, orientation, the status bar and sizes
 * scaled to the screen width.
 */
public class APUIUtils {

    /**
     * True when the device is a tablet, so screens take their tablet layouts and ad units.
     */
    public static boolean shouldUseTabletBehavior() {
        return OSUtil.isTablet();
    }

    /**
     * Locks the activity to landscape on a tablet and to portrait on a phone.
     */
    public static void setOrientation(Activity activity) {
        if (shouldUseTabletBehavior()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Shows the activity full screen, without the status bar.
     */
    public static void hidingStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * How many times the screen width holds the reference width that a layout was designed for,
     * rounded to a whole number and at least 1. For example, 1080 pixels against 480 gives 2.
     */
    public static int calculateWidthSizeFactorByScreen(Context context, int referenceScreenWidth) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return Math.max(1, Math.round((float) screenWidth / referenceScreenWidth));
    }

    /**
     * Multiplies the view's fixed width and height by the factor; match and wrap sizes stay as they
     * are.
     */
    public static void adjustViewLayoutSize(View view, int factor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = params.width * factor;
            }
            if (params.height > 0) {
                params.height = params.height * factor;
            }
            view.setLayoutParams(params);
        }
    }

    /**
     * Multiplies the view's fixed height by the factor.
     */
    public static void adjustLayoutHeightSize(View view, int factor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height = params.height * factor;
            view.setLayoutParams(params);
        }
    }
}
