/*
 * Stand-in for com.facebook.react.modules.core.DefaultHardwareBackBtnHandler of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.modules.core;

/**
 * Handles the back button when JavaScript does not.
 */
public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
