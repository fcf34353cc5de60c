package com.calletro.zapp.loader;

import com.calletro.loader.json.interactors.APLoaderObservableImpl;

import java.util.HashMap;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The request for the app's localization strings: the app metadata file on the content server.
 */
public class LocalizationAPI {

    /**
     * The file's JSON text, requested on the io scheduler.
     */
    public Observable<String> getAppMetaData(String url) {
        return new APLoaderObservableImpl(false, url, new HashMap<String, String>())
                .execute()
                .subscribeOn(Schedulers.io());
    }
}
