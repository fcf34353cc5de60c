/*
 * Carries out send() for one script-side XMLHttpRequest. The bridge's open creates a RequestSender
 * that holds the script object, the URL, the method and the header map. When the script calls
 * send, the HTTP call runs on the io scheduler. Its body or error comes back on the main thread to
 * the listener, which writes it onto the script object. The listener is held weakly, and if it has
 * been collected, the result is dropped.
 */
package com.calletro.jspipes;

import com.calletro.util.APLogger;
import com.calletro.util.exception.APException;
import com.calletro.util.server.ConnectionManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSValue;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

class RequestSender extends JSFunction {

    private static final String TAG = RequestSender.class.getSimpleName();
    /**
     * The script's request object; each callback hands it back so the listener updates that same
     * object.
     */
    private JSValue jsValue;
    private String url;
    private String httpMethod;
    private HashMap<String, String> headers;
    /**
     * Weak, so a pending request does not keep the listener alive; each use must null-check get().
     */
    private WeakReference<RequestListener> listener;

    private void changeState(int stateValue) {
        RequestListener rl = listener.get();
        if (rl != null) {
            rl.onReadyStateChange(stateValue, jsValue);
        }
    }

    RequestSender(JSContext context, JSValue jsValue, String url, RequestListener requestListener) {
        // "send" names the method below, which JSFunction runs when the script calls send.
        super(context, "send");
        this.jsValue = jsValue;
        this.url = url;
        // The request's own method and headers, as open left them: another request opened before
        // this one is sent must not change them.
        httpMethod = requestListener.getHttpMethod();
        headers = requestListener.getHeaders();
        listener = new WeakReference<>(requestListener);
    }

    /**
     * For GET the body is ignored; for POST its toString() is sent. Any other method makes no
     * request and delivers null as the response text. The call returns at once, so the script sees
     * results only through its handlers.
     */
    public void send(final JSValue body) throws APException.APConnectionException {
        APLogger.debug(TAG, "sending request");
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String responseData = null;
                try {
                    ConnectionManager.HttpClientContract client = ConnectionManager.getGeneralClient();
                    if ("GET".equals(httpMethod)) {
                        responseData = client.doGet(url, headers);
                    }

                    if ("POST".equals(httpMethod)) {
                        responseData = client.doPost(url, body.toString(), headers);
                    }

                    subscriber.onNext(responseData);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Any client exception, such as a connection failure, goes to the error action
                    // below.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String body) {
                        RequestListener rl = listener.get();
                        if (rl != null) {
                            rl.deliverOkResponse(body, jsValue);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        RequestListener rl = listener.get();
                        if (rl != null) {
                           rl.onError(error, jsValue);
                        }
                        APLogger.error(TAG, "http request exception", error);
                    }
                });
    }


    interface RequestListener {
        /**
         * Same value as the DONE state of XMLHttpRequest.readyState.
         */
        int STATE_DONE = 4;

        HashMap<String, String> getHeaders();
        void onReadyStateChange(int state, JSValue body);
        void onError(Throwable error, JSValue jsValue);
        void deliverOkResponse(String body, JSValue jsValue);
        String getHttpMethod();
    }
}
