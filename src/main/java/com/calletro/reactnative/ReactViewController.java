/*
 * Adapts a React Native instance manager and its root view to the ReactNativeViewController
 * interface: the root view is the exposed View, the dev options dialog comes from the manager, and
 * destroying only unmounts the React application from the root view.
 */
package com.calletro.reactnative;

import android.view.View;

import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

class ReactViewController implements ReactNativeViewController {
    private final ReactInstanceManager instanceManager;
    private final ReactRootView rootView;

    ReactViewController(ReactInstanceManager instanceManager, ReactRootView rootView) {
        this.instanceManager = instanceManager;
        this.rootView = rootView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void showDevOptions() {
        instanceManager.showDevOptionsDialog();
    }

    @Override
    public void destroyView() {
        rootView.unmountReactApplication();
    }
}
