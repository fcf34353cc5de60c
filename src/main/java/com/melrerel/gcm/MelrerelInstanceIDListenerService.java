package com.melrerel.gcm;

import android.util.Log;

import com.melrerel.Melrerel;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * The MelrerelInstanceIDListenerService class is used to listen for registration or un-registration requests on all applications instance,
 *  allowing the application to stay up-to-date.
 *  <p/>
 *  The MelrerelInstanceIDListenerService class will listen to token reset call back by google,
 *  as then automatically un-register the device (call Opt Out) since old token is not available.
 *  This will ensure that no messages will be sent to a device that is not available for receipt.
 *
 *  @see InstanceIDListenerService
 */
public class MelrerelInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Since InstanceIDListenerService class implements onTokenRefresh(), override this method for unregistering from Melrerel
     * as a new device (gcm token).
     */
    @Override
    public void onTokenRefresh() {
       Log.d("ApxInstanceIDListener", "onTokenRefresh() Called ");
        // The opt-out call runs on a new thread, so onTokenRefresh returns without waiting for it.
        // No result or failure is reported back to this service.
        new Thread() {
            public void run() {
                Melrerel.setOptOut(Melrerel.OptOutValues.PUSH, true);

            }
        }.start();
    }
}
