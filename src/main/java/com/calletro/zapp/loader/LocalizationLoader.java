package com.calletro.zapp.loader;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Loads the localization strings of one language from the app metadata file:
 * {"localizations": {"en": {"key": "text"}, ...}}. A language the file lacks gives an empty map.
 */
public class LocalizationLoader {

    LocalizationAPI localizationAPI;

    public LocalizationLoader() {
        LocalizationAPIMembersInjector.create(new Provider<LocalizationAPI>() {
            @Override
            public LocalizationAPI get() {
                return new LocalizationAPI();
            }
        }).injectMembers(this);
    }

    /**
     * Requests the file at the url; the strings are emitted on the main thread.
     */
    public Observable<Map> load(String url, final String language) {
        return localizationAPI.getAppMetaData(url)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, Map>() {
                    @Override
                    public Map call(String json) {
                        return getLocalizationStrings(json, language);
                    }
                });
    }

    private static Map<String, String> getLocalizationStrings(String json, String language) {
        AppMetaDataFile file = new Gson().fromJson(json, AppMetaDataFile.class);
        Map<String, String> strings = null;
        if (file != null && file.localizations != null) {
            strings = file.localizations.get(language);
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
