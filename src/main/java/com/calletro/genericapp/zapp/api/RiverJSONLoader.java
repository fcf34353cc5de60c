package com.calletro.genericapp.zapp.api;

import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.APLogger;
import com.calletro.util.server.ConnectionManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the app's Zapp screens: a JSON array of screens fetched from the given URL. Emits the
 * list once and completes, or emits the error.
 */
public class RiverJSONLoader extends Observable<List<ZappScreen>> {

    private static final String TAG = RiverJSONLoader.class.getSimpleName();

    public RiverJSONLoader(final String url) {
        super(new OnSubscribe<List<ZappScreen>>() {
            @Override
            public void call(Subscriber<? super List<ZappScreen>> subscriber) {
                try {
                    APLogger.debug(TAG, "loading screens from " + url);
                    String json = ConnectionManager.getGeneralClient().doGet(url, null);
                    subscriber.onNext(parseScreens(json));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Parses a JSON array of screens; data sources go through their own deserializer.
     */
    public static List<ZappScreen> parseScreens(String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ZappScreen.DataSource.class, new ZappScreen.DataSource.UiComponentDataSourceDeserializer())
                .create();
        List<ZappScreen> screens = gson.fromJson(json, new TypeToken<List<ZappScreen>>() {
        }.getType());
        if (screens == null) {
            throw new IllegalStateException("No screens in " + json);
        }
        return screens;
    }
}
