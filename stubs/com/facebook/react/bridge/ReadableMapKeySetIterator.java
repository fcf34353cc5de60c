/*
 * Stand-in for com.facebook.react.bridge.ReadableMapKeySetIterator of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * Iterates over a ReadableMap's keys.
 */
public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
