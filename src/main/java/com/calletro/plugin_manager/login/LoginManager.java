/*
 * Finds the configured login plugin and carries login and logout outcomes over
 * LocalBroadcastManager. Receivers listen on the action string of a RequestType. notifyEvent
 * broadcasts that action with a boolean under EVENT_SUCCESS_KEY, and each receiver reports once
 * and then unregisters itself.
 */
package com.calletro.plugin_manager.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APLogger;

public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();
    public static final String EVENT_SUCCESS_KEY = "success_key";


    /**
     * Any exception while looking up, casting or configuring the plugin is logged and gives null,
     * the same result as having no login plugin.
     */
    public static LoginContract getLoginPlugin() {
        LoginContract loginPluginContract = null;
        try {
            PluginManager.InitiatedPlugin initiatedPlugin = PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.LOGIN);
            if (initiatedPlugin != null) {
                loginPluginContract = (LoginContract) initiatedPlugin.instance;
                loginPluginContract.setPluginConfigurationParams(initiatedPlugin.configuration);
            }
        } catch (Exception e) {
            APLogger.error(TAG, "login plugin initialization failure", e);
        }
        return loginPluginContract;
    }


    public static void registerToEvent(Context context, RequestType requestType,LoginContractBroadcasterReceiver loginContractBroadcasterReceiver){

        // The filter matches only the action string, so every receiver registered for that type
        // gets each notification of it.
        LocalBroadcastManager.getInstance(context).registerReceiver(loginContractBroadcasterReceiver,
                new IntentFilter(requestType.getValue()));

    }

    public static void unregisterFromEvent(Context context,LoginContractBroadcasterReceiver loginContractBroadcasterReceiver){

        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginContractBroadcasterReceiver);

    }

    public static void notifyEvent(Context context, RequestType requestType, boolean success){

        Intent intent = new Intent(requestType.getValue());
        intent.putExtra(EVENT_SUCCESS_KEY,success);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    public static class LoginContractBroadcasterReceiver extends BroadcastReceiver {

        private LoginContract.Callback callback;

        public LoginContractBroadcasterReceiver(LoginContract.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null) {
                // A missing extra reads as false, so it is reported as a failure.
                boolean success = intent.getBooleanExtra(EVENT_SUCCESS_KEY, false);
                callback.onResult(success);
                // Unregistering after delivery makes each receiver a one-shot listener for a
                // single outcome.
                unregisterFromEvent(context,this);
            }
        }
    }

    /**
     * Each value is the intent action used for both registering and broadcasting.
     */
    public enum RequestType{

        LOGIN("login_event"),
        LOGOUT("logout_event");

        private String value;

        RequestType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
