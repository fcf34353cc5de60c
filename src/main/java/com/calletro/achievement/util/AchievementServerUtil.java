package com.calletro.achievement.util;

import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

/**
 * Where the achievement server is. Its base URL is the AppData property "achievement_server_url"
 * when it is set, else the production server.
 */
public class AchievementServerUtil {

    /**
     * AppData property: the achievement server's base URL, without a trailing slash.
     */
    public static final String SERVER_URL_PROPERTY = "achievement_server_url";

    private static final String PRODUCTION_SERVER_URL = "https://achievements.platform.example/api/v1";

    /**
     * The base URL that request paths ("/accounts/...") are appended to.
     */
    public static String getServerPrefix() {
        String serverUrl = AppData.getProperty(SERVER_URL_PROPERTY);
        return StringUtil.isNotEmpty(serverUrl) ? serverUrl : PRODUCTION_SERVER_URL;
    }
}
