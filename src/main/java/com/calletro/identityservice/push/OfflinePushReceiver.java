/*
 * Turns the extras of a push broadcast into a system notification. It reads event, timeline, url,
 * alert, sender, image and character values, and builds an ACTION_VIEW intent whose data is the
 * url with "&type=crossmates" appended. That intent is wrapped in a PendingIntent, and the
 * notification is built through PushUtil. It then logs an analytics event and posts the
 * notification under id 0. createPushNotification is static, so code other than onReceive can call
 * it with just a Context and the push Intent.
 */
package com.calletro.identityservice.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.push.PushUtil;

import java.util.TreeMap;

public class OfflinePushReceiver extends BroadcastReceiver
{
	public static final String TAG = "OfflinePushReceiver";

	public OfflinePushReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		APLogger.debug(TAG, "onReceive");
		createPushNotification(context, intent);
	}

	public static void createPushNotification(Context context, Intent intent)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The intent must carry extras, since values are read from the bundle with no null check.
		Bundle extras = intent.getExtras();
		String messageId = (String) extras.get("event_id");
		// Both messageId and eventId take the value of the "event_id" extra.
		String eventId = (String) extras.get("event_id");
		String feedId = (String) extras.get("feed_id");
		String timeLineId = extras.getString("timeline_id");

		String urlScheme = (String) extras.get("url");

		urlScheme = urlScheme + "&type=crossmates";

		String sound = (String) extras.get("sound");
		String alert = (String) extras.get("alert");
		String appTicker = alert;
		// The name is resolved through the "app_name" string identifier against the application
		// context's resources.
		String appName = CustomApplication.getAppContext().getResources().getString(OSUtil.getStringResourceIdentifier("app_name"));
		String notificationTicker = appTicker;

		String from = (String) extras.get("from");
		String group = from;

		String messageImageUrl = extras.getString("event_source_image_url");
		String pushCollapseKey = (String) extras.get("collapse_key");

		String characterId = extras.getString("character_id");

		int resId = OSUtil.getDrawableResourceIdentifier("notification_icon");

		// The condition is true only when the "notification_icon" lookup returned 0, and then the
		// launcher icon is used instead.
		if (!(resId != 0))
		{
			resId = OSUtil.getDrawableResourceIdentifier("ic_launcher");
		}

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		// The parsed url decides which activity can handle the ACTION_VIEW intent when the
		// notification is tapped.
		notificationIntent.setData(Uri.parse(urlScheme));
		notificationIntent.putExtra("Notification ID", messageId);
		notificationIntent.putExtra("URL Scheme", urlScheme);
		notificationIntent.putExtra("Ticker Text", notificationTicker);
		notificationIntent.putExtra("Header Text", appName);
		notificationIntent.putExtra("Provider", "Calletro");
		// The character name is looked up from the timeline id through FeedPersistentUtil, not
		// taken from the push extras.
		notificationIntent.putExtra("Crossmates Character Name" , FeedPersistentUtil.getSelectedFeedName(timeLineId));
		notificationIntent.putExtra("Crossmates Character ID", characterId);
		notificationIntent.putExtra("Message Stars URL", messageImageUrl);
		notificationIntent.putExtra("Crossmates Message ID", messageId);
		notificationIntent.putExtra("Type", "Crossmates");

		// With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent whose intent
		// matches (same action and data) gets its extras replaced by this push's extras.
		Notification notification = PushUtil.createNotification(context, appName, notificationTicker, notificationTicker, messageImageUrl, 0, resId, PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		// FLAG_AUTO_CANCEL removes the notification from the shade once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The sound is always the default notification ringtone.
		notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


		// TreeMap keeps the analytics parameters sorted by key.
		TreeMap<String, String> parameters = new TreeMap<String, String>();
		parameters.put("EventId",  eventId);
		parameters.put("Character Name", group);
		parameters.put("UrlScheme", urlScheme);
		AnalyticsAgentUtil.logEvent("Crossmates - Triggerd from push", parameters);


		// The fixed id 0 makes each new push replace the previous notification from this code
		// instead of adding another.
		notificationManager.notify(0, notification);
	}
}
