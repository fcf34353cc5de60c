/*
 * Stand-in for com.google.android.gms.cast.framework.CastSession of the Cast framework (not
 * served). No receiver device is ever discovered here; a session exists only when one is started
 * through SessionManager.startSession (the stand-in's way in for tests).
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A cast session and its remote media client.
 */
public class CastSession extends Session {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public CastSession(String sessionId) {
        super(sessionId);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
