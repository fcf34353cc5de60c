/*
 * Lets JavaScript open a URL through the app's internal URL scheme handling in the current
 * activity, and resolves the promise with the same URL on success.
 */
package com.calletro.reactnative;

import com.calletro.util.UrlSchemeUtil;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = Linking.NAME)
public class Linking extends ReactContextBaseJavaModule {
    public static final String NAME = "Linking";

    public Linking(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void openInternalURL(String url, Promise promise) {
        try {
            UrlSchemeUtil.handleInternalUrlScheme(getCurrentActivity(), url);
            promise.resolve(url);
        } catch (Exception ex) {
            // Any exception from the handler becomes an illegal argument error carrying its
            // message, so JavaScript sees a rejection.
            promise.reject(new JSApplicationIllegalArgumentException("Could not get the URL : " + ex.getMessage()));
        }
    }
}
