package com.calletro.identityservice.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.calletro.util.APLogger;
import com.calletro.util.push.APGCMIntentService;

/**
 * Receives GCM broadcasts and hands them, holding a wake lock, to the app's GCM intent service:
 * the {@link APGCMIntentService} subclass that the manifest declares for the same action. The
 * service releases the lock with {@link #completeWakefulIntent(Intent)}.
 */
public class APGCMBroadcastReciever extends WakefulBroadcastReceiver {

    private static final String TAG = APGCMBroadcastReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setComponent(null);
        serviceIntent.setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(serviceIntent, 0)) {
            if (isGcmIntentService(service.serviceInfo.name)) {
                APLogger.debug(TAG, "onReceive " + intent.getAction() + " -> " + service.serviceInfo.name);
                serviceIntent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
                startWakefulService(context, serviceIntent);
                return;
            }
        }
        APLogger.error(TAG, "no APGCMIntentService for " + intent.getAction());
    }

    private static boolean isGcmIntentService(String className) {
        try {
            return APGCMIntentService.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
