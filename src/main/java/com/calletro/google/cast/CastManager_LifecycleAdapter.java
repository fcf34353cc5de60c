package com.calletro.google.cast;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.b;
import android.arch.lifecycle.d;
import android.arch.lifecycle.h;

public class CastManager_LifecycleAdapter implements b {
    final CastManager castManager;
    
    CastManager_LifecycleAdapter(CastManager castManager) {
        this.castManager = castManager;
    }
    
    @Override
    public void a(d owner, Lifecycle.Event event, boolean onAny, h logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.a("resume", 1)) {
                castManager.resume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.a("pause", 1)) {
                castManager.pause();
            }
            return;
        }
    }
}
