/*
 * Gives every analytics hook a default implementation, most of them empty, so a concrete agent
 * overrides only what its service supports. initializeAnalyticsAgent must run first, because it
 * injects storage, which the param-taking logEvent, startTimedEvent and generalPlayerInfoEvent
 * then use to merge default properties into the caller's map for the subclass to send. setParams
 * reads a ';'-delimited blacklist that isNotBlacklisted checks case-insensitively and
 * getConfiguration reports verbatim. getExtraParameters filters the broadcaster's JSON extensions
 * down to the requested keys.
 */
package com.calletro.analytics;

import android.content.Context;

import com.calletro.app.CustomApplication;
import com.calletro.player.wrappers.PlayerViewWrapper;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAnalyticsAgent {
    protected static final String BLACKLISTED_EVENTS_KEY = "blacklisted_events";
    protected static final String BLACKLISTED_EVENTS_DELIMITER = ";";

    /**
     * Holds the runtime class name, so an instance of a subclass stores the subclass's name rather
     * than this base class's.
     */
    protected String clazz = getClass().getName();

    /**
     * Holds the lowercased blacklist entries. It stays null until setParams sees the blacklist
     * key, and isNotBlacklisted treats null as allowing every event.
     */
    protected Set<String> blackListEvents;

    @Inject
    protected AnalyticsStorage storage;
    /**
     * Holds the raw blacklist string as received, not lowercased, so getConfiguration can hand it
     * back unchanged.
     */
    protected String originalsListEvents;

    /***
     * Initialize analytics agent, inject analytics storage ,etc.
     * @param appContext
     */
    public void initializeAnalyticsAgent(Context appContext) {
        // appContext is not used; the component comes from the application singleton, and the cast
        // requires that singleton to be a CustomApplication.
        CustomApplication context = (CustomApplication) CustomApplication.getAppContext();
        context.getAnalyticsStorageComponent().inject(this);
    }

    public void startTrackingSession(Context context) {
    }

    public void stopTrackingSession(Context context) {
    }

    public void analyticsSwitch(boolean enabled) {
    }

    public void logEvent(String event) {
    }

    /**
     * @param eventName - Name of the event to log
     * @param params    - Details to include in the event log.
     *                  May be null.
     */
    public void logEvent(String eventName, TreeMap<String, String> params) {

        // A null map is replaced only locally, so the defaults added below reach no caller;
        // overriding agents pass a non-null map so they receive them.
        if (params == null) {
            params = new TreeMap<>();
        }
        try {
            // putAll overwrites caller entries with matching keys, so params {screen=home} merged
            // with defaults {screen=app, user=7} becomes {screen=app, user=7}. storage must
            // already be injected.
            params.putAll(storage.getDefaultMapProperties());
        } catch (JSONException e) {
            // On a JSON failure params keeps only its own entries and the event goes on without
            // defaults.
            e.printStackTrace();
        }

    }

    public void startTimedEvent(String event) {
    }

    public void startTimedEvent(String eventName, TreeMap<String, String> params) {

        if (params == null) {
            params = new TreeMap<>();
        }

        try {
            params.putAll(storage.getDefaultMapProperties());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void endTimedEvent(String event) {
    }

    public void sendUserID(String id) {

    }

    public void sendStandardProperties(JSONObject jsonObject) {
    }

    /***
     * Add dynamic props, users props, etc.
     *
     * @param jsonObject
     */
    public void sendUserProperties(JSONObject jsonObject) throws JSONException {
    }

    public void initPlayerSession(Playable playable, PlayerViewWrapper playerView, int position) {
    }

    public void handlePlayerError(String errorDetails) {
    }

    public void logPlayEvent(long lastPosition) {
    }


    public void logPlayerEnterBackground() {
    }

    public void logPauseButtonPressed() {
    }

    public void logResumeButtonPressed() {
    }

    public void logPauseEvent(long lastPosition) {
    }

    public void logStopEvent(long lastPosition) {
    }

    public void logVideoEndEvent(long currentPosition) {
    }

    public void logSeekStartEvent(long lastPosition) {
    }

    public void logVideoEvent(String event, TreeMap<String, String> params) {
    }

    public void logSeekEndEvent(int absProgress) {
    }

    public void logBufferingStartEvent() {
    }

    public void logBufferingEndEvent() {
    }

    public void generalPlayerInfoEvent(Map<String, String> params) {
        if (params == null) {
            params = new TreeMap<>();
        }

        try {
            // Does the same merge as logEvent but accepts any Map type, so the caller's map must
            // support putAll.
            params.putAll(storage.getDefaultMapProperties());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void logFullscreenPressed(int state) {
    }

    public void createTracking(Context appContext) {
    }

    public void pauseTracking(Context appContext) {
    }

    public void resumeTracking(Context appContext) {
    }

    public void setScreenView(String screenName) {
    }

    public void flushEvents(Context context) {
    }

    public void setParams(Map params) {
        // A null map, or one without the blacklist key, leaves the current blacklist in place.
        if (params != null) {
            if (params.containsKey(BLACKLISTED_EVENTS_KEY)) {
                originalsListEvents = params.get(BLACKLISTED_EVENTS_KEY).toString();
                String[] splitted = StringUtil.toArray(originalsListEvents, BLACKLISTED_EVENTS_DELIMITER);


                // Entries are lowercased so that matching ignores case, and the HashSet collapses
                // entries that differ only in case.
                this.blackListEvents = new HashSet<>(listToLowercase(Arrays.asList(splitted)));
            }

        }
    }

    public Map<String, String> getConfiguration() {
        Map<String, String> map = new HashMap<>();
        // Only a non-empty stored string is reported, so an agent that never received a blacklist
        // returns an empty map.
        if (StringUtil.isNotEmpty(originalsListEvents)) {
            map.put(BLACKLISTED_EVENTS_KEY, originalsListEvents);
        }
        return map;
    }

    public boolean isNotBlacklisted(String eventName) {
        // An event is allowed when no blacklist has been set or when StringUtil.isNotEmpty rejects
        // the name.
        if (blackListEvents == null || !StringUtil.isNotEmpty(eventName)) {
            return true;
        }
        // For example, the blacklist {play} rejects both 'Play' and 'PLAY', because the name is
        // lowercased before the lookup.
        return !blackListEvents.contains(eventName.toLowerCase());
    }

    /**
     * A null key set gives an empty map, and requested keys missing from the extensions are
     * skipped. The result is sorted by key.
     */
    protected Map<String, String> getExtraParameters(Set<String> listOfKeys) {
        Map<String, String> map = new TreeMap<>();

        // The broadcaster's extensions are read and parsed again on every call; nothing is cached.
        final Map<String, String> extensionsMap = getParamsForMatch();
        for (String key : extensionsMap.keySet()) {
            if (listOfKeys != null && listOfKeys.contains(key)) {
                map.put(key, extensionsMap.get(key));
            }
        }
        return map;
    }

    private Map<String, String> getParamsForMatch() {
        final Map<String, String> paramsForMatch = new TreeMap<>();
        // The anonymous TypeToken subclass keeps the generic TreeMap<String, String> type that
        // Gson needs to build a map of strings.
        final Type type = new TypeToken<TreeMap<String, String>>() {
        }.getType();
        final String extensions = AppData.getBroadcaster().getExtensions();
        final Map<String, String> treemap = new Gson().fromJson(extensions, type);
        // Gson yields null for null or empty input, so a missing extensions string leads to an
        // empty map rather than null.
        if (treemap != null) {
            paramsForMatch.putAll(treemap);
        }
        return paramsForMatch;
    }

    public void trackCampaignParamsFromUrl(String url) {
    }

    /**
     * Lowercases with the default locale, as isNotBlacklisted does, so both sides of the
     * comparison are lowercased the same way.
     */
    List<String> listToLowercase(List<String> list) {
        List<String> result = new ArrayList<>();
        for (String s : list) {
            result.add(s.toLowerCase());
        }
        return result;
    }
}
