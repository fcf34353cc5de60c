/*
 * Stand-in for com.facebook.react.bridge.JSApplicationCausedNativeException of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * A native failure caused by the JavaScript application.
 */
public class JSApplicationCausedNativeException extends RuntimeException {
    public JSApplicationCausedNativeException(String message) {
        super(message);
    }
}
