/*
 * Builds and starts a React Native view inside an activity. A builder collects the activity,
 * bundle URL, module name, extra packages, extra props and options. load() then either downloads
 * the bundle through ReactManager or, in developer support mode, skips the download. On success it
 * creates a ReactInstanceManager and root view, passes launch options, and hands a view controller
 * to the listener. Activity lifecycle callbacks, wrapped in ActivityCallbackFilter with the source
 * activity, forward resume, pause and destroy to the React instance; callbacks hold the loader and
 * the instance weakly.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.calletro.app.CustomApplication;
import com.calletro.identityservice.AISUtil;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.reactnative.feedrnutils.FeedRNUtilsPackage;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.facebook.common.internal.ByteStreams;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactNativeViewLoader {

    /**
     * Every setter returns the builder for chaining; unset fields stay null, the lifecycle state
     * starts as RESUMED and developer support as false.
     */
    public static class ReactNativeViewLoaderBuilder {
        private final WeakReference<Activity> activityRef;
        private String bundleUrl;
        private LifecycleState lifecycleState = LifecycleState.RESUMED;
        private ReactNativeBasePlugin.ReactViewLoaderListener listener;
        private String moduleName;
        private List<ReactPackage> packages;
        private String extraProps;
        private boolean developerSupport = false;
        private ReactInstanceManager.ReactInstanceEventListener eventListener;

        /**
         * Only a weak reference to the activity is kept, so neither the builder nor the loader
         * keeps the activity alive.
         */
        public ReactNativeViewLoaderBuilder(Activity sourceActivity) {
            activityRef = new WeakReference<Activity>(sourceActivity);
        }

        public ReactNativeViewLoaderBuilder setBundleUrl(String url) {
            this.bundleUrl = url;
            return this;
        }

        public ReactNativeViewLoaderBuilder setListener(ReactNativeBasePlugin.ReactViewLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public ReactNativeViewLoaderBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public ReactNativeViewLoaderBuilder setPackages(List<ReactPackage> packages) {
            this.packages = packages;
            return this;
        }

        public ReactNativeViewLoaderBuilder setExtraProps(String extraProps) {
            this.extraProps = extraProps;
            return this;
        }

        public ReactNativeViewLoaderBuilder setEventListener(ReactInstanceManager.ReactInstanceEventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public ReactNativeViewLoaderBuilder setDeveloperSupport(boolean developerSupport) {
            this.developerSupport = developerSupport;
            return this;
        }

        public ReactNativeViewLoader build() {
            return new ReactNativeViewLoader(this);
        }
    }



    /**
     * Copies every builder field into the loader; the package list reference is shared with the
     * builder, not duplicated.
     */
    private ReactNativeViewLoader(ReactNativeViewLoaderBuilder builder) {
        this.activityRef = builder.activityRef;
        this.bundleUrl = builder.bundleUrl;
        this.lifecycleState = builder.lifecycleState;
        this.moduleName = builder.moduleName;
        this.listener = builder.listener;
        this.packages = builder.packages;
        this.extraProps = builder.extraProps;
        this.developerSupport = builder.developerSupport;
        this.eventListener = builder.eventListener;
    }

    private final String logTag = getClass().getSimpleName();

    private final WeakReference<Activity> activityRef;
    private ReactNativeBasePlugin.ReactViewLoaderListener listener;
    private ReactManager reactManager;

    private String bundleUrl;
    private LifecycleState lifecycleState;
    private String moduleName;
    // additional packages, added to the default ones
    private List<ReactPackage> packages;
    // extra props passed to the React application
    private String extraProps;

    //use the developer support instead of downloading the bundle
    private boolean developerSupport;

    /**
     * Added to the instance after it is built and before the React application starts.
     */
    private ReactInstanceManager.ReactInstanceEventListener eventListener;

    public void load() {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }

        if (activity == null) {
            // A missing or collected activity is reported as an error, and nothing is loaded.
            reportError("Activity must be set");
        } else {
            // With BEFORE_RESUME, a one-shot callback switches lifecycleState to RESUMED on the
            // activity's next resume, so a view created after a later download finishes starts
            // resumed.
            if (lifecycleState == LifecycleState.BEFORE_RESUME) {
                registerResumeCallback(activity);
            }
            fetchBundle(activity);
            // onLoadStart is sent after fetchBundle returns, so in developer support mode the
            // listener receives onLoadFinished before onLoadStart.
            if (listener != null) {
                listener.onLoadStart();
            }
        }
    }

    /**
     * While a download is pending, cancellation goes through ReactManager, whose cancel callback
     * then notifies the listener; otherwise the listener is told directly.
     */
    public void cancel() {
        if (reactManager != null) {
            reactManager.cancel();
        } else if (listener != null) {
            listener.onLoadCanceled();
        }
    }

    /**
     * Default packages come first and the caller's packages are appended after them.
     */
    private List<ReactPackage> collectPackages() {

        List<ReactPackage> packages = defaultPackages();
        if (packages == null) {
            packages = new ArrayList<>();
        }

        if (this.packages != null) {
            packages.addAll(this.packages);
        }
        return packages;

    }

    private List<ReactPackage> defaultPackages() {
        // These six built-in packages, in this order, form the base of every React instance this
        // loader builds.
        List<ReactPackage> packages = new ArrayList<>(4);
        packages.add(new MainReactPackage());
        packages.add(new FeedRNUtilsPackage());
        packages.add(new AppDataProviderPackage());
        packages.add(new APReactNativeBridgePackage());
        packages.add(new APReactNativeOrientationBridgePackage());
        packages.add(new ZappReactNativePackage());
        return packages;
    }


    /**
     * Runs once the bundle file exists, or in developer support mode, where the file name is
     * unused and null.
     */
    private ReactNativeViewController createViewController(Activity activity, String bundleFileName) {
        ReactRootView reactRootView = new ReactRootView(activity);
        ReactInstanceManagerBuilder reactInstanceManagerBuilder = ReactInstanceManager.builder()
            .setApplication(activity.getApplication())
            .setInitialLifecycleState(lifecycleState);
        List<ReactPackage> packages = collectPackages();
        for (ReactPackage p : packages) {
            reactInstanceManagerBuilder.addPackage(p);
        }
        // Developer support takes the asset name and the JS main module path instead of the
        // downloaded file.
        if (developerSupport) {
            reactInstanceManagerBuilder.setUseDeveloperSupport(true)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index.android");
        } else {
            reactInstanceManagerBuilder.setJSBundleFile(bundleFileName);
        }
        ReactInstanceManager reactInstanceManager = reactInstanceManagerBuilder.build();
        if (eventListener != null) {
            reactInstanceManager.addReactInstanceEventListener(eventListener);
        }
        Bundle launchOptions = buildLaunchBundle(activity);
        // startReactApplication runs the named JavaScript module with the launch options as its
        // initial props.
        reactRootView.startReactApplication(reactInstanceManager, moduleName, launchOptions);
        // Only a RESUMED start resumes the host at once; otherwise the host lifecycle callback
        // resumes it when the activity next resumes.
        if (lifecycleState == LifecycleState.RESUMED) {
            reactInstanceManager.onHostResume(activity, null);
        }
        // Lifecycle forwarding is registered after the application starts, so later pause, resume
        // and destroy events of the activity reach this instance.
        registerHostLifecycle(activity, reactInstanceManager);
        return new ReactViewController(reactInstanceManager, reactRootView);
    }

    /**
     * Collects what the JavaScript app reads at start: settings JSON, styles asset text, package
     * name, URL scheme prefix, localization JSON when present, tablet flag, version code, identity
     * UUID and the caller's extra props.
     */
    private Bundle buildLaunchBundle(Activity activity) {
        Bundle launchOptions = new Bundle();
        launchOptions.putString("settings", propertiesToJson(AppData.getProperties()));
        launchOptions.putString("styles", readAssetFile(activity, "styles.json"));
        String bundleIdentifier = activity.getPackageName();
        launchOptions.putString("BundleIdentifier", bundleIdentifier);
        String urlScheme = AppData.getProperty("url_scheme_prefix");
        launchOptions.putString("urlScheme", urlScheme);
        HashMap<String, String> localizationHash = AppData.getLocalizationStrings();
        // Localization is left out entirely when no strings are available, rather than sent as
        // null.
        if (localizationHash != null) {
            JSONObject localizationObject = new JSONObject(localizationHash);
            String localization = localizationObject.toString();
            launchOptions.putString("localization", localization);
        }
        launchOptions.putBoolean("is_tablet", OSUtil.isTablet());
        launchOptions.putInt("app_version_code", CustomApplication.getAppVersionCode());
        launchOptions.putString("uuid", AISUtil.getUUID());
        launchOptions.putString("extra_props", extraProps);


        return launchOptions;
    }

    /**
     * Returns the whole asset as a string in the platform default charset, or null when it cannot
     * be opened or read.
     */
    private String readAssetFile(Activity activity, String fileName) {
        String result = null;
        try {
            InputStream in = activity.getAssets().open(fileName);
            byte[] buffer = ByteStreams.toByteArray(in);
            result = new String(buffer);
            in.close();
        } catch (Exception ex) {
            Log.e(logTag, "Error parsing resource file: " + fileName);
        }
        return result;
    }

    /**
     * Copies each property name and value into a JSON object; a key that fails to be put is logged
     * and skipped.
     */
    private String propertiesToJson(Properties properties) {
        JSONObject jsonObject = new JSONObject();
        Enumeration<?> e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            try {
                jsonObject.put(key, properties.get(key));
            } catch (JSONException ex) {
                Log.e(logTag, "Error parsing property named: " + key);
            }
        }
        return jsonObject.toString();
    }

    /**
     * Without a listener the view is not created at all, since nothing would receive the
     * controller.
     */
    private void notifyLoadFinished(Activity activity, String bundleFileName) {
        if (listener != null) {
            ReactNativeViewController controller = createViewController(activity, bundleFileName);
            listener.onLoadFinished(controller);
        }
    }

    private void notifyCanceled() {
        if (listener != null) {
            listener.onLoadCanceled();
        }
    }

    private void fetchBundle(final Activity activity) {
        // The download callbacks hold the loader weakly, so a collected loader simply drops the
        // results.
        final WeakReference<ReactNativeViewLoader> loaderRef = new WeakReference<>(this);
        // Developer support finishes at once with no file name, so no download and no ReactManager
        // are involved.
        if (developerSupport) {
            notifyLoadFinished(activity, null);
        } else {
            // Each callback clears reactManager after handling, so a later cancel() goes straight
            // to the listener.
            this.reactManager = new ReactManager(activity, new ReactManager.ReactManagerListener() {
                @Override
                public void onReactManagerComplete(Boolean success, String fileName) {
                    ReactNativeViewLoader loader = loaderRef.get();
                    if (loader != null) {
                        if (success) {
                            loader.notifyLoadFinished(activity, fileName);
                        } else {
                            loader.reportError("React manager failed to complete");
                        }
                        loader.reactManager = null;
                    }
                }
                @Override
                public void onReactManagerError(String message) {
                    ReactNativeViewLoader loader = loaderRef.get();
                    if (loader != null) {
                        loader.reportError(message);
                        loader.reactManager = null;
                    }
                }
                @Override
                public void onReactManagerCanceled() {
                    ReactNativeViewLoader loader = loaderRef.get();
                    if (loader != null) {
                        loader.notifyCanceled();
                        loader.reactManager = null;
                    }
                }
            });
            reactManager.loadBundle(bundleUrl);
        }
    }

    /**
     * Errors are wrapped in a plain Exception carrying the message; without a listener they are
     * dropped.
     */
    private void reportError(String message) {
        if (listener != null) {
            Exception exception = new Exception(message);
            listener.onError(exception);
        }
    }

    /**
     * The callback unregisters itself on the first resume it receives, so the state change happens
     * once.
     */
    private void registerResumeCallback(final Activity activity) {
        final WeakReference<ReactNativeViewLoader> loaderRef = new WeakReference<>(this);
        ActivityCallbackFilter activityCallbackFilter = new ActivityCallbackFilter(activity, new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activityResumed) {
                ReactNativeViewLoader loader = loaderRef.get();
                if (loader != null) {
                    loader.lifecycleState = LifecycleState.RESUMED;
                }
                activityResumed.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        activity.getApplication().registerActivityLifecycleCallbacks(activityCallbackFilter);
    }

    /**
     * Keeps the React instance in step with the activity until the activity is destroyed, then
     * unregisters itself.
     */
    private void registerHostLifecycle(Activity activity, ReactInstanceManager reactInstanceManager) {
        final WeakReference<ReactInstanceManager> managerRef = new WeakReference<ReactInstanceManager>(reactInstanceManager);
        ActivityCallbackFilter activityCallbackFilter = new ActivityCallbackFilter(activity, new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activityResumed) {
                ReactInstanceManager manager = managerRef.get();
                if (manager != null) {
                    // onHostResume is given no back-button handler here.
                    manager.onHostResume(activityResumed, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activityPaused) {
                ReactInstanceManager manager = managerRef.get();
                if (manager != null) {
                    manager.onHostPause(activityPaused);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activityDest) {
                ReactInstanceManager manager = managerRef.get();
                if (manager != null) {
                    // Destroy tears down the host and then unregisters, so this callback sends
                    // nothing further to a destroyed instance.
                    manager.onHostDestroy(activityDest);
                }
                activityDest.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
        activity.getApplication().registerActivityLifecycleCallbacks(activityCallbackFilter);
    }
}
