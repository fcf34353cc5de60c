/*
 * Fetches a GCM registration token through Google's InstanceID API and passes it on to AppData,
 * Facebook app events, the push providers, and the Melrerel SDK when an SDK key is set.
 * APInstanceIDListenerService starts it on token refresh. onHandleIntent runs on the IntentService
 * worker thread: it clears the stored id, fetches a fresh token, then hands it to registerToken.
 */
package com.calletro.notificationcenter;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.calletro.app.CustomApplication;
import com.calletro.plugin_manager.push_plugin.PushManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.iid.InstanceID;

/**
 * Handles getting the GCM registration token
 */

public class APRegistrationIntentService extends IntentService {

    private final static String logTag = APRegistrationIntentService.class.getSimpleName();

    public APRegistrationIntentService() {
        // The name is used for the IntentService worker thread.
        super(logTag);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            // In the (unlikely) event that multiple refresh operations occur simultaneously,
            // ensure that they are processed sequentially.
            synchronized (this) {
                // The stored id is cleared before fetching, so a fetch that throws leaves no
                // stored id behind.
                APLogger.debug(logTag, "onTokenRefresh");

                // refresh temp variable...
                AppData.setGCMRegistrationId(null);

                InstanceID instanceID = InstanceID.getInstance(this);
                APLogger.debug(logTag, "instanceID=" + instanceID.getId());
                // Requests scope "GCM" with the sender id read from the googleApiProjectNumber
                // property; the call blocks, which the worker thread allows.
                String regToken = instanceID.getToken(AppData.getProperty("googleApiProjectNumber"), "GCM", null);
                APLogger.debug(logTag, "token=" + regToken);

                registerToken(regToken);
            }
        } catch (Exception e) {
            // Any failure is only logged; the service does not retry.
            APLogger.error(logTag, "Failed to complete token refresh", e);
        }
    }

    // if no tokens passed in - take from AppData
    protected void registerToken(String gcmToken) {

        // An empty or null token falls back to whatever id AppData already holds.
        if (StringUtil.isEmpty(gcmToken)) {
            gcmToken = AppData.getGCMRegistrationId();
        }

        AppData.setGCMRegistrationId(gcmToken);

        AppEventsLogger.setPushNotificationsRegistrationId(gcmToken);

        //Register the push providers with the token
        PushManager.registerPushProviders(CustomApplication.getAppContext(), gcmToken);

        // Register the device with Melrerel, if an SDK key is available...
        if (AppData.getAPAccount() != null && !StringUtil.isEmpty(AppData.getAPAccount().getMelrerel_sdk_key())) {
            registerOnMelrerel(gcmToken);
        }
    }

    protected void registerOnMelrerel(final String token) {
        try {
            // A null Boolean would throw on unboxing in the test below and end in the catch, just
            // as a network failure would.
            Boolean isRegisteredOnAppoxxeServer = com.melrerel.SdkStateManager.getRestClient().registerDevice(token);
            if (isRegisteredOnAppoxxeServer) {
                com.melrerel.SdkStateManager.setConfiguration("REGISTERED_ON_MELREREL", Boolean.valueOf(true));
            }
        } catch (Exception e) {
            Log.e(logTag, "Failed to register on Appoxxe server " + e.getMessage());
        }
    }
}
