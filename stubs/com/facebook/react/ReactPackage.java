/*
 * Stand-in for com.facebook.react.ReactPackage of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * Native modules and view managers added to a React instance.
 */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
