/*
 * Registers the app's own native modules and its player view manager with a React instance, so JS
 * in a loaded bundle can reach them.
 */
package com.calletro.reactnative;

import com.calletro.reactnative.view_managers.PlayerViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a React instance the app's own modules (Linking, Reminders, APZappPipes, ZappLogin,
 * ZappPlayer) and its player view ({@link PlayerViewManager}).
 */
public class ZappReactNativePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes new module instances bound to the given context, so two React instances
        // never get the same module objects.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new Linking(reactContext));
        modules.add(new Reminders(reactContext));
        modules.add(new ZappPipes(reactContext));
        modules.add(new ReactNativeLoginBridge(reactContext));
        modules.add(new ReactNativePlayerBridge(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        // The player view is the package's only view manager.
        viewManagers.add(new PlayerViewManager(reactContext));
        return viewManagers;
    }
}
