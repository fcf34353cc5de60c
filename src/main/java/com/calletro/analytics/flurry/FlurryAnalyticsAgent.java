/*
 * Passes the base analytics hooks on to the Flurry SDK's static FlurryAgent calls, after the base
 * class has merged default properties into the event params. setParams supplies the API key and
 * blacklist; initializeAnalyticsAgent then injects storage, builds the agent with logging off and
 * sends the stored user id. start/stopTrackingSession open and close a Flurry session for each
 * context. Param maps are trimmed to their first ten keys in sorted order before sending.
 */
package com.calletro.analytics.flurry;

import android.content.Context;

import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.app.CustomApplication;
import com.calletro.util.APLogger;
import com.flurry.android.FlurryAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * Flurry Analytics.
 */
public class FlurryAnalyticsAgent extends BaseAnalyticsAgent {

    private static final String TAG = FlurryAnalyticsAgent.class.getSimpleName();
    public static final String API_KEY = "api_key";
    /**
     * Set only by setParams, so setParams must run before initializeAnalyticsAgent or it passes
     * a null key.
     */
    String apiKeyValue;


    public FlurryAnalyticsAgent() {
        APLogger.info(TAG, "version flurry 1.5");
    }

    @Override
    public void endTimedEvent(String event) {
        super.endTimedEvent(event);
        FlurryAgent.endTimedEvent(event);
    }


    /**
     * Builds the Flurry agent with the api key and sends the stored user id.
     *
     * @param appContext
     */
    @Override
    public void initializeAnalyticsAgent(Context appContext) {
        super.initializeAnalyticsAgent(appContext);
        // Builds with the application's own context rather than appContext.
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(CustomApplication.getAppContext(), apiKeyValue);

        // storage is usable here only because the super call above injected it.
        sendUserID(storage.getID());

    }

    @Override
    public void logEvent(String event) {
        super.logEvent(event);
        FlurryAgent.logEvent(event);
    }

    /**
     * @param eventName
     * @param params    - only the first 10 params are sent.
     */
    @Override
    public void logEvent(String eventName, TreeMap<String, String> params) {
        // The map is replaced here rather than in the base, so the defaults the base adds land in
        // the same map that is sent.
        if (params == null) {
            params = new TreeMap<>();
        }
        super.logEvent(eventName, params);
        // Trimming comes after the merge, so default properties count toward the ten and can push
        // out caller keys that sort later.
        leave10FirstParams(params);
        FlurryAgent.logEvent(eventName, params);
    }

    @Override
    public void sendUserID(String id) {
        super.sendUserID(id);
        FlurryAgent.setUserId(id);
    }

    @Override
    public void setParams(Map params) {
        super.setParams(params);
        // Unlike the base, this reads the key without checking, so the map must be non-null and
        // contain api_key.
        apiKeyValue = params.get(API_KEY).toString();
    }

    @Override
    public void startTimedEvent(String event) {
        super.startTimedEvent(event);
        // The true flag logs the event as timed, so a later endTimedEvent with the same name
        // closes it.
        FlurryAgent.logEvent(event, true);
    }

    @Override
    public void startTimedEvent(String event, TreeMap<String, String> params) {
        if (params == null) {
            params = new TreeMap<>();
        }
        super.startTimedEvent(event, params);
        leave10FirstParams(params);
        // The params have already been merged with defaults and trimmed, and are sent as a timed
        // event.
        FlurryAgent.logEvent(event, params, true);
    }

    /**
     * Start session.
     *
     * @param context
     */
    @Override
    public void startTrackingSession(Context context) {
        super.startTrackingSession(context);
        APLogger.info(TAG,  "Start session with context : " + context.getClass().getSimpleName());
        FlurryAgent.onStartSession(context);
    }


    @Override
    public void stopTrackingSession(Context context) {
        super.stopTrackingSession(context);
        APLogger.info(TAG,"End session with context : " + context.getClass().getSimpleName());
        FlurryAgent.onEndSession(context);
    }

    private void leave10FirstParams(TreeMap<String, String> params) {
        //Flurry support 10 parameters
        if (params.size() > 10) {
            while (params.size() > 10) {
                // TreeMap keeps its keys sorted, so lastKey is always the greatest key; thirteen
                // keys a through m lose m, l and k.
                params.remove(params.lastKey());
            }
        }
    }
}
