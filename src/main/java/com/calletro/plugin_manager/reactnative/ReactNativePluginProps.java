/*
 * Holds, unchangeable once built, what ReactNativeBasePlugin.loadReactNativeView needs to load a
 * view: the activity, the bundle URL, the module name, the extra props, the developer-support flag
 * and the listener. Callers fill a ReactNativePluginPropsBuilder, whose constructor takes the
 * activity, and then call build, which copies each builder field into new props. A setter that is
 * never called leaves its value null, or false for the flag.
 */
package com.calletro.plugin_manager.reactnative;

import android.app.Activity;

/**
 * What a React Native plugin loads: the bundle URL, the module, the extra props (JSON) and
 * where the load result goes.
 */
public class ReactNativePluginProps {

    private final Activity activity;
    private final String bundleURL;
    private final String moduleName;
    private final String extraProps;
    private final boolean shouldLoadLocalBundle;
    /**
     * May be null, since loadReactNativeView checks it before each callback; the load then runs
     * with nobody told of its result.
     */
    private final ReactNativeBasePlugin.ReactViewLoaderListener listener;

    /**
     * Private, so props are made only through build; the values are copied here, so setter calls
     * on the builder after build leave these props unchanged.
     */
    private ReactNativePluginProps(ReactNativePluginPropsBuilder builder) {
        this.activity = builder.activity;
        this.bundleURL = builder.bundleURL;
        this.moduleName = builder.moduleName;
        this.extraProps = builder.extraProps;
        this.shouldLoadLocalBundle = builder.shouldLoadLocalBundle;
        this.listener = builder.listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getBundleURL() {
        return bundleURL;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getExtraProps() {
        return extraProps;
    }

    /**
     * True to use the developer bundle server instead of downloading the bundle.
     */
    public boolean shouldLoadLocalBundle() {
        // loadReactNativeView passes this as the loader's developer support flag; it stays false
        // unless setShouldLoadLocalBundle(true) was called.
        return shouldLoadLocalBundle;
    }

    public ReactNativeBasePlugin.ReactViewLoaderListener getListener() {
        return listener;
    }

    /**
     * Builds ReactNativePluginProps.
     */
    public static class ReactNativePluginPropsBuilder {

        private final Activity activity;
        private String bundleURL;
        private String moduleName;
        private String extraProps;
        private boolean shouldLoadLocalBundle;
        private ReactNativeBasePlugin.ReactViewLoaderListener listener;

        /**
         * The activity is the only value set here; one builder can be built more than once, and
         * each build gives separate props holding the values the builder has at that moment.
         */
        public ReactNativePluginPropsBuilder(Activity activity) {
            this.activity = activity;
        }

        public ReactNativePluginPropsBuilder setBundleURL(String bundleURL) {
            this.bundleURL = bundleURL;
            return this;
        }

        public ReactNativePluginPropsBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public ReactNativePluginPropsBuilder setExtraProps(String extraProps) {
            this.extraProps = extraProps;
            return this;
        }

        public ReactNativePluginPropsBuilder setShouldLoadLocalBundle(boolean shouldLoadLocalBundle) {
            this.shouldLoadLocalBundle = shouldLoadLocalBundle;
            return this;
        }

        public ReactNativePluginPropsBuilder setListener(ReactNativeBasePlugin.ReactViewLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public ReactNativePluginProps build() {
            return new ReactNativePluginProps(this);
        }
    }
}
