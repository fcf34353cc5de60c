package com.calletro.util;

import android.app.Activity;

import net.hockeyapp.android.UpdateManager;

/**
 * Offers new builds of the app through HockeyApp, for the app id the crash reports use.
 */
public class APUpdateUtil {

    private static final String TAG = APUpdateUtil.class.getSimpleName();

    /**
     * Checks HockeyApp for a newer build when a crash log system id is known.
     */
    public static void checkForUpdates(Activity activity) {
        String appId = APCrashUtil.getCrashLogSystemId();
        if (StringUtil.isEmpty(appId)) {
            APLogger.debug(TAG, "No crash log system id, no update check");
            return;
        }
        UpdateManager.register(activity, appId);
    }
}
