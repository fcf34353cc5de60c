/*
 * Stand-in for com.facebook.react.modules.core.DeviceEventManagerModule of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Device events sent to JavaScript.
 */
public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    /**
     * The JavaScript event emitter.
     */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
