/*
 * Runs each incoming cloud-messaging intent on the IntentService worker thread and sorts it by
 * message type. GoogleCloudMessaging supplies the type, and the intent action is used when that
 * type is empty. Send errors and server-side deletions are only logged, while regular messages go
 * on to the push events handler from APDynamicConfiguration. After sorting, the wakeful start is
 * closed through APGCMBroadcastReciever.completeWakefulIntent, whether or not any handler matched.
 */
package com.calletro.util.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calletro.app.APDynamicConfiguration;
import com.calletro.identityservice.push.APGCMBroadcastReciever;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class APGCMIntentService extends IntentService {

	protected static final String TAG = "APGCMIntentService";

	public APGCMIntentService()
	{
		// The sender project number property also serves as the worker-thread name that
		// IntentService takes.
		super(AppData.getProperty("googleApiProjectNumber"));
	}

	/**
	 * Called when a cloud message has been received.
	 */
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message. Extras: " + intent.getExtras());
		APDynamicConfiguration.getPushEventsHandler().onMessage(context, intent);
	}

	/**
	 * Called when the GCM server reports that pending messages have been deleted.
	 */
	protected void onDeletedMessages(Context context, Bundle extras) {
		Log.i(TAG, "Deleted messages on server: " + extras.toString());
	}

	public void onError(Context context, Bundle extras) {
		Log.i(TAG, "Received error: " + extras.toString());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// Intents started by PushUtil.launchGCMIntentService carry an action but no extras, so
		// they skip sorting here.
		if (extras != null && !extras.isEmpty()) {
			// receive GCM
			String messageType = getMessageType(intent);
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				onError(this, extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				onDeletedMessages(this, extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				onMessage(this, intent);
			}
		}
		APGCMBroadcastReciever.completeWakefulIntent(intent);
	}

	private String getMessageType(Intent intent) {
		String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
		if (StringUtil.isEmpty(messageType))
		{
			messageType = intent.getAction();
		}
		return messageType;
	}
}
