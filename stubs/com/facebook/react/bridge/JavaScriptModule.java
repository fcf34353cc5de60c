/*
 * Stand-in for com.facebook.react.bridge.JavaScriptModule of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * A JavaScript module callable from Java.
 */
public interface JavaScriptModule {
}
