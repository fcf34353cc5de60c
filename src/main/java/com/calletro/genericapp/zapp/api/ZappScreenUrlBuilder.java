package com.calletro.genericapp.zapp.api;

import android.net.Uri;
import android.text.TextUtils;

import com.calletro.genericapp.zapp.model.ZappMetaData;
import com.calletro.loader.APLoaderRequestsHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Builds the URL of the app's Zapp screens JSON on the content server:
 * scheme://authority/accounts/{namespace}/apps/river.json?bundle_identifier=..&store=..&version=..&language=..
 * (one query parameter for each field of the app metadata). A "screens_url" parameter in the URL
 * the app was opened with replaces it when it points to the same scheme and content server.
 */
public class ZappScreenUrlBuilder {

    public static final String SCREENS_FILE_NAME = "river.json";
    public static final String SCREENS_URL_PARAMETER = "screens_url";

    private final Uri schemeData;
    private final ZappMetaData zappMetaData;

    public ZappScreenUrlBuilder(Uri schemeData, ZappMetaData zappMetaData) {
        this.schemeData = schemeData;
        this.zappMetaData = zappMetaData;
    }

    /**
     * The URL the screens JSON is read from.
     */
    public String getScreensUrl() {
        if (schemeData != null && schemeData.isHierarchical()
                && schemeData.getQueryParameter(SCREENS_URL_PARAMETER) != null) {
            Uri screensUri = Uri.parse(schemeData.getQueryParameter(SCREENS_URL_PARAMETER));
            if (TextUtils.equals(screensUri.getScheme(), zappMetaData.getScheme())
                    && TextUtils.equals(screensUri.getEncodedAuthority(), APLoaderRequestsHelper.getUriAuthority())) {
                return screensUri.toString();
            }
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme(zappMetaData.getScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath(zappMetaData.getAccountsPath())
                .appendPath(zappMetaData.getNamespace())
                .appendPath(zappMetaData.getAppsPath())
                .appendPath(SCREENS_FILE_NAME);

        if (zappMetaData.getAppMetaData() != null) {
            JsonObject metaData = new Gson().toJsonTree(zappMetaData.getAppMetaData()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : metaData.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return builder.build().toString();
    }
}
