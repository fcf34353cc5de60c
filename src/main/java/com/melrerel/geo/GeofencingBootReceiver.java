package com.melrerel.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrerel.utils.MelrerelLog;

/**
 * After the device boots, asks {@link MelrerelGeofencingManager} to register the stored regions
 * again (the system drops all geofences on reboot).
 */
public class GeofencingBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MelrerelLog.info("Boot completed, re-registering geofences");
            Intent reRegister = new Intent(context, MelrerelGeofencingManager.class);
            reRegister.setAction(MelrerelGeofencingManager.BOOT_COMPLETE_ACTION);
            context.startService(reRegister);
        }
    }
}
