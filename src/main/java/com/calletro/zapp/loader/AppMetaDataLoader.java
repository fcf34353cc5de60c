package com.calletro.zapp.loader;

import com.calletro.loader.json.interactors.APLoaderObservableImpl;
import com.calletro.util.APLogger;
import com.calletro.zapp.model.APAppMetaData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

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
     * Requests the file on the io scheduler; the map is emitted on the main thread.
     */
    public Observable<Map> load() {
        String url = metaData.buildFileUrl(null, APP_METADATA_FILE_NAME);
        APLogger.debug(TAG, "Url " + url);
        return new APLoaderObservableImpl(false, url, new HashMap<String, String>())
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, Map>() {
                    @Override
                    public Map call(String json) {
                        return getLocalizationStrings(json);
                    }
                });
    }

    private Map<String, String> getLocalizationStrings(String json) {
        AppMetaDataFile file = new Gson().fromJson(json, new TypeToken<AppMetaDataFile>() {}.getType());
        Map<String, String> strings = null;
        if (file != null && file.localizations != null) {
            strings = file.localizations.get(metaData.getLanguage());
        }
        return strings != null ? strings : new HashMap<String, String>();
    }

    /**
     * The part of the metadata file this loader reads.
     */
    private static class AppMetaDataFile {
        Map<String, Map<String, String>> localizations;
    }
}
