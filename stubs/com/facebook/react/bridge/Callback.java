/*
 * Stand-in for com.facebook.react.bridge.Callback of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * A JavaScript callback.
 */
public interface Callback {
    void invoke(Object... args);
}
