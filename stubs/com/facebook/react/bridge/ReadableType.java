/*
 * Stand-in for com.facebook.react.bridge.ReadableType of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * The type of a value in a ReadableMap or ReadableArray.
 */
public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
