/*
 * Static source of the manifest requirements that APManifestChecker enforces. These are the
 * activity class names that must be declared and their settings, the permissions that must be
 * requested, and the minimum target SDK. It also supplies a table from config-change flag values
 * to their manifest attribute names. Each getter builds a new array, list or map on every call, so
 * a caller can change its copy without affecting later calls.
 */
package com.calletro.util.manifest;

import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class APManifestCheckerUtil {

    /**
     * Carries the flag values 1024 and 2048 as plain ints, named after the configChanges keywords
     * they are mapped to in initConfigChange.
     */
    public enum ExtendActivityInfo {
        screenSize(1024), smallestScreenSize(2048);
        private int numVal;
        private ExtendActivityInfo(int numVal) {
            this.numVal = numVal;
        }
        public int getNumVal() {
            return numVal;
        }
    }

    final static String SCREENSIZE = "screenSize";
    final static String SmallestScreenSize = "smallestScreenSize";
    /**
     * Static and not final; it is read when a checker is constructed, so a change affects only
     * checkers built afterwards.
     */
    static int TARGET_SDK = 11;


    //activities full name
    static String PLAYER_ACTIVITY = "com.calletro.player.Player";
    static String ORIENTED_WEB_VIEW_ACTIVITY = "com.calletro.activities.OrientedWebView";
    static String FACEBOOK_AUTH = "com.calletro.activities.APFacebookAuthoriziation";
    static String STORE_FRONT = "com.calletro.billing.APStorefront";
    static String REDEEM = "com.calletro.billing.APRedeem";
    static String FRIENDS_INVITE = "com.calletro.activities.FriendInviteActivity";
    static String SYNC_BUTTON = "com.calletro.activities.SyncButtonActivity";
    static String TAKE_OVER = "com.calletro.activities.TakeoverEventActivity";
    static String URL_LAUNCHER = "com.calletro.activities.URLLauncherActivity";
    static String INTERSTITIAL_ACTIVITY = "com.calletro.util.ads.interstitial.APInterstitialActivity";

    public static APManifestActivity[] getNeededActivities() {
        // Names are fully qualified because the checker compares getName() with ActivityInfo.name.
        // A trailing comma inside an array initializer adds no element, so those arrays hold a
        // single flag.
        APManifestActivity[] needActivities = new APManifestActivity[]{
                new APManifestActivity(PLAYER_ACTIVITY, 0,
                        new int[]{ActivityInfo.CONFIG_ORIENTATION, ExtendActivityInfo.screenSize.getNumVal()}),
                new APManifestActivity(ORIENTED_WEB_VIEW_ACTIVITY, 0,
                        new int[]{ActivityInfo.CONFIG_ORIENTATION}),
                new APManifestActivity(FACEBOOK_AUTH, 0,
                        new int[]{ActivityInfo.CONFIG_ORIENTATION,  ExtendActivityInfo.screenSize.getNumVal()}),
                new APManifestActivity(STORE_FRONT, 2,
                        new int[]{ActivityInfo.CONFIG_ORIENTATION}),
                new APManifestActivity(REDEEM, 2),
                new APManifestActivity(FRIENDS_INVITE),
                new APManifestActivity(SYNC_BUTTON, 0,
                        new int[]{ActivityInfo.CONFIG_ORIENTATION,}),
                new APManifestActivity(TAKE_OVER, 0,
                        new int[]{ActivityInfo.CONFIG_ORIENTATION,}),
                new APManifestActivity(URL_LAUNCHER, 0,
                        new int[]{ActivityInfo.CONFIG_ORIENTATION,})
        };
        return needActivities;
    }


    public static ArrayList<String> getNeededPermissions() {
        ArrayList<String> permission = new ArrayList<String>();

        // Compared as exact strings against the manifest's requested permissions, so the full
        // android.permission prefix is required.
        permission.add("android.permission.INTERNET");
        permission.add("android.permission.ACCESS_NETWORK_STATE");
        permission.add("android.permission.WAKE_LOCK");
        permission.add("android.permission.READ_PHONE_STATE");

        return permission;
    }


    public static HashMap<Integer, String> initConfigChange() {
        HashMap<Integer, String> const2NameConfigChange = new HashMap<Integer, String>();
        // Keys are config-change flag values; getConfigChangeName returns null for any flag not
        // listed here, such as ActivityInfo.CONFIG_LOCALE.
        const2NameConfigChange.put(ActivityInfo.CONFIG_ORIENTATION, "orientation");
        const2NameConfigChange.put(ActivityInfo.CONFIG_KEYBOARD, "keyboard");
        const2NameConfigChange.put(ActivityInfo.CONFIG_KEYBOARD_HIDDEN, "keyboardHidden");
        const2NameConfigChange.put(ActivityInfo.CONFIG_SCREEN_LAYOUT, "screenLayout");
        const2NameConfigChange.put(ExtendActivityInfo.screenSize.getNumVal(), SCREENSIZE);
        const2NameConfigChange.put(ExtendActivityInfo.smallestScreenSize.getNumVal(), SmallestScreenSize);
        return const2NameConfigChange;
    }

    public static int getNeededTargetSdk() {
        return TARGET_SDK;
    }
}
