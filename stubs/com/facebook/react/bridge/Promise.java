/*
 * Stand-in for com.facebook.react.bridge.Promise of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * A JavaScript promise a native method settles.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, String message, Throwable e);

    void reject(Throwable reason);
}
