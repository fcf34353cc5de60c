package com.calletro.zapp.model;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.util.AppData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * What identifies the app to the zapp part of the content server: bundle identifier, store,
 * version and language. Its fields are sent as query parameters with the app's requests.
 */
public class APAppMetaData {

    /**
     * Path parts of the app's files on the content server: accounts/{namespace}/apps/...
     */
    public static final String ACCOUNTS_PATH = "accounts";
    public static final String APPS_PATH = "apps";

    protected String bundle_identifier;
    protected String store;
    protected String version;
    protected String language;

    public void setBundle_identifier(String bundle_identifier) {
        this.bundle_identifier = bundle_identifier;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The URL of one of the app's files:
     * scheme://authority/accounts/{namespace}/apps/{path}/{fileName}?bundle_identifier=..&store=..
     */
    public static String buildUrl(String path, String fileName) {
        return APAccountLoader.createMetaData().buildFileUrl(path, fileName);
    }

    /**
     * Like buildUrl, with this metadata as the query; a null path puts the file right under apps.
     */
    public String buildFileUrl(String path, String fileName) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(APLoaderRequestsHelper.getUriScheme())
                .encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath(ACCOUNTS_PATH)
                .appendPath(AppData.getCrossDomainAccountId())
                .appendPath(APPS_PATH);
        if (path != null) {
            builder.appendPath(path);
        }
        builder.appendPath(fileName);

        JsonObject fields = new Gson().toJsonTree(this).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            builder.appendQueryParameter(field.getKey(), field.getValue().getAsString());
        }
        return builder.build().toString();
    }
}
