/*
 * Routes lifecycle events to CastManager: ON_RESUME calls resume() and ON_PAUSE calls pause(), and
 * every other event is ignored. When a MethodCallsLogger is supplied, each method runs only if the
 * logger approves the call under its name.
 */
package com.calletro.google.cast;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class CastManager_LifecycleAdapter implements GeneratedAdapter {
    final CastManager castManager;
    
    CastManager_LifecycleAdapter(CastManager castManager) {
        this.castManager = castManager;
    }
    
    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // ON_ANY dispatches are skipped, since CastManager declares no ON_ANY handler.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("resume", 1)) {
                castManager.resume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("pause", 1)) {
                castManager.pause();
            }
            return;
        }
    }
}
