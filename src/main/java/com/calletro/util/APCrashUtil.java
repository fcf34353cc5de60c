package com.calletro.util;

import android.app.Activity;

import net.hockeyapp.android.CrashManager;

/**
 * Crash reporting through HockeyApp, under the crash log system id of the account.
 */
public class APCrashUtil {

    private static final String TAG = APCrashUtil.class.getSimpleName();

    private static String crashLogSystemId;

    /**
     * Keeps the crash log system id (the HockeyApp app id) of the account.
     */
    public static void setCrashLogSystemId(String id) {
        crashLogSystemId = id;
    }

    static String getCrashLogSystemId() {
        return crashLogSystemId;
    }

    /**
     * Sends the crash reports of earlier runs, when a crash log system id is known.
     */
    public static void checkForCrashes(Activity activity) {
        if (StringUtil.isEmpty(crashLogSystemId)) {
            APLogger.debug(TAG, "No crash log system id, crashes are not reported");
            return;
        }
        CrashManager.register(activity, crashLogSystemId);
    }
}
