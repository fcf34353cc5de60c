/*
 * Stand-in for com.facebook.react.bridge.JSApplicationIllegalArgumentException of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

/**
 * An illegal argument from the JavaScript application.
 */
public class JSApplicationIllegalArgumentException extends JSApplicationCausedNativeException {
    public JSApplicationIllegalArgumentException(String message) {
        super(message);
    }
}
