package com.calletro.zapp.loader;

import com.calletro.util.APLogger;
import com.calletro.zapp.model.APAppMetaData;

import java.util.Map;

import rx.Observable;

/**
 * Loads the app's metadata file (accounts/{namespace}/apps/app_metadata.json) and emits the
 * localization strings of the app's language: {"localizations": {"en": {"key": "text"}, ...}}.
 * A language the file lacks gives an empty map.
 */
public class AppMetaDataLoader {

    private static final String TAG = AppMetaDataLoader.class.getSimpleName();

    public static final String APP_METADATA_FILE_NAME = "app_metadata.json";

    private final APAppMetaData metaData;

    public AppMetaDataLoader(APAppMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * Requests the file through the LocalizationLoader; the map is emitted on the main thread.
     */
    public Observable<Map> load() {
        String url = metaData.buildFileUrl(null, APP_METADATA_FILE_NAME);
        APLogger.debug(TAG, "Url " + url);
        return new LocalizationLoader().load(url, metaData.getLanguage());
    }
}
