package com.calletro.util;

import android.util.Log;

/**
 * The project's logger: writes to the Android log under the caller's tag.
 */
public class APLogger {

    /**
     * Logs a debug message.
     */
    public static void debug(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Logs an info message.
     */
    public static void info(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Logs a warning.
     */
    public static void warn(String tag, String msg) {
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Logs an error.
     */
    public static void error(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Logs an error with its cause.
     */
    public static void error(String tag, String msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }
}
