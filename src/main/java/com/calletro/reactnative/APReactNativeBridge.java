/*
 * Exposes one React Native method that forwards a named command and its parameter map, converted
 * to JSON, to the shared bridge command handler. Each call builds a one-off callback object that
 * settles the JavaScript promise with the handler's data or error, and lets the handler request
 * internal actions by numeric id. The React context is held only weakly.
 */
package com.calletro.reactnative;

import android.util.Log;

import com.calletro.bridge.BridgeCommands;
import com.calletro.bridge.NativeToExternalBridge;
import com.calletro.reactnative.converter.ReadableJsonConverter;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.lang.ref.WeakReference;

public class APReactNativeBridge extends ReactContextBaseJavaModule {
    private static final String TAG = APReactNativeBridge.class.getSimpleName();
    /**
     * Weak so this module does not keep the React context alive; each use calls get(), which
     * returns null once the context is collected.
     */
    private WeakReference<ReactContext> reactContextWeakReference;

    public APReactNativeBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContextWeakReference = new WeakReference<>(reactContext);
    }

    public static final String NAME = "APReactNativeBridge";

    @Override
    public String getName() {
        return NAME;
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void handleCommand(String method, ReadableMap params, final Promise promise) {

        NativeToExternalBridge callback = new NativeToExternalBridge() {
            @Override
            public void invokeExternalCallback(String data) {
                promise.resolve(data);
            }

            @Override
            public void invokeExternalErrorHandler(Throwable error) {
                promise.reject(error);
            }

            @Override
            public void invokeInternalHandler(int methodId, Object params) {
                switch (methodId) {
                    // finishes the current activity
                    case 14:
                        // The activity is fetched again inside the try because
                        // getCurrentActivity() can change between the check and the call; a null
                        // pointer there is only printed.
                        if (reactContextWeakReference.get().getCurrentActivity() != null) {
                            try {
                                reactContextWeakReference.get().getCurrentActivity().finish();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        try {
            BridgeCommands.getInstance().handleCommand(method, callback, ReadableJsonConverter.readableMapToJson(params), reactContextWeakReference.get());
        } catch (Exception e) {
            Log.e(TAG, "Something went wrong. Command:" + method + "\n options: " + params + "\n error message: " + e.getMessage());
            // Any exception thrown synchronously by conversion or dispatch is logged and rejects
            // the promise, so the JavaScript caller gets an error rather than no answer.
            promise.reject(e);
        }
    }
}
