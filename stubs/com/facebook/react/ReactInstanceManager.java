/*
 * Stand-in for com.facebook.react.ReactInstanceManager of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served). No JavaScript engine runs the
 * bundle here: when a root view starts an application, the manager makes the packages' native
 * modules and view managers in a ReactApplicationContext and tells its listeners that the context
 * is ready.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a React instance: its bundle, packages, context and host life cycle.
 */
public class ReactInstanceManager {

    /**
     * Told when the React context is ready.
     */
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundle;
    private final List<ReactInstanceEventListener> listeners = new ArrayList<>();
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private LifecycleState lifecycleState;
    private ReactApplicationContext reactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundle, LifecycleState state) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
        this.jsBundle = jsBundle;
        this.lifecycleState = state;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Makes the context and the native modules (once), then tells the listeners on the main
     * looper.
     */
    void createReactContextInBackground() {
        if (reactContext != null) {
            return;
        }
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
                    listener.onReactContextInitialized(reactContext);
                }
            }
        });
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public List<NativeModule> getNativeModules() {
        return nativeModules;
    }

    /**
     * The view managers of the packages, which make the native views a bundle's components ask for.
     */
    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }

    public String getJSBundleFile() {
        return jsBundle;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        lifecycleState = LifecycleState.RESUMED;
        if (reactContext != null) {
            reactContext.setCurrentActivity(activity);
        }
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_CREATE;
        if (reactContext != null) {
            reactContext.setCurrentActivity(null);
        }
    }

    /**
     * The developer menu (there is none without a packager; it is only logged).
     */
    public void showDevOptionsDialog() {
        android.util.Log.i("ReactInstanceManager", "dev options requested for " + jsBundle);
    }
}
