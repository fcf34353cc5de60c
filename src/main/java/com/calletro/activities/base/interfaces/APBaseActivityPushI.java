package com.calletro.activities.base.interfaces;

import android.content.BroadcastReceiver;

/**
 * Implemented by whatever receives in-app pushes while it is shown: it makes the receiver when
 * the listening starts and hands the same one back when it stops.
 */
public interface APBaseActivityPushI {

    /**
     * Creates and keeps the receiver of in-app pushes.
     */
    BroadcastReceiver initInAppPushReceiver();

    /**
     * The receiver made by initInAppPushReceiver, or null.
     */
    BroadcastReceiver getInAppPushReceiver();
}
