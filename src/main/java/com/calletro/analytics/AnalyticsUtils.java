package com.calletro.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the player screen's web overlay.
 */
public class AnalyticsUtils {

    /**
     * Logs that the web view opened the url.
     */
    public static void sendOpenWebViewAnalytics(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        AnalyticsAgentUtil.logEvent("Open Web View", params);
    }
}
