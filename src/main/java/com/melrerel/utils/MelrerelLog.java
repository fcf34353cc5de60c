package com.melrerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's log and its small helpers (bitmaps, text, platform and network checks).
 * Everything is written to the Android log under one tag.
 */
public class MelrerelLog {

    private static final String TAG = "MelrerelSDK";

    /**
     * Logs a debug message; any object is logged through its string value.
     */
    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Logs an info message.
     */
    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Logs a warning.
     */
    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    /**
     * Logs a warning, same as {@link #warn(String)}.
     */
    public static void warning(String message) {
        warn(message);
    }

    /**
     * Logs an error message.
     */
    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Logs an exception with its stack trace.
     */
    public static void logException(Throwable e) {
        Log.e(TAG, "Exception: " + e, e);
    }

    /**
     * Logs an exception with its stack trace, same as {@link #logException(Throwable)}.
     */
    public static void exception(Throwable e) {
        logException(e);
    }

    /**
     * @return true from Honeycomb (API 11) on, where AsyncTask.execute runs tasks one at a time
     */
    public static boolean isHoneycombOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * @return true when tasks should go to the thread pool executor to run in parallel
     */
    public static boolean shouldUseExecutor() {
        return isHoneycombOrAbove();
    }

    /**
     * @return true when the device has a connected network; false without a context
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Removes HTML markup, e.g. "&lt;b&gt;Hi&lt;/b&gt;" becomes "Hi". Null stays null.
     */
    public static String stripHtml(String text) {
        if (text == null) {
            return null;
        }
        return Html.fromHtml(text).toString().trim();
    }

    /**
     * Turns the escaped line breaks of a push text ("\n" written as two characters) into real ones.
     * Null stays null.
     */
    public static String formatText(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\n", "\n");
    }

    /**
     * Downloads a bitmap; null when the url is empty or the download or decoding fails.
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            error("Cannot load bitmap from " + url + " : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads the big picture of a push; null when it cannot be loaded.
     */
    public static Bitmap loadBitmap(String url) {
        return loadBitmapFromUrl(url);
    }

    /**
     * Loads a bitmap from a url ("scheme://...") or from a local file path; null when it cannot be
     * loaded.
     */
    public static Bitmap getBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.contains("://")) {
            return loadBitmapFromUrl(path);
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Draws a drawable into a new bitmap of its intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
