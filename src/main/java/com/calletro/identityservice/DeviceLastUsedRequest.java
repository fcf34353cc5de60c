/*
 * Sends a PUT to the identity service that records when a device was last used, in either the feed
 * field or the cm field, and reports the outcome to a listener. URL is built once, when the class
 * loads, from AISUtil.getHostUrl, so later changes to the host properties do not reach it. Each
 * instance fills its device id into that template.
 */
package com.calletro.identityservice;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.calletro.util.server.HttpTask;
import com.calletro.util.server.ServerUtil;

import java.util.HashMap;

public class DeviceLastUsedRequest {

    private String queryUrl;
    private long lastUsedAt;
    private AsyncTaskListener<Boolean> listener;
    private HashMap<String, String> params = new HashMap<>();


    public static final String URL = AISUtil.getHostUrl() + "devices/{{device_id}}.json";

    public static final String CM_PARAM = "device[cm_last_used_at]";
    public static final String FEED_PARAM = "device[feed_last_used_at]";

    public static final String TAG = DeviceLastUsedRequest.class.getSimpleName();


    private int maxRetries = 4;

    public DeviceLastUsedRequest(String deviceId,long lastUsedAt,Boolean feedLastUsed, AsyncTaskListener<Boolean> listener) {

        // The device id replaces the placeholder text exactly as given; a null id makes replace
        // throw.
        queryUrl = URL.replace("{{device_id}}", deviceId);

        this.lastUsedAt = lastUsedAt;
        APLogger.debug(TAG, "queryUrl:: " + queryUrl);

        // feedLastUsed is unboxed here, so null throws NullPointerException. true sends only
        // FEED_PARAM and false sends only CM_PARAM. The timestamp goes out as its decimal string,
        // so 1500 becomes "1500".
        if(feedLastUsed){
            this.params.put(FEED_PARAM, "" + this.lastUsedAt);
        } else{
            this.params.put(CM_PARAM, "" + this.lastUsedAt);
        }

        this.listener = listener;
    }

    public void execute2(){
        sendRequest();
    }

    private void sendRequest(){
        new HttpTask(queryUrl, HttpTask.ActionType.PUT, ServerUtil.EncodingFormat.Default, params, new AsyncTaskListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Object result) {
                // Any completed response is cast to String and reported as true, whatever its
                // body. Failures arrive in handleException and are wrapped as
                // APConnectionException.
                this.handleResult((String) result);
            }

            public void handleResult(String result){


                APLogger.debug(TAG, "result:: " + result);
                listener.onTaskComplete(true);

            }

            @Override
            public void handleException(Exception e) {
                APException exception = new APException.APConnectionException(e);
                listener.handleException(exception);

            }
        }).execute();
    }


}
