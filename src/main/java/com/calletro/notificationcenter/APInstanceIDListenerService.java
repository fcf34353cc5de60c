/*
 * Called by Google Play services when the instance-ID token changes; it only starts
 * APRegistrationIntentService, which fetches the new token and registers it again.
 */
package com.calletro.notificationcenter;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class APInstanceIDListenerService extends InstanceIDListenerService {

    private static final String logTag = APInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Run the registration service again to fetch the updated token
        Intent intent = new Intent(getApplicationContext(), APRegistrationIntentService.class);
        startService(intent);
    }

}
