/*
 * Handles Airship push callbacks for the plugin. Channel, posted, received and dismissed events
 * only log. Opening a notification, with or without an action button, ends in the three-argument
 * onNotificationOpened. That method sends analytics built from the message, then starts the intro
 * activity by class name. The activity gets as intent data a URI taken from the message's "^d"
 * action, when one is present and parses.
 */
package com.app.urbanairshippushplugin.reciver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.push.PushUtil;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;
import com.urbanairship.util.UriUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

public class PluginAirshipReceiver extends AirshipReceiver {

    private static final String logTag = PluginAirshipReceiver.class.getSimpleName();

    /**
     * Builds the launch intent from the message's actions map; only the action keyed "^d" is read,
     * and the rest are ignored here.
     */
    private void openIntroActivity(Context context , PushMessage urbanCandidate){
        Map<String , ActionValue> contentExtenders  =  urbanCandidate.getActions();
        Uri nitificationData = null;

        if ( contentExtenders.containsKey("^d") ) {
            JSONTokener tokener = new JSONTokener(contentExtenders.get("^d").toString());
            try {
                nitificationData = UriUtils.parse(tokener.nextValue().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // build intent for intro activity
        Intent intent = new Intent();
        // The target is named by a string, so nothing checks it at compile time and a wrong name
        // only fails when startActivity runs.
        intent.setClassName(context, "com.calletro.componentsapp.IntroActivity");

        if( nitificationData != null){
            intent.setData(nitificationData);
        }
        // NEW_TASK is required because a receiver's context is not an Activity; SINGLE_TOP makes
        // an instance already on top take the intent instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i(logTag, "Channel registration failed.");
    }

    @Override
    protected void onNotificationPosted(Context context, AirshipReceiver.NotificationInfo notificationInfo) {
        Log.i(logTag, "Notification posted. Alert: " + notificationInfo.getMessage()
                .getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        Log.i(logTag, "Received push message. Alert: " + message.getAlert() + ". posted notification: " + notificationPosted);
    }

    @Override
    protected void onChannelCreated(Context context, String channelId) {
        Log.i(logTag, "Channel created. Channel Id:" + channelId + ".");
    }

    void sendAnalytics(PushMessage pushMessage){
        String alert = pushMessage.getAlert();
        String extraTitle = pushMessage.getTitle();
        String sendId = pushMessage.getSendId();
        String pushActionType = pushMessage.getInteractiveNotificationType();

        Intent openedAppIntent = new Intent();

        // The blank intent only carries the analytics values between these two calls; the third
        // argument flags whether the alert text is non-empty.
        PushUtil.updateAnalyticsParams(openedAppIntent, sendId, StringUtil.isNotEmpty(alert), null, "Urban Airship", extraTitle, pushActionType, alert);
        PushUtil.sendNotificationAnalyticsParams(openedAppIntent);
    }


    @Override
    protected boolean onNotificationOpened(Context context, AirshipReceiver.NotificationInfo notificationInfo, AirshipReceiver.ActionButtonInfo buttonInfo) {
        Log.i(logTag, "Notification action button opened. Button ID: " + (buttonInfo == null ? "null" : buttonInfo.getButtonId()) + ". NotificationId: " + notificationInfo.getNotificationId());
        PushMessage msg = notificationInfo.getMessage();
        sendAnalytics(msg);
        openIntroActivity(context, msg);
        // Returning true reports the open as handled, since this method has already started the
        // activity itself.
        return true;
    }

    @Override
    protected void onChannelUpdated(Context context, String channelId) {
        Log.i(logTag, "Channel updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected boolean onNotificationOpened(Context context, AirshipReceiver.NotificationInfo notificationInfo) {
        Log.i(logTag, "Notification opened. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
        return onNotificationOpened(context, notificationInfo, null);
    }

    @Override
    protected void onNotificationDismissed(Context context, AirshipReceiver.NotificationInfo notificationInfo) {
        Log.i(logTag, "Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: " + notificationInfo.getNotificationId());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The parent call runs first so Airship's dispatch to the callbacks above happens before
        // the debug log.
        super.onReceive(context, intent);
        APLogger.debug(logTag, "onReceive");
    }
}
