package com.calletro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.calletro.app.CustomApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;

/**
 * Operating system helpers: resources looked up by name in the app's package, screen size and
 * density, device and app identity, and intents for the browser and mail.
 */
public class OSUtil {

    private static final String TAG = OSUtil.class.getSimpleName();

    /** The ANDROID_ID that many devices of one buggy build share. */
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";
    private static final String DEVICE_PREFS = "device_identifier";
    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * Screen size classes of Configuration.screenLayout; printed as their number.
     */
    public enum ScreenSizes {
        UNDEFINED(Configuration.SCREENLAYOUT_SIZE_UNDEFINED),
        SMALL(Configuration.SCREENLAYOUT_SIZE_SMALL),
        NORMAL(Configuration.SCREENLAYOUT_SIZE_NORMAL),
        LARGE(Configuration.SCREENLAYOUT_SIZE_LARGE),
        XLARGE(Configuration.SCREENLAYOUT_SIZE_XLARGE);

        private final int value;

        ScreenSizes(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    private static Context getContext() {
        return CustomApplication.getAppContext();
    }

    // ---- resources by name ----

    /**
     * The id of the resource of the given name and type in the app's package, or 0.
     */
    public static int getResourceIdentifier(String name, String type) {
        Context context = getContext();
        if (name == null || context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The id of the view id resource of that name, or 0.
     */
    public static int getResourceId(String name) {
        return getResourceIdentifier(name, "id");
    }

    /**
     * The id of the string resource of that name, or 0.
     */
    public static int getStringResourceIdentifier(String name) {
        return getResourceIdentifier(name, "string");
    }

    /**
     * The id of the drawable resource of that name, or 0.
     */
    public static int getDrawableResourceIdentifier(String name) {
        return getResourceIdentifier(name, "drawable");
    }

    /**
     * The id of the layout resource of that name, or 0.
     */
    public static int getLayoutResourceIdentifier(String name) {
        return getResourceIdentifier(name, "layout");
    }

    /**
     * The id of the color resource of that name, or 0.
     */
    public static int getColorResourceIdentifier(String name) {
        return getResourceIdentifier(name, "color");
    }

    /**
     * The id of the raw resource of that name, or 0.
     */
    public static int getRawResourceIdentifier(String name) {
        return getResourceIdentifier(name, "raw");
    }

    /**
     * The id of the dimen resource of that name, or 0.
     */
    public static int getDimenResourceIdentifier(String name) {
        return getResourceIdentifier(name, "dimen");
    }

    /**
     * The id of the style resource of that name, or 0.
     */
    public static int getStyleResourceIdentifier(String name) {
        return getResourceIdentifier(name, "style");
    }

    /**
     * The id of the attribute resource of that name, or 0.
     */
    public static int getAttributeResourceIdentifier(String name) {
        return getResourceIdentifier(name, "attr");
    }

    /**
     * The dimen resource of that name in pixels.
     */
    public static float getDimension(String name) {
        return getContext().getResources().getDimension(getDimenResourceIdentifier(name));
    }

    /**
     * The dimen resource of that name in scaled pixels (for text sizes).
     */
    public static float getUnscaledDimension(String name) {
        Resources resources = getContext().getResources();
        return resources.getDimension(getDimenResourceIdentifier(name)) / resources.getDisplayMetrics().scaledDensity;
    }

    /**
     * The text of a raw resource, or null when it does not exist or cannot be read.
     */
    public static String readRawTextFile(Context context, int resourceId) {
        if (resourceId <= 0) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try (InputStream inputStream = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException | Resources.NotFoundException e) {
            APLogger.error(TAG, "Cannot read raw resource " + resourceId, e);
            return null;
        }
        return text.toString();
    }

    /**
     * A layout inflater of the context.
     */
    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    // ---- screen ----

    /**
     * The display metrics of the app.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    /**
     * The screen density of the app.
     */
    public static float getScreenDensity() {
        return getDisplayMetrics().density;
    }

    /**
     * The screen density of the context.
     */
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int convertDPToPixels(float dp) {
        return Math.round(dp * getScreenDensity());
    }

    /**
     * Pixels to density-independent pixels, rounded.
     */
    public static int convertPixelsToDP(float px) {
        return Math.round(px / getScreenDensity());
    }

    /**
     * The screen width of the context in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The screen height of the context in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The width of the activity's display in pixels.
     */
    public static int getActivityDisplayWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * The height of the activity's display in pixels.
     */
    public static int getActivityDisplayHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    private static int getScreenLayoutSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * The screen size class of the context.
     */
    public static ScreenSizes getScreenSize(Context context) {
        int size = getScreenLayoutSize(context);
        for (ScreenSizes screenSize : ScreenSizes.values()) {
            if (screenSize.value == size) {
                return screenSize;
            }
        }
        return ScreenSizes.UNDEFINED;
    }

    /**
     * True on a large screen.
     */
    public static boolean isLargeScreen(Context context) {
        return getScreenLayoutSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the app runs on a large screen.
     */
    public static boolean isLargeScreen() {
        return isLargeScreen(getContext());
    }

    /**
     * True on an extra large screen.
     */
    public static boolean isXLargeScreen(Context context) {
        return getScreenLayoutSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * True when the app runs on an extra large screen.
     */
    public static boolean isXLargeScreen() {
        return isXLargeScreen(getContext());
    }

    /**
     * True on a large or extra large screen.
     */
    public static boolean isTablet(Context context) {
        return isLargeScreen(context) || isXLargeScreen(context);
    }

    /**
     * True when the app runs on a large or extra large screen.
     */
    public static boolean isTablet() {
        return isTablet(getContext());
    }

    /**
     * True when the app runs on a television.
     */
    public static boolean isTv() {
        int uiModeType = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return uiModeType == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Lets the activity follow the sensor when it may rotate, else holds it in portrait.
     */
    public static void setActivityOrientation(Activity activity, boolean shouldRotate) {
        activity.setRequestedOrientation(shouldRotate
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // ---- app and device ----

    /**
     * The app's package name.
     */
    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * The bundle id the servers know the app by: the package name.
     */
    public static String getBundleId() {
        return getPackageName();
    }

    /**
     * The app's label.
     */
    public static String getApplicationName() {
        Context context = getContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            APLogger.error(TAG, "No package info", e);
            return null;
        }
    }

    /**
     * The app's version name, or "" when unknown.
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * The app version sent to the zapp server: the version name.
     */
    public static String getZappAppVersion() {
        return getAppVersion(getContext());
    }

    /**
     * The Android version of the device.
     */
    public static String getAPIVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The model of the device.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The ANDROID_ID of the device, or null.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * False for a missing ANDROID_ID and for the one that many devices share.
     */
    public static boolean isAndroidIdValid(String androidId) {
        return StringUtil.isNotEmpty(androidId) && !INVALID_ANDROID_ID.equals(androidId);
    }

    /**
     * The device identifier: the ANDROID_ID when valid, else a random id made once and kept.
     */
    public static String getDeviceIdentifier(Context context) {
        String androidId = getAndroidId(context);
        if (isAndroidIdValid(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID_KEY, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The language code of the app locale as ISO 639-1 ("he" instead of Java's "iw").
     */
    public static String reverseJavaLocale() {
        Locale locale = AppData.getLocale();
        String language = locale != null ? locale.getLanguage() : "en";
        if ("iw".equals(language)) {
            return "he";
        }
        if ("in".equals(language)) {
            return "id";
        }
        if ("ji".equals(language)) {
            return "yi";
        }
        return language;
    }

    /**
     * True when the package is installed.
     */
    public static boolean isApplicationInstalled(String packageName) {
        try {
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when Google Play services are available.
     */
    public static boolean isGoogleLibsSupported(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    // ---- intents ----

    /**
     * Opens the url in the browser.
     */
    public static void launchBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(context, intent);
    }

    /**
     * Opens the url in the browser.
     */
    public static void launchBrowswer(Context context, String url) {
        launchBrowser(context, url);
    }

    /**
     * Lets the user send a mail with the subject and body; an HTML body is sent as such.
     */
    public static void launchMail(Context context, String subject, String body, boolean isHtml) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isHtml ? "text/html" : "message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, isHtml ? Html.fromHtml(body) : body);
        startActivity(context, Intent.createChooser(intent, subject));
    }

    /**
     * Opens a mail to the support address with the subject and body.
     */
    public static void launchSupportMail(Context context, String address, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            APLogger.error(TAG, "No activity for " + intent, e);
        }
    }
}
