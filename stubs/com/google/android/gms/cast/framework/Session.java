/*
 * Stand-in for com.google.android.gms.cast.framework.Session of the Cast framework (not served).
 */
package com.google.android.gms.cast.framework;

/**
 * A session with a receiver device.
 */
public abstract class Session {

    private final String sessionId;
    private boolean connected;

    protected Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
