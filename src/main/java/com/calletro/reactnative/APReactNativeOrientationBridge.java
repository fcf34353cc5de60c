/*
 * Lets JavaScript set the requested screen orientation of the current activity from a short name:
 * portrait, landscape or all.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.lang.ref.WeakReference;

public class APReactNativeOrientationBridge extends ReactContextBaseJavaModule {

    private WeakReference<ReactContext> reactContextWeakReference;

    public APReactNativeOrientationBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContextWeakReference = new WeakReference<>(reactContext);
    }

    @ReactMethod
    public void setAllowedOrientations(String params) {
        int orientationValue;

        // Returns early, with no effect, when the context has been collected or no activity is
        // current.
        ReactContext context = reactContextWeakReference.get();
        Activity activity = context != null ? context.getCurrentActivity() : null;
        if (activity == null) {
            return;
        }

        // Null becomes the empty string because a switch on a null String throws; the empty string
        // then falls to the default case.
        if (params == null) {
            params = "";
        }

        switch (params) {
            case "portrait":
                orientationValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "landscape":
                orientationValue = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case "all":
                orientationValue = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            // Any unknown name re-applies the activity's current requested orientation, which
            // leaves the orientation unchanged.
            default:
                orientationValue = activity.getRequestedOrientation();
                break;
        }

        activity.setRequestedOrientation(orientationValue);
    }

    @Override
    public String getName() {
        return "APReactNativeOrientationBridge";
    }


}
