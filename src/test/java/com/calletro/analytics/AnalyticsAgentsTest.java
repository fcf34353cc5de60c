/*
 * Robolectric tests of the analytics plug-ins and Firebase remote config. Shadows replace
 * FlurryAgent, its Builder and FirebaseRemoteConfig.fetch, keeping the events, the built key and a
 * fetch count in static fields. instrumentedPackages lets those library classes be shadowed. The
 * first test configures two "analytics" plug-ins from JSON and compares what each receives from
 * AnalyticsAgentUtil. The second checks that remote config requests made together share one fetch,
 * and that a later request reuses its result.
 */
package com.calletro.analytics;

import android.content.Context;
import android.os.Looper;

import com.calletro.analytics.flurry.FlurryAnalyticsAgent;
import com.calletro.firebase.FirebaseUtil;
import com.calletro.genericapp.AppStarter;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics agents configured as "analytics" plug-ins (Flurry and others) get the events
 * AnalyticsAgentUtil sends, except the ones they blacklist; remote config requests made at once
 * share one fetch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AnalyticsAgentsTest.ShadowFlurryAgent.class, AnalyticsAgentsTest.ShadowFlurryBuilder.class,
        AnalyticsAgentsTest.ShadowRemoteConfig.class},
        instrumentedPackages = {"com.flurry.android", "com.google.firebase.remoteconfig"})
public class AnalyticsAgentsTest {

    @After
    public void tearDown() throws Exception {
        // PluginManager is a singleton, so clearing the plug-ins keeps configured agents from
        // receiving events in later tests.
        PluginManager.getInstance().setPlugins(Collections.<Plugin>emptyList());
        AppStarter.resetGlideTagId();
    }

    @Test
    public void configuredAgentsGetTheEventsTheyDoNotBlacklist() {
        // The JSON is written with single quotes and turned into valid JSON by replacing them with
        // double quotes. The recorder's blacklist lists the event names separated by ';'.
        PluginManager.getInstance().setPluginConfiguration(RuntimeEnvironment.getApplication(), ("["
                + "{'plugin': {'identifier': 'flurry', 'type': 'analytics', 'api': {'class_name': '" + FlurryAnalyticsAgent.class.getName() + "'}},"
                + " 'configuration_json': {'api_key': 'demo-flurry-key'}},"
                + "{'plugin': {'identifier': 'recorder', 'type': 'analytics', 'api': {'class_name': '" + RecordingAgent.class.getName() + "'}},"
                + " 'configuration_json': {'blacklisted_events': 'Secret;Other'}}]").replace('\'', '"'));

        AnalyticsAgentUtil.logEvent("X");
        Map<String, String> params = new HashMap<>();
        params.put("Item", "v1");
        AnalyticsAgentUtil.logEvent("Play", params);
        // Flurry has no blacklist and records "secret". The recorder drops it even though its
        // blacklist says "Secret", so the match ignores case.
        AnalyticsAgentUtil.logEvent("secret");

        assertEquals("demo-flurry-key", ShadowFlurryBuilder.apiKey);
        // The Flurry shadow appends the parameter map's toString to the event name, giving
        // "Play{Item=v1}".
        assertEquals("[X, Play{Item=v1}, secret]", ShadowFlurryAgent.events.toString());
        RecordingAgent recorder = (RecordingAgent) PluginManager.getInstance().getInitiatedPlugin("recorder").instance;
        // The recorder lists "Play" without parameters because its override records only the name.
        assertEquals("[X, Play]", recorder.events.toString());
    }

    @Test
    public void twoRemoteConfigRequestsAtOnceShareOneFetchAndLaterOnesUseIt() {
        // Only keys with the requested prefix are read. The answer maps each value to the number
        // after the prefix, so banner_320 gives phone=320; banner_wide has no number after the
        // prefix and is left out.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("banner_320", "phone");
        defaults.put("banner_728", "tablet");
        defaults.put("banner_wide", "ignored");
        FirebaseRemoteConfig.getInstance().setDefaults(defaults);
        final List<Map<String, Integer>> answers = new ArrayList<>();
        FirebaseUtil.FirebasePropertiesListener listener = new FirebaseUtil.FirebasePropertiesListener() {
            @Override
            public void onFirebasePropertiesLoadingSuccess(HashMap<String, Integer> properties) {
                // Copied into a TreeMap so the keys print in sorted order, which the string
                // comparison below depends on.
                answers.add(new TreeMap<>(properties));
            }

            @Override
            public void onFirebasePropertiesLoadingFailure() {
            }
        };

        // Both requests are made before the main looper runs. Neither is answered yet, and they
        // must share the single fetch counted below.
        FirebaseUtil.getFirebaseProperties("banner_", listener);
        FirebaseUtil.getFirebaseProperties("banner_", listener);
        // Running the main looper lets the completed fetch deliver its result to both waiting
        // requests.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowRemoteConfig.fetches);
        assertEquals("[{phone=320, tablet=728}, {phone=320, tablet=728}]", answers.toString());

        // a later request is answered from the fetched config
        FirebaseUtil.getFirebaseProperties("banner_", listener);
        assertEquals(1, ShadowRemoteConfig.fetches);
        assertEquals(3, answers.size());
    }

    /** An agent of another analytics service, recording what it is sent. */
    public static class RecordingAgent extends BaseAnalyticsAgent {
        final List<String> events = new ArrayList<>();

        @Override
        public void logEvent(String event) {
            events.add(event);
        }

        @Override
        public void logEvent(String eventName, TreeMap<String, String> params) {
            // The base handling still runs, and only the event name is recorded.
            super.logEvent(eventName, params);
            events.add(eventName);
        }
    }

    /** Records what the served Flurry SDK is told. */
    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent {
        /**
         * Static because the shadowed methods are static; the list is shared by every shadowed
         * FlurryAgent call.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event) {
            events.add(event);
            // Reports the event as recorded to the caller.
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
            events.add(event + params);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        /**
         * Does nothing, so the agent's user id call does not reach the Flurry SDK.
         */
        @Implementation
        protected static void setUserId(String id) {
        }
    }

    /** Keeps the key the Flurry SDK is built with. */
    @Implements(FlurryAgent.Builder.class)
    public static class ShadowFlurryBuilder {
        static String apiKey;

        @Implementation
        protected void build(Context context, String key) {
            // Keeps the key instead of building the Flurry SDK.
            apiKey = key;
        }
    }

    /** Counts the fetches of the remote config stand-in. */
    @Implements(FirebaseRemoteConfig.class)
    public static class ShadowRemoteConfig {
        static int fetches;

        @Implementation
        protected Task<Void> fetch(long cacheExpirationSeconds) {
            // Counts each fetch and returns a task that is already complete with a null result.
            fetches++;
            return Tasks.forResult(null);
        }
    }
}
