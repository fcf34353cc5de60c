/*
 * Stand-in for com.urbanairship.util.UriUtils of the Urban Airship SDK (not served).
 */
package com.urbanairship.util;

import android.net.Uri;

public class UriUtils {

    private UriUtils() {
    }

    /** The text as a Uri, or null for null text. */
    public static Uri parse(String text) {
        return text == null ? null : Uri.parse(text);
    }
}
