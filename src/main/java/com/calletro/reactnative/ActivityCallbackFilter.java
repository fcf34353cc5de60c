/*
 * Forwards Application lifecycle callbacks to a delegate only when they concern one particular
 * Activity, so a listener registered application-wide sees the events of a single screen. Every
 * callback runs the same check and otherwise drops the event silently.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityCallbackFilter implements Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so that registering this filter on the Application does not keep the activity
     * reachable; once it is collected, get() returns null and no later event matches.
     */
    private WeakReference<Activity> activityRef;
    private Application.ActivityLifecycleCallbacks delegate;

    public ActivityCallbackFilter(Activity activity, Application.ActivityLifecycleCallbacks delegate) {
        activityRef = new WeakReference<>(activity);
        this.delegate = delegate;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isTrackedActivity(activity)) {
            delegate.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isTrackedActivity(activity)) {
            delegate.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isTrackedActivity(activity)) {
            delegate.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isTrackedActivity(activity)) {
            delegate.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isTrackedActivity(activity)) {
            delegate.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isTrackedActivity(activity)) {
            delegate.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isTrackedActivity(activity)) {
            delegate.onActivityDestroyed(activity);
        }
    }

    /**
     * Compares by reference, not equals, so another instance of the same Activity class is
     * ignored; a null delegate also blocks every forward.
     */
    private boolean isTrackedActivity(Activity activity) {
        return activity == activityRef.get() && delegate != null;
    }
}
