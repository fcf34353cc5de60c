/*
 * Stand-in for com.facebook.react.bridge.BaseJavaModule of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

import java.util.Map;

/**
 * Base of the Java native modules.
 */
public abstract class BaseJavaModule implements NativeModule {

    /**
     * Constants exported to JavaScript; none by default.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
