/*
 * Stand-in for com.google.android.gms.cast.framework.SessionProvider of the Cast framework.
 */
package com.google.android.gms.cast.framework;

/**
 * Provider of extra session kinds (none are used).
 */
public abstract class SessionProvider {
}
