package com.melrerel;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.melrerel.tasks.RegistrationTask;
import com.melrerel.utils.MelrerelLog;
import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.StatementBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Melrerel main interface
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class Melrerel {

	// Each constant carries the key string that setOptOut passes to the rest client, e.g. SOUND
	// sends "sound".
	public static enum OptOutValues {
		PUSH("pushToken"), SOUND("sound"), INBOX("inbox");

		private final String key;

		private OptOutValues(String key) {
			this.key = key;
		}

		public String getKey() {
			return this.key;
		}
	};

	// This is a separate reference from the client held by SdkStateManager. setRestClient in this
	// class replaces only this one.
	private static com.melrerel.network.MelrerelApi restClient =  com.melrerel.SdkStateManager.getRestClient();
	// Caches the persisted "Melrerel.REGISTERED" flag. Once it is true, checkRegistration stops
	// reading preferences until setRegistered(false) is called.
	private static boolean registered;

	/**
	 * initialization of the Melrerel SDK
	 * @param appSdkKey - the AppSdkKey
	 * @param senderId - the Sender ID
	 * @param isAdobeAir - a boolean if its an AdobeAir App, should be set to false otherwise
	 * @param credentials - an object of the credentials to use
	 */
	public static void setup(String appSdkKey, String senderId, boolean isAdobeAir, com.melrerel.AppCredentials credentials) {
		MelrerelLog.info("Setup() Called - For AdobeAir Support");

		setCredentials(appSdkKey, senderId, credentials);
	}

	private static void setCredentials(String appSdkKey, String senderId, com.melrerel.AppCredentials credentials) {
		SdkStateManager.credentials = credentials;
		com.melrerel.AppCredentials.setAppSdkKey(appSdkKey);
		com.melrerel.AppCredentials.setSenderId(senderId);
	}

	/**
	 * Check if the SDK is ready for sending any calls to the AppBox
	 * @return boolean indicator - true if we registered successfully, false otherwise
	 * when false, you should either poll on the result of this method, or implement the registration observer to get a callback
	 */
	public static boolean isReady() {
		return checkRegistration();
	}

	/**
	 * checks if we are registered
	 */
	public static boolean checkRegistration() {
		boolean result = false;

		// A true value short-circuits here without touching preferences or logging.
		if (registered) {
			return true;
		} else {
			SharedPreferences preferences = com.melrerel.SdkStateManager.getPreferences();

			// Without a context there are no preferences, so this returns false without logging
			// the not-ready warnings.
			if (preferences != null) {
				registered = preferences.getBoolean("Melrerel.REGISTERED", false);
				if (!registered) {
					MelrerelLog.warn("Melrerel : SDK is not ready yet! (Registration Failed/Not Complete) ");
					MelrerelLog.warn("Melrerel : Option 1 - Poll on Melrerel.isReady return value in your own Thread ");
					MelrerelLog.warn("Melrerel : Option 2 - Implement Melrerel's Observer -IMelrerelRegistrationObserver- in your class");
				}

				result = registered;
				return result;
			} else {
				return result;
			}
		}
	}

	/**
	 * To be called from the user activity's onStart
	 */
	public static void onStart2() {
		MelrerelLog.info("onStart() Called");
		// A new RegistrationTask starts on every onStart2 call for as long as registration is not
		// confirmed.
		if(!checkRegistration())
		{
			RegistrationTask task = new RegistrationTask();
			task.execute();			
		}
		// Without a context the SDK was not initialised, so nothing is counted or reported.
		if (com.melrerel.SdkStateManager.getContext() == null) {
			MelrerelLog.error("no context, aborting");
			return;
		}

		// First started activity - report the application as active
		if (com.melrerel.SdkStateManager.activityCount == 0) {
			// The start of the time in app, which onStop2 reports against its stop timestamp.
			com.melrerel.SdkStateManager.startTimeInApp();
			AsyncTask<Void, Void, Void> asyncTaskAppStart = new AsyncTask<Void, Void, Void>() {
				@SuppressLint("NewApi")
				protected Void doInBackground(final Void... params) {
					if (restClient == null) {
						restClient = new com.melrerel.network.MelrerelApi();
						com.melrerel.SdkStateManager.setRestClient(restClient);
					}
					// Trying to update Melrerel Configuration Values from the AppBox Server
					if (com.melrerel.SdkStateManager.isConfigurationExpired()) {
						try {
							// A failed configuration refresh is only logged, so activation is
							// still reported below.
							com.melrerel.SdkStateManager.getRestClient().isAppKeyMissing();

						} catch (Exception e) {
							MelrerelLog
							.error("Couldn't get AppConf from Melrerel,Reason : "
									+ e.getMessage());
						}
					}

					if (restClient.reportApplicationActive(1L)) {
						MelrerelLog.info("Melrerel ApplicationActive Process Success");
					} else
						MelrerelLog
						.error("Melrerel ApplicationActive Process Failed");
					return null;
				}
			};
			try {
				// From API 11 on, plain execute() runs tasks one at a time on a shared serial
				// thread. The thread pool lets this report run alongside RegistrationTask and
				// other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					asyncTaskAppStart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					asyncTaskAppStart.execute();
				}

			} catch (Exception e) {
				MelrerelLog.error("Error executing Melrerel.onStart() , Activation not reported");
			}
		}
		// The increment comes after the zero check, so only the first started activity reports the
		// app as active.
		com.melrerel.SdkStateManager.incrementActivityCount();
	}

	/**
	 * To be called from the user activity's onStop
	 */
	public static void onStop2() {

		MelrerelLog.info("onStop() Called");
		if (com.melrerel.SdkStateManager.getContext() == null) {
			MelrerelLog.error("no context, aborting");
			return;
		}

		// The counter clamps at 0, so an onStop2 with no matching onStart2 also sees 0 and reports
		// time in app again.
		if (com.melrerel.SdkStateManager.decrementActivityCount() == 0) {
			// The stop timestamp is saved synchronously before the background report is started.
			com.melrerel.SdkStateManager.stopTimeInApp();
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(final Void... params) {

					if (restClient.reportTimeInApp()) {
						MelrerelLog.info("Melrerel Background Process Success");
					} else
						MelrerelLog
						.error("Melrerel Background Process Failed");
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) {
					super.onPostExecute(result);

				}
			};
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					asyncTask.execute();
				}
			} catch (Exception e) {
				MelrerelLog.error("Error executing Melrerel.onStop() , timeSpent not reported");
			}
		}
	}

	/**
	 * @returns the device alias
	 */
	public static String getPushToken() {
		return com.melrerel.alias.DeviceAlias.getInstance().getAlias();
	}

	/**
	 * @returns an array list of Strings, representing the device tags
	 */
	public static ArrayList<String> getMessageIds() {
		return com.melrerel.tags.DeviceTags.getInstance().getTags();
	}

	/**
	 * adds tags from the app side
	 */
	public static boolean addMessageIds(ArrayList<String> tags) {
		return com.melrerel.tags.DeviceTags.getInstance().addTags(tags);
	}

	/**
	 * removes tags from the app side
	 */
	public static boolean removeMessageIds(ArrayList<String> tags) {
		return com.melrerel.tags.DeviceTags.getInstance().removeTags(tags);
	}

	/**
	 * @returns the list of tags set by the app
	 */
	public static ArrayList<String> getPendingMessageIds() {
		return com.melrerel.tags.DeviceTags.getInstance().getAppTags();
	}

	/**
	 * Sets the rest client; a null value creates a default one.
	 * @param restClient actual implementation of the restClient
	 */
	public static void setRestClient(com.melrerel.network.MelrerelApi restClient) {
		if (restClient == null) {
			MelrerelLog.error("Melrerel RestClient was tried to be set as NULL,Self Init Activated");
			Melrerel.restClient = new com.melrerel.network.MelrerelApi();
		}
		else
			Melrerel.restClient = restClient;

	}

	/**
	 * @returns the number of unread messages for the current user
	 */
	public static int countUnreadMessages() {
		return countMessagesByRead(false);
	}

	// Counts messages by their read flag. Any error is logged and yields 0.
	private static int countMessagesByRead(boolean read) {
		int result = 0;
		MelrerelLog.info("countReadMessages() Called");
		Cursor cursor = null;
		try {

			// Only _id is selected because just the row count is used. The cast exposes the
			// Android Cursor behind the compiled statement.
			cursor = ((AndroidCompiledStatement) com.melrerel.SdkStateManager.getDbHelper()
					.getMessageDao()
					.queryBuilder()
					.selectColumns(new String[] { "_id" })
					.where()
					.eq("read", read)
					.prepare()
					.compile(com.melrerel.SdkStateManager.getDbHelper()
							.getConnectionSource().getReadOnlyConnection(),
							StatementBuilder.StatementType.SELECT))
							.getCursor();

			result = cursor.getCount();
			MelrerelLog.debug("countReadMessages result -:" + result);
		} catch (IllegalArgumentException e) {
			MelrerelLog.info("countReadMessages Specific Error :"
					+ e.getMessage());
			MelrerelLog.logException(e);
		} catch (Exception e1) {
			MelrerelLog.info("countReadMessages General Error :"
					+ e1.getMessage());
			MelrerelLog.logException(e1);
		} finally {
			// The cursor is closed on success and on both error paths.
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * set the users current OptOut state, possible values are:<br>
	 * PUSH - the devices push token
	 * SOUND - the devices sound preference
	 * INBOX - the users Inbox entitlement
	 * @param field - the field to be changed.
	 * @param optOut - the new state for the field.
	 * @return boolean indicator of success or failure
	 */
	public static boolean setOptOut(OptOutValues field, boolean optOut) {
		MelrerelLog.info("OptOut() Called");
		// A null field throws NullPointerException here.
		String key = field.getKey();
		return restClient.setOptOut(key, optOut);
	}

	// Rejects a null or empty key and a null value.
	private static boolean isValidKeyValue(String key, Object value) {
		if (key == null || key.length() == 0 || value == null) {
			MelrerelLog.error("checkValidityOfKeyValue() Failed, Key and/or Value are null/Empty");
			return false;
		} else
			return true;
	}

	// Sends a single-entry JSON object, e.g. {"age":"30"}. Returns false if the object cannot be
	// built or the remote call fails.
	private static boolean putRemoteField(String key, Object value) {
		JSONObject attributes = new JSONObject();
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			return false;
		}
		// On success the value is cached locally as well
		boolean result = restClient.setAttributes(attributes);
		if(result)
			com.melrerel.SdkStateManager.setConfiguration(key, value);

		return result;
	}	

	/**
	 * can be used to set basic String values for keys (only supports String)
	 * @param key - the key to set in the remote Melrerel service
	 * @param value - a String value corresponding to the key; "apx_current_date" is replaced by the current date
	 * @return boolean
	 */
	public static boolean setField(String key, String value) {
		boolean success = false;

		if (isValidKeyValue(key, value)) {

			String keySaved = null;
			try {
				// The local cache is compared case-insensitively, so changing only the letter case
				// is not sent. If preferences are unavailable, the exception is logged and the
				// value is still sent.
				keySaved = com.melrerel.SdkStateManager.getPreferences()
						.getString(key, null);
				if (keySaved != null && keySaved.equalsIgnoreCase(value)) {
					MelrerelLog
					.warn("Value " + value
							+ " already exists in Local Cache for Field "
							+ key);
					return true;
				}

			} catch (Exception e) {
				MelrerelLog.logException(e);
			}
			// The match is case-insensitive. The time is formatted in the device's default zone
			// without an offset. The cache check above compares the literal input, so a stored
			// date never short-circuits a later "apx_current_date" call.
			String finalValue = value.equalsIgnoreCase("apx_current_date")
					? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Calendar.getInstance().getTime())
					: value;
			success = putRemoteField(key, finalValue);

		}
		return success;
	}	


	// Inbox Section
	/**
	 * verify that the inbox is ready to use in the app
	 * @return boolean
	 */
	public static boolean isInboxReady() {
		if (com.melrerel.SdkStateManager.isInboxEnabled()
				&& com.melrerel.SdkStateManager.isCustomInbox()) {
			return true;
		}

		return false;

	}

	/**
	 * remove a message from the inbox
	 * @param id - id of the message to delete
	 */
	public static void deleteMessage(long id) {

		int updatedRowsCount = 0;
		try {

			com.melrerel.inbox.Message2 message = com.melrerel.SdkStateManager
					.getDbHelper().getMessageDao()
					.queryForId(id);

			if (!message.isDeleted()) {
				MelrerelLog.debug("Message ID (" + id + ") Needs to be Deleted");

				message.setRead(true);
				message.setDeleted(true);
				// Only a positive update count counts as success below.
				updatedRowsCount += com.melrerel.SdkStateManager
						.getDbHelper().getMessageDao()
						.update(message);

				NotificationManager mNotificationManager = (NotificationManager) com.melrerel.SdkStateManager
						.getAppContext().getSystemService(
								Context.NOTIFICATION_SERVICE);

				// Also removes the notification shown for this message id.
				com.melrerel.push.queue.NotificationQueue.getInstance()
				.removeNotification(mNotificationManager, id);

			} else {
				MelrerelLog.debug("Message ID (" + id + ") Already Deleted");
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				MelrerelLog.error("Failed deleting Message ID " + id
						+ ",with Exception " + e.getMessage());
			}
			MelrerelLog.logException(e);
		}

		if (updatedRowsCount > 0) {
			MelrerelLog.debug("Success deleting Message ID : " + id);
			if (!isInboxReady()) {
				Intent inboxUpdateIntent = new Intent("MELREREL_INBOX_UPDATE");
				SdkStateManager.getAppContext().sendBroadcast(inboxUpdateIntent);
			}
		}else
		{
			MelrerelLog.warn("Failed deleting Message ID : " + id + ",Check if already deleted");

		}
	}	

	/** 
	 * Stores the registration state
	 */
	public static void setRegistered(boolean registered) {
		// The in-memory flag takes effect at once. apply() persists it asynchronously, and this
		// requires a context on SdkStateManager.
		Melrerel.registered = registered;
		SharedPreferences.Editor edit = SdkStateManager.getPreferences().edit();
		edit.putBoolean("Melrerel.REGISTERED", registered);
		edit.apply();
	}

}
