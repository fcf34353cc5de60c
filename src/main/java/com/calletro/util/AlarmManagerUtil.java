/*
 * Schedules, tracks and fires program reminders with AlarmManager broadcasts that target this same
 * receiver. A string id becomes an integer alarm id: numeric ids are parsed, and other ids get a
 * generated id that is cached in a dedicated preference file. addProgramToReminder sets an exact
 * wakeup alarm on a broadcast PendingIntent whose request code is that integer. onReceive passes
 * the fired intent to the configured reminder handler while holding a partial wake lock, and
 * createNewNotification turns the stored program JSON into a notification and cancels the pending
 * alarm. A reminder is detected by probing for its PendingIntent, so getPendingIntent and
 * generatePendingIntent must build matching intents.
 */
package com.calletro.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.AlarmManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.calletro.app.APDynamicConfiguration;
import com.calletro.loader.image.ImageLoader;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.push.PushUtil;
import com.calletro.util.serialization.SerializationUtils;

import java.util.Calendar;
import java.util.Date;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public class AlarmManagerUtil extends BroadcastReceiver {

	private static final String TAG = AlarmManagerUtil.class.getSimpleName();

	private static final String ALARM_MANGER_NOTIFICATION_ID = "alarmManegerNotificationID";
	
	/**
	 * Sentinel for "no alarm id"; a numeric id string equal to Integer.MIN_VALUE is therefore
	 * treated like an unparsable one.
	 */
	static final int UNDEFINED_IDENTIFIER = Integer.MIN_VALUE;
	
	static final String ALARM_IDS_FILE_NAME = "alarm_ids_file";
	
	/**
	 * Created on first use by getAlarmIdsPrefUtil; it maps non-numeric program ids to their
	 * generated alarm ids.
	 */
	static PreferenceUtil alarmIdsPrefUtil;

	public static boolean removeIfExistsInReminder(Context context, String id) {
		APLogger.info(TAG, "removeIfExistsInReminder " + "Reminder: "
				+ context.getClass().getName() + ", program: " + id);
		boolean bRet = isAlarmSet(context, id);

		if (bRet) {			
			removePendingIntent(context, id);
		} else {
			APLogger.warn(TAG, "pending intent, the program isn't exists, program id: " + id);
		}
		
		// Runs even when no alarm was found, so a stale mapping is dropped too; it must come after
		// removePendingIntent, which needs the cached mapping to resolve a non-numeric id.
		removeCachedAlarmId(id);

		return bRet;
	}
	
	/**
	 * A non-numeric id with no cached entry returns false without probing the system.
	 */
	public static boolean isAlarmSet(Context context, String id) {
		
		int alarmId = convertIdToInteger(id);
		
		if (alarmId != UNDEFINED_IDENTIFIER) {
			return isAlarmSet(context, alarmId);
		} else {
			return false;
		}
	}
	
	/**
	 * FLAG_NO_CREATE makes the lookup return null instead of creating a PendingIntent, so this
	 * reports only alarms that still exist.
	 */
	public static boolean isAlarmSet(Context context, int alarmId) {
		return getPendingIntent(context, alarmId) != null ? true : false;
	}

	public static void createNewNotification(Context context, Intent inIntent) {

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle extras = inIntent.getExtras();

		String id = null;
		String contentText = null;		
		String programItemChannelID = null;
		String programJson = (String) extras.get("alarmManegerProgramJson");
		boolean shouldPlay = false;

		if (!StringUtil.isEmpty(programJson)) {
			ImageLoader.ImageHolder programObj = SerializationUtils.fromJson(programJson, ImageLoader.ImageHolder.class);

			id = programObj.getImageId();            
			contentText = programObj.getTitle();
            programItemChannelID = programObj.getExtension("program_item_channel_id");
            shouldPlay = Boolean.parseBoolean(programObj.getExtension("program_item_should_play"));
		}

		// The program JSON is copied onto the target intent so the opened screen receives the same
		// program data.
		Intent intent = APDynamicConfiguration.getProgramRemainderHandler().getReminderNotificationTargetIntent(context);
		intent.putExtra("alarmManegerProgramJson", programJson);
		
		String programItemPlayIntentData = null;

        // only add the play scheme when the program should play
        if (shouldPlay) {
            Uri data = Uri.parse(context.getString(OSUtil.getStringResourceIdentifier("scheme_url_prefix")) + "://play?channelid=" + programItemChannelID);
            APLogger.info(TAG, "createNewNotification: add scheme to data, URI =  " + data.toString());
            intent.setData(data);
            programItemPlayIntentData = data.toString();
        }

	    String appName = context.getString(OSUtil.getStringResourceIdentifier("app_name"));
	    
	    PushUtil.setAnalyticsParams(intent, "Reminder", "Calletro", contentText, appName, programItemPlayIntentData, null, null, null, null, null);

		// Intents that differ only in extras resolve to the same PendingIntent with request code
		// 0, and FLAG_UPDATE_CURRENT replaces its extras with those of the latest call.
		PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// A resource identifier of 0 means "notification_icon" was not found, so the launcher icon
		// is used instead.
		int smallIconId = OSUtil.getDrawableResourceIdentifier("notification_icon") == 0 ? OSUtil
				.getDrawableResourceIdentifier("ic_launcher")
				: OSUtil.getDrawableResourceIdentifier("notification_icon");

		Uri sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		String defaultChannelId = new NotificationUtils(context).getDefaultChannelId();

		Notification notification;

		notification = new NotificationCompat.Builder(context, defaultChannelId)
				.setSmallIcon(smallIconId)
				.setContentTitle((CharSequence) appName)
				.setContentText(contentText)
				.setContentIntent(pintent)
				.setAutoCancel(true)
				.setSound(sound)
                .setColor(context.getResources().getColor(OSUtil.getColorResourceIdentifier("notification_icon_background")))
				.build();
		
		// Computed before removeIfExistsInReminder, which deletes the cached mapping; after that a
		// non-numeric id would resolve to Integer.MIN_VALUE.
		int notificationID = convertIdToInteger(id);

		// Cancel the pending reminder alarm
		removeIfExistsInReminder(context, id);

		manager.notify(notificationID, notification);

		APLogger.info("NotificationManager", "Created new notification "
				+ "notificationID: " + id + ", contentText: " + contentText);
	}
	
	public static void setRepeatingAlarm(Context context, PendingIntent pendingIntent, long intervalInSeconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is now, and the interval is converted to milliseconds, so 900 seconds
        // becomes 900000; inexact repeating lets the system shift deliveries.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), intervalInSeconds * 1000, pendingIntent);
    }
	
	public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// Cancelling the PendingIntent as well as the alarm makes later FLAG_NO_CREATE probes
		// return null, so isAlarmSet reports false afterwards.
		pendingIntent.cancel();
    }
	
	public static int addProgramToReminder(Context context, String id, String programJson, long startTimestamp) {
		
		APLogger.info(TAG, "Function:addProgramToReminder - Add Reminder: " + context.getClass().getName()
				+ ", json: " + programJson);
		
		// Reusing an existing id keeps the same request code, so the same PendingIntent is updated
		// and setting it again replaces the program's earlier alarm.
		int alarmId = convertIdToInteger(id);
		
		if (alarmId == UNDEFINED_IDENTIFIER) {
			// Only non-numeric ids without a cached entry reach this branch; the mapping is cached
			// so later lookups resolve to the same alarm.
			alarmId = generateId(context);
			addIdToCache(alarmId, id);
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("alarmManegerProgramJson", programJson);
		PendingIntent pintent = generatePendingIntent(context, alarmId, bundle);

		setAlarmToTime(context, startTimestamp, pintent);

        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.ACHIEVEMENT_CENTER_TRIGGER_REMINDER_ADDED, null);
		
		return alarmId;
	}
	
	/**
	 * Always call it with APMetadataID (and not ProgramID) because alarm ids saved with ApMetadata in case it's not integer.
	 * @param id -- program id or metadata id.
	 * @return program's alarm id, in case reminder already added, otherwise Integer.MIN_VALUE.
	 */
	public static int convertIdToInteger(String id) {

		int numberOfMinutes = UNDEFINED_IDENTIFIER;

		if (StringUtil.isNotEmpty(id)) {
			// Parsing "1234" yields 1234; a failure such as "abc" leaves the sentinel, so the
			// cached mapping is consulted next.
			try {
				numberOfMinutes = Integer.valueOf(id);
			} catch (Exception ex) {
			}
			
			if (numberOfMinutes == UNDEFINED_IDENTIFIER) {
				numberOfMinutes = getCachedAlarmId(id);
			}
		}

		return numberOfMinutes;
	}

	@Override
	public void onReceive(Context context, Intent inIntent) {

		APLogger.info(TAG, "onReceive: " + context.getClass().getName()
				+ ", " + "ContentText: ");

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while the reminder handler works, and it is
		// released after the handler returns.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		// Acquire wake lock.
		wakeLock.acquire();

		Bundle extras = inIntent.getExtras();

		APLogger.info(TAG, "onReceive: " + extras.toString()
				+ ", " + "id: " + inIntent.getStringExtra(ALARM_MANGER_NOTIFICATION_ID));
		
		APDynamicConfiguration.getProgramRemainderHandler().onAlarmReceived(context, inIntent);
		
        // Release wake lock.
        wakeLock.release();
	}
	
	/**
	 * Action, component and category must match generatePendingIntent, because PendingIntent
	 * matching compares them and the request code but ignores extras.
	 */
	private static PendingIntent getPendingIntent(Context context, int id) {
		  Intent intent = new Intent(context, AlarmManagerUtil.class);
		  intent.setAction("com.calletro.intent.EPG_REMAINDER");
		  intent.addCategory(OSUtil.getPackageName());
		  PendingIntent pintent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
		  
		  return pintent;
	}
	
	private static void removePendingIntent(Context context, String id) {
		int alarmId = convertIdToInteger(id);
		
		if (alarmId != UNDEFINED_IDENTIFIER) {
			removePendingIntent(context, alarmId);
		}
	}
		
	private static void removePendingIntent(Context context, int id) {
		
		PendingIntent intent = getPendingIntent(context, id);
		
		if (intent != null) {
			cancelAlarm(context, intent);
		}
	}

	private static PendingIntent generatePendingIntent(Context context, int requestCode, Bundle bundle) {
		Intent intent = new Intent(context, AlarmManagerUtil.class);
		intent.setAction("com.calletro.intent.EPG_REMAINDER");
		intent.addCategory(OSUtil.getPackageName());
		
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so the latest program JSON is delivered.
		PendingIntent pintent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pintent;
	}

    static void setAlarmToTime(Context context, long programStartTimestamp, PendingIntent pintent) {
		// RTC_WAKEUP takes a wall-clock time in epoch milliseconds and wakes the device when that
		// time is reached.
		AlarmManagerCompat.setExact((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), AlarmManager.RTC_WAKEUP, programStartTimestamp, pintent);
	}

	private static int generateId(Context context) {
        // The epoch milliseconds are truncated to int, which can give a negative value; the loop
        // then counts upward until no live broadcast PendingIntent uses that request code.
        int requestCode = (int) new Date().getTime();
        while (isAlarmSet(context, requestCode)) {
            requestCode++;
        }
        return requestCode;
    }
	
	@SuppressWarnings("deprecation")
	static int getCachedAlarmId(String program) {
		return StringUtil.isNotEmpty(program) ? getAlarmIdsPrefUtil().getIntPref(program, UNDEFINED_IDENTIFIER) : UNDEFINED_IDENTIFIER;
	}
	
	@SuppressWarnings("deprecation")
	static void removeCachedAlarmId(String program) {
		 if (StringUtil.isNotEmpty(program)) {
			 getAlarmIdsPrefUtil().removePref(program);
			 // The same key is also removed from the default preference store.
			 PreferenceUtil.getInstance().removePref(program);
		 }
	}
	
	@SuppressWarnings("deprecation")
	static void addIdToCache(int alarmId, String program) {
		// The sentinel and empty program ids are never stored.
		if ((alarmId != UNDEFINED_IDENTIFIER) && (StringUtil.isNotEmpty(program))) {
			getAlarmIdsPrefUtil().setIntPref(program, alarmId);
		}
	}
	
	@SuppressWarnings("deprecation")
	static PreferenceUtil getAlarmIdsPrefUtil() {
		
		if (alarmIdsPrefUtil == null) {
			alarmIdsPrefUtil = PreferenceUtil.getInstance(ALARM_IDS_FILE_NAME);
		}
		
		return alarmIdsPrefUtil;
	}
}
