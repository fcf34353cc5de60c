/*
 * Keeps a launch count, the first-launch time and a stop flag in the "ap_rater" preferences, and
 * decides from them whether to prompt. appLaunched must run on each launch to advance the count.
 * The dialog buttons then rewrite the same preferences: Rate and No thanks set the stop flag, and
 * Later resets the count and the start time.
 */
package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app in the store, once the app was launched often enough over
 * enough days. "Rate" and "No thanks" stop the asking; "Later" starts the count again.
 */
public class APRater {

    private static final String TAG = APRater.class.getSimpleName();

    private static final String PREFS_NAME = "ap_rater";
    private static final String LAUNCH_COUNT_KEY = "launch_count";
    private static final String FIRST_LAUNCH_KEY = "first_launch_time";
    private static final String DONT_SHOW_KEY = "dont_show_again";

    /**
     * Both thresholds must hold. Seven launches within two days shows nothing, and after three
     * days the prompt still waits for the seventh launch.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAYS_UNTIL_PROMPT = 3;
    /**
     * 86,400,000 ms in a day, so three days is 259,200,000 ms.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final PreferenceUtil preferences = PreferenceUtil.getInstance(PREFS_NAME);

    public APRater(Activity activity) {
        this.activity = activity;
    }

    /**
     * Counts a launch; when showIfDue is set and the app was launched often enough over enough
     * days, asks the user to rate it.
     */
    public void appLaunched(boolean showIfDue) {
        // Once the stop flag is set, launches are no longer counted at all.
        if (preferences.getBooleanPref(DONT_SHOW_KEY, false)) {
            return;
        }
        // The count grows even when showIfDue is false, so a caller can count a launch without
        // prompting.
        int launches = preferences.getIntPref(LAUNCH_COUNT_KEY, 0) + 1;
        preferences.setIntPref(LAUNCH_COUNT_KEY, launches);
        // The first-launch time is stored as a string of milliseconds. "0" means none is recorded,
        // and the first counted launch stores the current time.
        long firstLaunch = Long.parseLong(preferences.getStringPref(FIRST_LAUNCH_KEY, "0"));
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            preferences.setStringPref(FIRST_LAUNCH_KEY, String.valueOf(firstLaunch));
        }
        // Example: with a first launch at T, the seventh launch at T+2 days shows nothing, but a
        // launch at T+3 days does. From then on every launch shows the dialog until one of its
        // buttons changes the preferences.
        if (showIfDue && launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            showRateDialog();
        }
    }

    private void showRateDialog() {
        String appName = OSUtil.getApplicationName();
        new AlertDialog.Builder(activity)
                .setTitle(String.format(StringUtil.getTextFromKey("rate_app_title"), appName))
                .setMessage(String.format(StringUtil.getTextFromKey("rate_app_message"), appName))
                .setPositiveButton(StringUtil.getTextFromKey("rate_app_rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stop flag is set before the store opens, so it holds even if opening
                        // the store fails.
                        preferences.setBooleanPref(DONT_SHOW_KEY, true);
                        openStore();
                    }
                })
                .setNeutralButton(StringUtil.getTextFromKey("rate_app_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After Later, the prompt needs seven more launches and three days from
                        // this moment.
                        preferences.setIntPref(LAUNCH_COUNT_KEY, 0);
                        preferences.setStringPref(FIRST_LAUNCH_KEY, String.valueOf(System.currentTimeMillis()));
                    }
                })
                .setNegativeButton(StringUtil.getTextFromKey("rate_app_no_thanks"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.setBooleanPref(DONT_SHOW_KEY, true);
                    }
                })
                .show();
    }

    private void openStore() {
        try {
            // The market scheme opens the store app. When no activity handles it, the web page of
            // the same package opens in the browser instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + OSUtil.getPackageName())));
        } catch (ActivityNotFoundException e) {
            OSUtil.launchBrowser(activity, "https://play.google.com/store/apps/details?id=" + OSUtil.getPackageName());
        }
    }
}
