/*
 * Stand-in for com.facebook.react.ReactInstanceManagerBuilder of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a ReactInstanceManager.
 */
public class ReactInstanceManagerBuilder {

    private Application application;
    private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;
    private final List<ReactPackage> packages = new ArrayList<>();
    private boolean useDeveloperSupport;
    private String bundleAssetName;
    private String jsMainModulePath;
    private String jsBundleFile;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        initialLifecycleState = state;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        this.jsMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        String bundle = jsBundleFile != null ? jsBundleFile
                : useDeveloperSupport ? jsMainModulePath : "assets://" + bundleAssetName;
        return new ReactInstanceManager(application, packages, bundle, initialLifecycleState);
    }
}
