/*
 * Stand-in for com.devbrackets.android.exomedia.util.TimeFormatUtil of ExoMedia 4.x (exomedia is not served).
 */
package com.devbrackets.android.exomedia.util;

import java.util.Locale;

/**
 * Formats times.
 */
public final class TimeFormatUtil {

    private TimeFormatUtil() {
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on; "--:--" for a negative time.
     */
    public static String formatMs(long milliseconds) {
        if (milliseconds < 0) {
            return "--:--";
        }
        long seconds = (milliseconds / 1000) % 60;
        long minutes = (milliseconds / 60000) % 60;
        long hours = (milliseconds / 3600000) % 24;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
