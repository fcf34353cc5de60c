/*
 * Stand-in for com.facebook.react.bridge.Arguments of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * Makes maps and arrays for JavaScript.
 */
public final class Arguments {

    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
