/*
 * Native module exposed to JavaScript as "APZappPipes". Its get method fetches data for a key
 * through the JSManager singleton and settles a promise asynchronously: a result resolves as a
 * JSON string serialized as APAtomFeed, and an error rejects with its code and response.
 */
package com.calletro.reactnative;

import com.calletro.atom.model.APAtomError;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.jspipes.JSManager;
import com.calletro.util.serialization.SerializationUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class ZappPipes extends ReactContextBaseJavaModule {

    public ZappPipes(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "APZappPipes";
    }

    @ReactMethod
    public void get(final String key, final Promise promise) {
        // JSManager.get is called on the main UI thread rather than the native-modules thread on
        // which React Native invokes @ReactMethod calls. The promise is settled later, from the
        // callback.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSManager.getInstance().get(key, new JSManager.JSManagerCallback() {
                    @Override
                    public void onResult(Object result) {
                        promise.resolve(SerializationUtils.toJson(result, APAtomFeed.class));
                    }

                    @Override
                    public void onError(APAtomError apAtomError) {
                        // Concatenating with an empty string converts the error code to the String
                        // that reject takes as its code.
                        promise.reject("" + apAtomError.getCode(), apAtomError.getResponse());
                    }
                });
            }
        });
    }
}
