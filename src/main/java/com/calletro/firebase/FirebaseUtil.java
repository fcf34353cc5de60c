/*
 * Loads Firebase Remote Config at most once successfully per process and turns the keys under a
 * prefix into a map from each key's string value to the integer after the prefix. Callers enter
 * through getFirebaseProperties, which wraps the listener in a FirebaseConfigCallback and passes
 * it to requestConfig. The first queued callback starts the fetch, and later callbacks wait in
 * pendingCallbacks until the fetch completes. Completion hands the result to every queued callback
 * and then empties the queue. After a successful fetch, the cached config answers later requests
 * at once, and an exception while starting a fetch makes every later request fail.
 */
package com.calletro.firebase;

import android.util.Log;

import com.calletro.util.APLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FirebaseUtil {

    public static String TAG = FirebaseUtil.class.getSimpleName();

    /**
     * Callbacks waiting on the fetch in flight; a non-empty list means a fetch has been started
     * and has not completed yet.
     */
    private static ArrayList<FirebaseConfigCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Set to false only by the exception branch in requestConfig and never reset, so every request
     * after that reports failure at once.
     */
    private static boolean fetchEnabled = true;
    /**
     * Set only after a successful fetch and activation; once it is non-null, requests get it
     * directly without fetching again.
     */
    private static FirebaseRemoteConfig cachedConfig = null;

    public interface FirebasePropertiesListener {
        void onFirebasePropertiesLoadingSuccess(HashMap<String, Integer> properties);
        void onFirebasePropertiesLoadingFailure();
    }

    public static void getFirebaseProperties(final String prefix, final FirebasePropertiesListener listener) {
        requestConfig(new FirebaseConfigCallback() {
            @Override
            public void onConfigLoaded(FirebaseRemoteConfig config) {
                HashMap<String, Integer> properties = parseIntegerProperties(prefix, config);
                listener.onFirebasePropertiesLoadingSuccess(properties);
            }

            @Override
            public void onConfigFailed() {
                listener.onFirebasePropertiesLoadingFailure();
            }
        });
    }

    private interface FirebaseConfigCallback {
        void onConfigLoaded(FirebaseRemoteConfig config);
        void onConfigFailed();
    }

    private static void requestConfig(FirebaseConfigCallback callback) {
        if (fetchEnabled) {
            if (cachedConfig == null) {
                try {
                    // only the first pending request starts a fetch; later ones wait for its result
                    boolean shouldLoadConfig = pendingCallbacks.isEmpty();
                    pendingCallbacks.add(callback);
                    if (shouldLoadConfig) {
                        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                        FirebaseRemoteConfigSettings configSettings =
                                new FirebaseRemoteConfigSettings.Builder().build();
                        remoteConfig.setConfigSettings(configSettings);
                        // A cache expiration of 0 seconds asks the service for fresh values
                        // instead of values fetched earlier.
                        remoteConfig.fetch(0L).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Activation has to happen before the callbacks run, so that
                                    // getString in parseIntegerProperties sees the fetched values.
                                    remoteConfig.activateFetched();
                                    cachedConfig = remoteConfig;
                                    notifyConfigLoaded(cachedConfig);
                                } else {
                                    // fetchEnabled stays true and the queue is cleared, so the
                                    // next request starts a new fetch.
                                    notifyConfigFailed();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    fetchEnabled = false;
                    notifyConfigFailed();
                }
            } else {
                callback.onConfigLoaded(cachedConfig);
            }
        } else {
            callback.onConfigFailed();
        }
    }

    private static HashMap<String, Integer> parseIntegerProperties(String prefix, FirebaseRemoteConfig config) {
        HashMap<String, Integer> properties = new HashMap<>();
        Set<String> keys = config.getKeysByPrefix(prefix);
        for (String key : keys) {
            try {
                // replace removes every occurrence of the prefix, not only the leading one. With
                // prefix "ad_", key "ad_320" and value "banner", the map gets "banner" -> 320. For
                // a key "ad_x", the parse throws, the key is logged and skipped. Two keys with the
                // same value leave whichever is iterated last.
                Integer size = Integer.parseInt(key.replace(prefix, ""));
                properties.put(config.getString(key), size);
            } catch (NumberFormatException e) {
                APLogger.error(TAG, "failed to parse dimension from key " + key);
            }
        }
        return properties;
    }

    private static void notifyConfigLoaded(FirebaseRemoteConfig config) {
        for (FirebaseConfigCallback callback : pendingCallbacks) {
            callback.onConfigLoaded(config);
        }
        pendingCallbacks.clear();
    }

    private static void notifyConfigFailed() {
        for (FirebaseConfigCallback callback : pendingCallbacks) {
            callback.onConfigFailed();
        }
        pendingCallbacks.clear();
    }
}
