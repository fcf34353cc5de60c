package com.calletro.loader.json.interactors;

import com.calletro.util.APLogger;
import com.calletro.util.server.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * The request of a loader as an Observable: a GET, or a POST with an empty body (the parameters
 * are in the URL), sent when subscribed to. It emits the response body, or fails with the
 * connection exception (which carries the HTTP status).
 */
public class APLoaderObservableImpl {

    private static final String TAG = APLoaderObservableImpl.class.getSimpleName();

    private final boolean doPost;
    private final String url;
    private final HashMap<String, String> headers;

    public APLoaderObservableImpl(boolean doPost, String url, Map<String, String> headers) {
        this.doPost = doPost;
        this.url = url;
        this.headers = headers != null ? new HashMap<>(headers) : new HashMap<String, String>();
    }

    public Observable<String> execute() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    ConnectionManager.HttpClientContract client = ConnectionManager.getGeneralClient();
                    String response = doPost ? client.doPost(url, "", headers) : client.doGet(url, headers);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    APLogger.error(TAG, (doPost ? "POST " : "GET ") + url + " failed: " + e.getMessage());
                    subscriber.onError(e);
                }
            }
        });
    }
}
