/*
 * Stand-in for com.facebook.react.bridge.ReactApplicationContext of React Native (RN >= 0.49 shapes; only react-native <= 0.20.1, which needs native libraries, is served).
 */
package com.facebook.react.bridge;

import android.content.Context;

/**
 * The application-wide React context handed to packages and modules.
 */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
