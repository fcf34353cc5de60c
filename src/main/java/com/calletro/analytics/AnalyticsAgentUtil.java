package com.calletro.analytics;

import android.content.Context;

import com.calletro.app.CustomApplication;
import com.calletro.loader.image.ImageLoader;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.PreferenceUtil;

import org.json.JSONException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.inject.Inject;

/**
 * The app's entry point for analytics: events, timed events, screen views and player events.
 * Every event gets the default properties of the AnalyticsStorage and goes to the log; events,
 * timed events and screen views also go to the analytics agents configured as "analytics"
 * plug-ins (each set up with its plug-in configuration on first use), except the events an agent
 * blacklists. Nothing is sent while analytics is switched off.
 */
public class AnalyticsAgentUtil {

    private static final String TAG = AnalyticsAgentUtil.class.getSimpleName();

    private static final String ANALYTICS_ENABLED_KEY = "analytics_enabled";
    private static final String SCREEN_NAME_SEPARATOR = ": ";

    private static AnalyticsAgentUtil instance;

    @Inject
    AnalyticsStorage analyticsStorage;

    private final Deque<String> screenViews = new ArrayDeque<>();
    private final Set<BaseAnalyticsAgent> initializedAgents = Collections.newSetFromMap(new IdentityHashMap<BaseAnalyticsAgent, Boolean>());
    private boolean videoEventsEnabled;

    /**
     * The kinds of analytics data.
     */
    public enum DataTypes {
        EVENT,
        TIMED_EVENT,
        SCREEN_VIEW,
        PLAYER_EVENT
    }

    private AnalyticsAgentUtil() {
    }

    /**
     * The shared instance, injected with the analytics storage.
     */
    public static synchronized AnalyticsAgentUtil getInstance() {
        if (instance == null) {
            instance = new AnalyticsAgentUtil();
            ((CustomApplication) CustomApplication.getAppContext()).getAnalyticsStorageComponent().inject(instance);
        }
        return instance;
    }

    /**
     * True unless analytics was switched off.
     */
    public boolean getAnalyticsEnabled() {
        return PreferenceUtil.getInstance().getBooleanPref(ANALYTICS_ENABLED_KEY, true);
    }

    /**
     * Switches analytics on or off, kept for the next starts.
     */
    public void setAnalyticsEnabled(boolean enabled, Context context) {
        PreferenceUtil.getInstance().setBooleanPref(ANALYTICS_ENABLED_KEY, enabled);
        APLogger.info(TAG, "Analytics " + (enabled ? "enabled" : "disabled"));
    }

    /**
     * Lets the player events of the current playback through; set when playback starts.
     */
    public void enableVideoEvents() {
        videoEventsEnabled = true;
    }

    private TreeMap<String, String> withDefaults(Map<String, String> params) {
        TreeMap<String, String> result = new TreeMap<>();
        if (params != null) {
            result.putAll(params);
        }
        if (analyticsStorage != null) {
            try {
                result.putAll(analyticsStorage.getDefaultMapProperties());
            } catch (JSONException e) {
                APLogger.error(TAG, "Bad default analytics properties", e);
            }
        }
        return result;
    }

    private void send(DataTypes type, String name, Map<String, String> params) {
        if (!getAnalyticsEnabled()) {
            return;
        }
        APLogger.info(TAG, type + " " + name + (params != null ? " " + withDefaults(params) : ""));
        if (type == DataTypes.PLAYER_EVENT) {
            return;
        }
        for (BaseAnalyticsAgent agent : getAgents()) {
            if (!agent.isNotBlacklisted(name)) {
                continue;
            }
            if (type == DataTypes.SCREEN_VIEW) {
                agent.setScreenView(name);
            } else if (type == DataTypes.TIMED_EVENT) {
                agent.startTimedEvent(name, params != null ? new TreeMap<>(params) : null);
            } else if (params != null) {
                agent.logEvent(name, new TreeMap<>(params));
            } else {
                agent.logEvent(name);
            }
        }
    }

    /**
     * The agents of the configured analytics plug-ins; none before the plug-ins are loaded.
     */
    private synchronized List<BaseAnalyticsAgent> getAgents() {
        List<BaseAnalyticsAgent> agents = new ArrayList<>();
        List<PluginManager.InitiatedPlugin> plugins;
        try {
            plugins = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS);
        } catch (NullPointerException e) {
            // the plug-in list is not loaded yet
            return agents;
        }
        for (PluginManager.InitiatedPlugin plugin : plugins) {
            if (!(plugin.instance instanceof BaseAnalyticsAgent)) {
                continue;
            }
            BaseAnalyticsAgent agent = (BaseAnalyticsAgent) plugin.instance;
            if (initializedAgents.add(agent)) {
                agent.setParams(plugin.configuration);
                agent.initializeAnalyticsAgent(CustomApplication.getAppContext());
            }
            agents.add(agent);
        }
        return agents;
    }

    /**
     * Logs an event.
     */
    public static void logEvent(String eventName) {
        getInstance().send(DataTypes.EVENT, eventName, null);
    }

    /**
     * Logs an event with its parameters.
     */
    public static void logEvent(String eventName, Map<String, String> params) {
        getInstance().send(DataTypes.EVENT, eventName, params);
    }

    /**
     * Logs the start of a timed event with its parameters.
     */
    public static void logTimedEvent(String eventName, Map<String, String> params) {
        getInstance().send(DataTypes.TIMED_EVENT, eventName, params);
    }

    /**
     * The analytics screen name a cell passes to the screen it opens.
     */
    public static String getScreenName(ImageLoader.ImageHolder holder) {
        return holder != null ? holder.getExtension("analytics_screen_name") : null;
    }

    /**
     * Reports a screen view named by its parts ("Show", "My Show" → "Show: My Show") and puts it
     * on the screen stack.
     */
    public static void setScreenView(String... nameParts) {
        StringBuilder screenName = new StringBuilder();
        for (String part : nameParts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            if (screenName.length() > 0) {
                screenName.append(SCREEN_NAME_SEPARATOR);
            }
            screenName.append(part);
        }
        AnalyticsAgentUtil util = getInstance();
        synchronized (util.screenViews) {
            util.screenViews.push(screenName.toString());
        }
        util.send(DataTypes.SCREEN_VIEW, screenName.toString(), null);
    }

    /**
     * Reports a screen view of a page that shows the given holder ("Tabs", holder "News" →
     * "Tabs: News").
     */
    public static void setScreenView(String screenType, ImageLoader.ImageHolder holder) {
        setScreenView(screenType, holder != null ? holder.getTitle() : null);
    }

    /**
     * Takes the last screen off the screen stack and reports the one below it again.
     */
    public static void popScreenView() {
        AnalyticsAgentUtil util = getInstance();
        String previous;
        synchronized (util.screenViews) {
            util.screenViews.poll();
            previous = util.screenViews.peek();
        }
        if (previous != null) {
            util.send(DataTypes.SCREEN_VIEW, previous, null);
        }
    }

    private static void logPlayerEvent(String eventName, long position, boolean endsPlayback) {
        AnalyticsAgentUtil util = getInstance();
        if (!util.videoEventsEnabled) {
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("position", String.valueOf(position));
        util.send(DataTypes.PLAYER_EVENT, eventName, params);
        if (endsPlayback) {
            util.videoEventsEnabled = false;
        }
    }

    /**
     * Reports that playback started (or resumed) at the position.
     */
    public static void logPlayEvent(long position) {
        Map<String, String> params = new TreeMap<>();
        params.put("position", String.valueOf(position));
        getInstance().send(DataTypes.PLAYER_EVENT, "Play", params);
    }

    /**
     * Reports a pause at the position.
     */
    public static void logPauseEvent(long position) {
        logPlayerEvent("Pause", position, false);
    }

    /**
     * Reports that playback stopped at the position.
     */
    public static void logStopEvent(long position) {
        logPlayerEvent("Stop", position, true);
    }

    /**
     * Reports that the video ended at the position.
     */
    public static void logVideoEndEvent(long position) {
        logPlayerEvent("Video End", position, true);
    }

    /**
     * Reports the start of a seek from the position.
     */
    public static void logSeekStartEvent(long position) {
        logPlayerEvent("Seek Start", position, false);
    }

    /**
     * Reports the end of a seek at the position.
     */
    public static void logSeekEndEvent(long position) {
        logPlayerEvent("Seek End", position, false);
    }

    /**
     * Reports that the app went to the background while playing.
     */
    public static void logPlayerEnterBackground() {
        getInstance().send(DataTypes.PLAYER_EVENT, "Player Enter Background", null);
    }

    /**
     * Reports a press of the full screen button with the new state.
     */
    public static void logFullscreenPressed(int state) {
        Map<String, String> params = new TreeMap<>();
        params.put("state", String.valueOf(state));
        getInstance().send(DataTypes.PLAYER_EVENT, "Fullscreen Pressed", params);
    }

    /**
     * Reports a player error.
     */
    public static void handlePlayerError(String errorDetails) {
        Map<String, String> params = new TreeMap<>();
        params.put("error", String.valueOf(errorDetails));
        getInstance().send(DataTypes.PLAYER_EVENT, "Player Error", params);
    }

    /**
     * Reports the general information of what the player plays.
     */
    public static void generalPlayerInfoEvent(Map<String, String> params) {
        getInstance().send(DataTypes.PLAYER_EVENT, "Player Info", params);
    }
}
