/*
 * Stand-in for com.facebook.react.bridge.WritableArray of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * An array passed to JavaScript.
 */
public interface WritableArray extends ReadableArray {
    void pushString(String value);
}
