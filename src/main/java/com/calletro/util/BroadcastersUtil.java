package com.calletro.util;

import com.calletro.model.APBroadcaster;

/**
 * Broadcaster helpers.
 */
public class BroadcastersUtil {

    private static final String LOCALE_EXTENSION = "locale";

    /**
     * The language of the broadcaster (its "locale" extension, e.g. "en"), or "".
     */
    public static String localeStringForBroadcaster(APBroadcaster broadcaster) {
        Object locale = broadcaster.getExtension(LOCALE_EXTENSION);
        return locale != null ? String.valueOf(locale) : "";
    }
}
