/*
 * Stand-in for com.facebook.react.ReactRootView of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served): the view a React application renders
 * into. Without a JavaScript engine it shows the module name and the bundle it would run.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The root view of a React application.
 */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;
    private String moduleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Starts the module in this view with the launch properties.
     */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        this.reactInstanceManager = manager;
        this.moduleName = moduleName;
        this.appProperties = initialProperties;
        manager.createReactContextInBackground();
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText(moduleName + " (" + manager.getJSBundleFile() + ")");
        addView(label);
    }

    public String getJSModuleName() {
        return moduleName;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    public void unmountReactApplication() {
        removeAllViews();
        reactInstanceManager = null;
    }
}
