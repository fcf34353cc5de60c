package com.calletro.util.push;

import android.content.Context;
import android.content.Intent;

/**
 * Handles the app's GCM events: registration and unregistration of the device token, and
 * incoming messages (see {@link DefaultPushEventsHandler} and APGCMIntentService).
 */
public interface PushEventsHandlerI {

    /** The device got a GCM token. */
    void onRegistered(Context context, String deviceToken);

    /** The device token was removed. */
    void onUnregistered(Context context, String deviceToken);

    /** A GCM message arrived. */
    void onMessage(Context context, Intent intent);
}
