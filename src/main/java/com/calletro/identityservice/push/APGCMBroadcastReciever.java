/*
 * Forwards each GCM broadcast to the first manifest-declared service of this package whose class
 * is a strict subclass of APGCMIntentService, and starts it under a wake lock. The broadcast is
 * copied and retargeted to that service. If no service matches, or the package lookup fails, it
 * only logs an error.
 */
package com.calletro.identityservice.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calletro.util.APLogger;
import com.calletro.util.push.APGCMIntentService;

/**
 * Receives GCM broadcasts and hands them, holding a wake lock, to the app's GCM intent service:
 * the {@link APGCMIntentService} subclass that the manifest declares. The service releases the
 * lock with {@link #completeWakefulIntent(Intent)}.
 */
public class APGCMBroadcastReciever extends WakefulBroadcastReceiver {

    private static final String TAG = APGCMBroadcastReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            // Services are checked in manifest order, and only the first match gets the intent.
            for (ServiceInfo service : info.services) {
                if (isGcmIntentService(service.name)) {
                    APLogger.debug(TAG, "onReceive " + intent.getAction() + " -> " + service.name);
                    // The copy keeps the broadcast's action and extras, and only its target
                    // component changes.
                    startWakefulService(context, new Intent(intent).setClassName(context, service.name));
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            APLogger.error(TAG, "no services", e);
        }
        // Reached only when no service matched or the package lookup threw.
        APLogger.error(TAG, "no APGCMIntentService for " + intent.getAction());
    }

    private static boolean isGcmIntentService(String className) {
        try {
            Class<?> type = Class.forName(className);
            // The base class itself is excluded, and a name that cannot be loaded counts as no
            // match.
            return type != APGCMIntentService.class && APGCMIntentService.class.isAssignableFrom(type);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
