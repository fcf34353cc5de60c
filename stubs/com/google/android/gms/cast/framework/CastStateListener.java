/*
 * Stand-in for com.google.android.gms.cast.framework.CastStateListener of the Cast framework.
 */
package com.google.android.gms.cast.framework;

/**
 * Told when the cast state changes.
 */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
