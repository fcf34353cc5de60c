/*
 * Groups the app's static push helpers: GCM token registration, building and posting push
 * notifications, analytics extras on notification intents, and Melrerel SDK start-up. Registration
 * runs a RegistrationTask off the main thread, stores or clears the token in AppData and then
 * starts APGCMIntentService with the same action. An incoming push bundle goes through
 * createMelrerelNotification, which picks a provider and message id and attaches analytics extras,
 * then builds a notification and posts it on the main looper, possibly after a delay. The shared
 * mutable state, snooze_delay_start_time, is written by the snooze action of
 * NotificationIntentService and read each time a new push is scheduled.
 */
package com.calletro.util.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.model.APAccount;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.melrerel.SdkStateManager;
import com.melrerel.tasks.InitTask;
import com.melrerel.utils.MelrerelLog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Static helpers for GCM token registration, building and scheduling push notifications,
 * notification analytics extras, and Melrerel start-up.
 */
public class PushUtil
{
	/**
	 * Extra keys shared by updateAnalyticsParams, setAnalyticsParams and
	 * sendNotificationAnalyticsParams; renaming one breaks the round trip between the code that
	 * writes an extra and the code that reads it.
	 */
	public static final String PROVIDER = "Provider";
	public static final String CALLETRO_PROVIDE = "Calletro";
	public static final String NOTIFICATION_ID = "Notification ID";
	public static final String TICKER_TEXT = "Ticker Text";
	public static final String HEADER_TEXT = "Header Text";
	public static final String TYPE = "Type";
	public static final String GENERAL_PUSH_TYPE = "General Push";
	public static final String REMINDER_TYPE = "Reminder";
	public static final String URL_SCHEME = "URL Scheme";
	/**
	 * Used both as the RegistrationTask action and as the APGCMIntentService intent action; it
	 * decides whether the token is fetched or deleted.
	 */
	public static final String REGISTER = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String UNREGISTER = "com.google.android.c2dm.intent.UNREGISTRATION";
	/**
	 * Bundle key for an image URL, which createCustomNotification loads into the custom layouts
	 * when it is present.
	 */
	public static final String EXTRA_NOTIFICATION_IMG_URL_KEY = "event_source_image_url";
	public static final String CROSSMATES = "Crossmates";
	public static final String CROSSMATES_CHARACTER_NAME = "Crossmates Character Name";
	public static final String CROSSMATES_CHARACTER_ID = "Crossmates Character ID";
	public static final String MESSAGE_STARS_URL = "Message Stars URL";
	public static final String CROSSMATES_MESSAGE_ID = "Crossmates Message ID";
	public static final String CROSSMATES_TYPE = "Crossmates";
	/**
	 * Preference key recording whether the device token has been registered on the push server;
	 * DefaultPushEventsHandler checks it before registering again.
	 */
	public static final String REGISTERED_TO_PUSH_SERVER = "registered_to_push_server";
	/**
	 * Action names and the id extra that NotificationIntentService expects on the intents that
	 * start it.
	 */
	private static final String ACTION_NOTIFICATION_ACTION_SNOOZE = "notification_action_snooze";
	private static final String ACTION_NOTIFICATION_ACTION_DISMISS = "notification_action_dismiss";
	private static final String EXTRA_NOTIFICATION_ID = "notification_id";
	private static final int SNOOZE_DELAY_TIME = 1000 * 60 * 5; // 5 minutes
	private static final String TAG = PushUtil.class.getSimpleName();

	/**
	 * Epoch millis of the last snooze tap, or 0 if there has been none. Nothing resets it, so once
	 * it is set, every later push measures its delay from it.
	 */
	private static long snooze_delay_start_time = 0;

	public enum eGooglePlayStatus {
		valid,invalid,disabled, missing,outOfDate,otherError
	}

	/**
	 * Maps the Play services availability code onto eGooglePlayStatus. Any code other than the
	 * five listed cases becomes otherError.
	 */
	public static eGooglePlayStatus getDeviceGooglePlayVersion(Context context){
		int errorStatus = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
		eGooglePlayStatus result;
		// Google Play services connection result codes
		switch (errorStatus){
			case 0:
				result = eGooglePlayStatus.valid;
                break;
			case 1:
				result = eGooglePlayStatus.missing;
                break;
			case 3:
				result = eGooglePlayStatus.disabled;
                break;
			case 9:
				result = eGooglePlayStatus.invalid;
                break;
			case 2:
				result = eGooglePlayStatus.outOfDate;
                break;
			default:
				result = eGooglePlayStatus.otherError;
		}

		return result;
	}
	
	/**
	 * With no stored token, a background task first fetches and stores one and then starts the
	 * intent service; with a stored token, the service is started directly with REGISTER.
	 */
	public static void register(Context context)
	{
		String senderId = AppData.getProperty("googleApiProjectNumber");
		if (StringUtil.isEmpty(AppData.getGCMRegistrationId()))
		{
			new RegistrationTask(context, senderId, REGISTER).execute();
		}
		else
		{
			launchGCMIntentService(context, REGISTER);
		}
	}
	
	/**
	 * Does nothing when no token is stored; otherwise the background task deletes the token,
	 * clears the stored id and then starts the service with UNREGISTER.
	 */
	public static void unregister(Context context)
	{
		String senderId = AppData.getProperty("googleApiProjectNumber");
		if (!StringUtil.isEmpty(AppData.getGCMRegistrationId()))
		{
			new RegistrationTask(context, senderId, UNREGISTER).execute();
		}
	}
	
	/**
	 * This and isRegisterOnServer use the same boolean preference, which reads false until this
	 * method runs; nothing in this class sets it back.
	 */
	public static void setRegisterOnServer()
	{
		PreferenceUtil.getInstance().setBooleanPref(REGISTERED_TO_PUSH_SERVER, true);
	}
	
	public static boolean isRegisterOnServer()
	{
		return PreferenceUtil.getInstance().getBooleanPref(REGISTERED_TO_PUSH_SERVER, false);
	}
	
	/**
	 * The caller's default is returned only while the preference has never been written.
	 */
	public static boolean isUserAllowedPush(boolean defaultAllow)
	{
		return PreferenceUtil.getInstance().getBooleanPref("userAllowedPush", defaultAllow);
	}
	
	public static void setUserAllowedPush(boolean allow)
	{
		PreferenceUtil.getInstance().setBooleanPref("userAllowedPush", allow);
	}

	public static void registerOnServer()
	{
	}

	/**
	 * Turns a push bundle into a notification and does nothing when the intent has no extras. The
	 * first key found among apbcd, p, mp_campaign_id and body decides the provider and message id,
	 * so a bundle that has both p and body counts as Melrerel.
	 */
	public static void createMelrerelNotification(Context context, Intent intent)
	{
		String defaultActivity = null;
		String provider = "N/A";
		boolean hasMessage = false;
		String stringMessageId = null;
		long messageId = 0;
		
		Bundle extras = intent.getExtras();
		
		if (extras != null)
		{
			// alert wins over body when both are present; if neither exists, message stays null
			// unless mp_message fills it below.
			String message = extras.getString("body");
			if(extras.containsKey("alert")){
				message = extras.getString("alert");
			}
			String sound = extras.getString("sound");
			String title = null;
			Intent notificationIntent = null;
			
			String pushDescription = null;
			// push_description takes precedence. mp_message is used only when it is absent, and it
			// also stands in for a missing message.
			if (extras.containsKey("push_description"))
			{
				pushDescription = extras.getString("push_description");
			}
			else if (extras.containsKey("mp_message"))
			{
				pushDescription = extras.getString("mp_message");
				if(message == null){
					message = pushDescription;
				}
			}
			
			// The app name is the default title, and push_title replaces it when present.
			title = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("app_name"));
			if (extras.containsKey("push_title"))
			{
				title = extras.getString("push_title");
			}
			
			
			// This branch sets hasMessage but leaves the provider as N/A.
			if (extras.containsKey("apbcd"))	// check if from melrerel and has message
			{
				hasMessage = true;
				try {
					stringMessageId = extras.getString("apbcd");
					// A non-numeric id is logged and messageId stays 0, which leads to the random
					// id below; the p and mp_campaign_id branches handle failures the same way.
					messageId = Long.parseLong(stringMessageId);
				}
				catch (NumberFormatException e)
				{
					MelrerelLog.info("onMessage error: cannot parse message id=" + stringMessageId);
					MelrerelLog.logException(e);
				}
				catch (Exception e) {
					MelrerelLog.logException(e);
				}
			}
			else if (extras.containsKey("p"))	// check if from melrerel
			{
				provider = "Melrerel";
				stringMessageId = extras.getString("p");
				try {
					messageId = Long.parseLong(stringMessageId);
				}
				catch (NumberFormatException e)
				{
					MelrerelLog.info("onMessage error: cannot parse message p= " + stringMessageId);
					MelrerelLog.logException(e);
				}
				catch (Exception e)
				{
					MelrerelLog.logException(e);
				}
			}
			else if (extras.containsKey("mp_campaign_id")) {
				stringMessageId = extras.getString("mp_campaign_id");
				provider = "Mixpanel";
				try {
					messageId = Long.parseLong(stringMessageId);
				}
				catch (NumberFormatException e)
				{
					MelrerelLog.info("onMessage error: cannot parse message p= " + stringMessageId);
					MelrerelLog.logException(e);
				}
				catch (Exception e)
				{
					MelrerelLog.logException(e);
				}
			}
			else if (extras.containsKey("body"))	// Facebook
			{
				// Facebook pushes carry their text in body, which becomes the description only
				// when neither push_description nor mp_message supplied one.
				provider = "Facebook";
				if (pushDescription == null)
				{
					pushDescription = extras.getString("body");
				}
			}

			// Also reached when a parsed id is literally 0. The random int can be negative, and
			// because it becomes the notification id, it replaces any shown notification that has
			// the same id.
			if (messageId == 0)
			{
				// couldn't read message id from push, create it by runtime
				messageId = new Random().nextInt();
			}

			notificationIntent = new Intent();
			defaultActivity = AppData.getProperty("melrerelDefaultActivity");
			// The target activity comes from the melrerelDefaultActivity property, the same
			// property initPushData passes to Melrerel.
			notificationIntent.setClassName(context, defaultActivity);
			// add app default analytics data
			updateAnalyticsParams(notificationIntent, Long.toString(messageId), hasMessage, extras,
					provider, "", pushDescription , title);
			// The url extra becomes the intent's data URI, so the opened activity can read it with
			// getData.
			if(extras.containsKey("url")){
				notificationIntent.setData(Uri.parse(extras.getString("url")));
			}
			
			MelrerelLog.info("GCM: got new message:" + messageId + ", message="+ message);
			MelrerelLog.debug("GCM: notification class name:"+defaultActivity);
			MelrerelLog.debug("GCM: has message ? "+hasMessage);
			// The cast keeps only the low 32 bits of the id. For example, 4294967297 becomes
			// notification id 1, while the analytics extras keep the full value as text.
			sendMelrerelCustomNotification((int)messageId, title, pushDescription, message, sound, notificationIntent, context, extras.getString(EXTRA_NOTIFICATION_IMG_URL_KEY));
		}
	}

	/**
	 * Writes the analytics extras for pushes built in this class. messageId is stored under both
	 * messageId and NOTIFICATION_ID, TYPE is set to General Push, and the whole push bundle is
	 * attached as extraFields.
	 */
	public static void updateAnalyticsParams(Intent in, String messageId, boolean hasMessage, Bundle extraFields, String provider, String urlScheme, String tickerText, String headerText) {
		// add app default analytics data
		in.putExtra("messageId", messageId);
		in.putExtra("hasMessage", hasMessage);
		in.putExtra("extraFields", extraFields);
		in.putExtra(NOTIFICATION_ID, messageId);
		in.putExtra(PROVIDER, provider);
		in.putExtra(URL_SCHEME, urlScheme);
		in.putExtra(TICKER_TEXT, tickerText);
		in.putExtra(HEADER_TEXT, headerText);
		in.putExtra(TYPE, GENERAL_PUSH_TYPE);
	}
	
	/**
	 * Falls back to the launcher icon when no notification_icon drawable resolves, which the
	 * lookup reports as 0.
	 */
	public static int getNotificationIcon()
	{
		int resourceId = OSUtil.getDrawableResourceIdentifier("notification_icon");
		if (resourceId == 0)
		{
			resourceId = OSUtil.getDrawableResourceIdentifier("ic_launcher");
		}
		return resourceId;
	}
	
	private static void sendMelrerelCustomNotification(int messageId, final String title, final String description, final String message, String sound, final Intent intent , final Context context, final String imageUrl) {
		// The ticker falls back to the message when there is no description.
		String tickerText = description;
		if (tickerText == null)
			tickerText = message;
		
		// A unique action on each call stops PendingIntent.getActivity, with request code 0 and
		// FLAG_UPDATE_CURRENT, from matching an earlier notification's intent and overwriting its
		// extras.
		intent.setAction(Long.toString(System.currentTimeMillis()));
		intent.putExtra("OPENED_FROM_NOTIFICATION", true);
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Sound names are lower-cased and lose their last extension so they match a raw resource
		// name. For example, Alert.MP3 becomes alert.
		sound = sound == null ? null : sound.toLowerCase();
		if (sound!=null && sound.contains(".")) {
			sound = sound.substring(0, sound.lastIndexOf('.')).toLowerCase();
		}
		final Notification notification = createNotification(context, title, message, tickerText,
				imageUrl, messageId, OSUtil.getDrawableResourceIdentifier("melrerel_custom_icon"), pendingIntent);
		
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		if(sound != null){
			notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
		}
		
		// delay only while a snooze is still running
		long snooze_delay_time = 0;
		// Example: a snooze tapped 2 minutes ago gives 300000 - 120000 = 180000 ms of delay. After
		// more than 5 minutes the result is negative, and the max below clamps it to 0.
		if(snooze_delay_start_time != 0){
			snooze_delay_time = SNOOZE_DELAY_TIME - (System.currentTimeMillis() - snooze_delay_start_time);
		}
		snooze_delay_time = Math.max(snooze_delay_time, 0);
		sheduleNotification(context, messageId, notification, snooze_delay_time, intent);
    }

	/**
	 * Posts the notify call on the main looper after delayTime ms. Posting under an id that is
	 * already shown replaces that notification.
	 */
	public static void sheduleNotification(final Context context, final int id, final Notification notification, long delayTime, final Intent i){
		Handler handler = new Handler(context.getMainLooper());
		Runnable showNotificationRunnable = new Runnable() {			
			@Override
			public void run() {
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(id, notification);
			}
		};
		handler.postDelayed(showNotificationRunnable, delayTime);
	}
	
	/**
	 * Fetches or deletes the GCM token off the main thread and then starts the intent service with
	 * the same action. On IOException the stored id is left unchanged, the service is not started,
	 * and the exception message is returned in place of "success".
	 */
	public static class RegistrationTask extends AsyncTask<Void, Void, String>
	{
		private String mSenderId;
		private Context mContext;
		private String mAction;
		
		public RegistrationTask(Context context, String senderId, String action)
		{
			mContext = context;
			mSenderId = senderId;
			mAction = action;
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			String result = "success";
			InstanceID gcm = InstanceID.getInstance(mContext);
			try
			{
				if (REGISTER.equals(mAction))
				{
					// getToken blocks on the network, so it has to run in doInBackground and not
					// on the main thread.
					String token = gcm.getToken(mSenderId, "GCM", null);
					AppData.setGCMRegistrationId(token);
				}
				else if (UNREGISTER.equals(mAction))
				{
					gcm.deleteToken(mSenderId, "GCM");
					AppData.setGCMRegistrationId(null);
				}
				launchGCMIntentService(mContext, mAction);
			}
			catch (IOException e)
			{
				result = e.getMessage();
			}
			
			return result;
		}
	}
	
	/** Starts the {@link APGCMIntentService} with the given action. */
	private static void launchGCMIntentService(Context context, String action)
	{
		Intent intent = new Intent(context, APGCMIntentService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	/**
	 * The displayCustomNotification property chooses between the RemoteViews layouts and a
	 * standard big-text notification. On Lollipop and later, the standard path sets the accent
	 * color from the resolved color resource.
	 */
	public static Notification createNotification(Context context, String title, String message, String ticker, String imageUrl, int notificationId, int smallIconRes, PendingIntent contentIntent) {
		Notification notification = null;
		if(AppData.getBooleanProperty("displayCustomNotification")){
			notification = createCustomNotification(context, title, message, ticker, imageUrl,
					notificationId, smallIconRes, contentIntent);
		}else{
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(smallIconRes)
					.setColor(OSUtil.getColorResourceIdentifier("notification_icon_background"))
					.setTicker(ticker)
					.setContentTitle((CharSequence) title)
					.setContentText(message)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(contentIntent)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notificationBuilder.setColor(context.getResources().getColor(
						OSUtil.getColorResourceIdentifier("notification_icon_background")));
			}
			notification = notificationBuilder.build();

		}
		return notification;
	}

	/**
	 * Returns the notification before any image loads. When an image URL is given, the image views
	 * are made visible and Picasso loads the image into both views on the main looper, posting the
	 * notification again under notificationId when each load completes.
	 */
	public static Notification createCustomNotification(final Context context, final String title, final String description, String message, final String imageUrl, final int notificationId, int smallIconRes, PendingIntent contentIntent){
		final RemoteViews smallContentView = getNotificationSmallView(context, title, description, smallIconRes, "custom_notification_layout");
		final RemoteViews bigContentView = getNotificationSmallView(context, title, description, smallIconRes, "big_custom_notification_layout");

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(smallIconRes)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setContent(smallContentView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(context.getResources().getColor(OSUtil.getColorResourceIdentifier("notification_icon_background")));
		}

		final Notification notification = builder.build();
		// The expanded layout is assigned directly to the built Notification, because the builder
		// above receives only the collapsed one.
		notification.bigContentView = bigContentView;
		if(!StringUtil.isEmpty(imageUrl)){
			smallContentView.setViewVisibility(OSUtil.getResourceId("custom_notification_image"), View.VISIBLE);
			bigContentView.setViewVisibility(OSUtil.getResourceId("custom_notification_image"), View.VISIBLE);
			Runnable loadImageRunnable = new Runnable() {

				@Override
				public void run() {
					Picasso.with(context).load(imageUrl).into(smallContentView, OSUtil.getResourceId("custom_notification_image"), notificationId, notification);
					Picasso.with(context).load(imageUrl).into(bigContentView, OSUtil.getResourceId("custom_notification_image"), notificationId, notification);
				}
			};
			Handler handler = new Handler(context.getMainLooper());
			handler.post(loadImageRunnable);
		}
		return notification;
	}

	/**
	 * Fills one layout with the icon, title, description and the current time, formatted with the
	 * hourDateFormat string resource in the app locale. It serves both the collapsed and the
	 * expanded layout, so both must define these view ids.
	 */
	private static RemoteViews getNotificationSmallView(
			Context context, String title, String description,
			int smallIconRes, String layoutResourceIdentifier) {
		RemoteViews smallContentView = new RemoteViews(OSUtil.getPackageName(), OSUtil.getLayoutResourceIdentifier(layoutResourceIdentifier));
		smallContentView.setImageViewResource(OSUtil.getResourceId("custom_notification_app_icon"), smallIconRes);
		smallContentView.setTextViewText(OSUtil.getResourceId("custom_notification_title"), title);
		smallContentView.setTextViewText(OSUtil.getResourceId("custom_notification_description"), description);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(OSUtil.getStringResourceIdentifier("hourDateFormat")), CustomApplication.getApplicationLocale());
		String time = dateFormat.format(System.currentTimeMillis());
		smallContentView.setTextViewText(OSUtil.getResourceId("custom_notification_time"), time);
		return smallContentView;
	}

	/**
	 * Writes the full set of analytics extras, storing each null or empty value as N/A. The
	 * Crossmates extra is the string true when the provider equals Crossmates, ignoring case, and
	 * false otherwise.
	 */
	public static void setAnalyticsParams(Intent intent, String type, String provider, CharSequence tickerText, CharSequence headerText, String urlScheme, String crossmatesCharacerName, String crossmatesCharacerId, String crossmatesMesstarsUrl, String crossmatesMessageId, String messageId) {
		String ticker = null;
		String header = null;
		if (tickerText != null) {
			ticker = tickerText.toString();
		}
		if (headerText != null) {
			header= headerText.toString();
		}
		
		intent.putExtra(TYPE, getValue(type));
		intent.putExtra(PROVIDER, getValue(provider));
		intent.putExtra(TICKER_TEXT, getValue(ticker));
		intent.putExtra(HEADER_TEXT, getValue(header));
		intent.putExtra(URL_SCHEME, getValue(urlScheme));
		intent.putExtra(CROSSMATES, Boolean.toString(CROSSMATES.equalsIgnoreCase(getValue(provider))));
		intent.putExtra(CROSSMATES_CHARACTER_NAME, getValue(crossmatesCharacerName));
		intent.putExtra(CROSSMATES_CHARACTER_ID, getValue(crossmatesCharacerId));
		intent.putExtra(MESSAGE_STARS_URL, getValue(crossmatesMesstarsUrl));
		intent.putExtra(CROSSMATES_MESSAGE_ID, getValue(crossmatesMessageId));
		intent.putExtra(NOTIFICATION_ID, getValue(messageId));
	}

	/**
	 * Logs a Tap Notification event only for intents that have a provider extra and whose type is
	 * not Crossmates. The TreeMap sends the keys in sorted order.
	 */
	public static void sendNotificationAnalyticsParams(Intent intent) {
		if (intent != null && intent.getStringExtra(PushUtil.PROVIDER) != null) {
			Map<String, String> map = new TreeMap<String, String>(); 
			if(!CROSSMATES_TYPE.equalsIgnoreCase(getExtraValue(intent, TYPE))){
				map.put(TYPE, getExtraValue(intent, TYPE));
				map.put(PROVIDER, getExtraValue(intent, PROVIDER));
				map.put(TICKER_TEXT, getExtraValue(intent, TICKER_TEXT));
				map.put(HEADER_TEXT, getExtraValue(intent, HEADER_TEXT));
				map.put(URL_SCHEME, getExtraValue(intent, URL_SCHEME));
				map.put(NOTIFICATION_ID, getExtraValue(intent, NOTIFICATION_ID));
				AnalyticsAgentUtil.logEvent("Tap Notification", map);
			}
		}
	}
	
	/**
	 * The caller's provider check ensures extras exist before this runs; a missing or empty value
	 * reads as N/A.
	 */
	private static String getExtraValue(Intent intent, String name) {
		String val = intent.getExtras().getString(name);
		return StringUtil.isEmpty(val) ? "N/A" : val;
	}
	
	private static String getValue(String type) {
		return StringUtil.isEmpty(type) ? "N/A" : type;
	}

	/**
	 * Applies only when the push engine is "Melrerel". The keys are saved first because
	 * launchMelrerel reads them back from preferences rather than taking them as arguments.
	 */
	public static void initPushData(APAccount accountData) {

		if ("Melrerel".equals(accountData.getPush_engine()))
		{
			String sdkKey = accountData.getMelrerel_sdk_key();
			String secretKey = accountData.getSecret_key();

			PreferenceUtil prefUtil = PreferenceUtil.getInstance();
			prefUtil.setStringPref("melrerel_sdk_key", sdkKey);
			prefUtil.setStringPref("melrerel_secret_key", secretKey);
			
			String defaultActivity = AppData.getProperty("melrerelDefaultActivity");
			boolean useInbox = AppData.getBooleanProperty("useMelrerelInbox");
			launchMelrerel(CustomApplication.getAppContext(), defaultActivity, useInbox);
		}
	}
	
	public static void launchMelrerel(Context context,
			String defaultActivity, boolean useMelrerelInbox) {
		PreferenceUtil prefUtil = PreferenceUtil.getInstance();
		String sdkKey = prefUtil.getStringPref("melrerel_sdk_key", null);
		String secretKey = prefUtil.getStringPref("melrerel_secret_key", null);
		
		// Melrerel starts only once both keys have been stored. Otherwise this call does nothing.
		if(sdkKey != null && secretKey != null){
			// The SDK is enabled before the init task starts, and a new APMelrerelObserver
			// receives the task's callbacks.
			SdkStateManager.setEnabled(true);
			new InitTask(context, sdkKey, secretKey, defaultActivity, useMelrerelInbox, new APMelrerelObserver()).execute();
		}
		
	}

	/**
	 * Handles the dismiss and snooze actions. Snooze cancels the notification and opens a
	 * five-minute window that delays new pushes in sendMelrerelCustomNotification. A missing id
	 * extra cancels id 0.
	 */
	public static class NotificationIntentService extends Service
	{

		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}


		/**
		 * Both actions cancel the notification named by the id extra, and only snooze also opens
		 * the delay window. Either way, the service then stops itself for this start id.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String action = intent.getAction();
			if (action.equals(ACTION_NOTIFICATION_ACTION_DISMISS))
			{
				notificationManager.cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
			}
			else if (action.equals(ACTION_NOTIFICATION_ACTION_SNOOZE))
			{
				notificationManager.cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
				// Each snooze moves the start time forward, so snoozing again restarts the full
				// five-minute window.
				snooze_delay_start_time = System.currentTimeMillis();
			}
			stopSelf(startId);
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
