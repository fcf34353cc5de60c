/*
 * Receives GCM messages and hands each data bundle to GcmNotificationHelper.handleMessage for
 * notification display.
 */
package com.melrerel.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class MelrerelGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The sender argument is not used.
        GcmNotificationHelper.handleMessage(this, data);
    }

}
