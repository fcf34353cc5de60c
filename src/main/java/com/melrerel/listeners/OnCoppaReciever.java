/*
 * Answers a broadcast by posting a fixed COPPA notice. Its target is the class named in the
 * coppa_screen extra, and the coppa_link extra is passed on to that class.
 */
package com.melrerel.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melrerel.utils.MelrerelLog;
import com.melrerel.push.notificationbuilder.NotificationBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class OnCoppaReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			MelrerelLog.info("Time zone CoPPA WillShow");

			// A broadcast without extras throws on the first bundle read, and the catch only
			// prints the error, so no notification is posted.
			final Bundle bundle = intent.getExtras();

			String coppaScreen = bundle.getString("coppa_screen");
			Intent i = new Intent();
			i.setClassName(context, coppaScreen);
			i.putExtra("coppa_link", bundle.getString("coppa_link"));
			NotificationBuilder.sendNotification(context, 0L, "CoPPA Alert", "CoPPA Alert", "CoPPA Alert",
					"Multiple messaging service was requested via the App. Info is collected for it with no other purposes. Device settings allows you to stop it. See privacy link inside the app", i);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
