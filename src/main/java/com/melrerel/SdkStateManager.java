/*
 * Keeps the SDK's shared static state, and reads and writes settings in a private
 * SharedPreferences file named after the app's package. Most getters go through getPreferences,
 * which needs appContext to have been set by initPreferences or setContext, and which returns null
 * otherwise. setConfiguration writes typed values; saveTimestamp uses it to record the start and
 * stop times that loadTimeInApp later reads back. The class also creates the database helper and
 * REST client lazily, keeps the started-activity count that Melrerel's lifecycle calls rely on,
 * builds service URLs from resources and stored preferences, and maps a stored push style name to
 * a PushStyle.
 */
package com.melrerel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.inbox.DatabaseHelper;
import com.melrerel.network.MelrerelApi;
import com.melrerel.push.notificationbuilder.CustomPushBuilder;
import com.melrerel.push.notificationbuilder.NotificationBuilder;
import com.melrerel.push.notificationbuilder.NotificationBuilder.PushStyle;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.utils.JsonUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"DefaultLocale","UseSparseArrays"})
@TargetApi(16)
public class SdkStateManager{

	// Read by both getContext and getAppContext, and assigned by initPreferences and setContext.
	// Preference, resource and database access all depend on it being non-null.
	public static Context appContext;
	// setEnabled returns the previous value of this flag, not the new one.
	private static boolean enabled = true;
	private static DatabaseHelper dbHelper;
	private static String userKey = null;
	private static String userName = null;
	private static long lastActivity;
	private static MelrerelApi restClient;
	public static AppCredentials credentials;
	static HashMap<String, Integer> counters = new HashMap<String, Integer>();

	private static String secureUrlPrefix = "https://";
	private static String plainUrlPrefix = "http://";

	// getExtras hands out this same map object, so a change made by one caller is visible to every
	// other caller.
	private static Map<String, Object> extras = new HashMap<String, Object>();
	// Number of started activities, maintained by Melrerel.onStart2 and onStop2. It is never
	// negative after a decrement.
	protected static int activityCount = 0;
	// Holds the last style resolved by getPushStyle. A stored name that matches no case leaves the
	// earlier value in place.
	private static PushStyle pushStyle = NotificationBuilder.getDefaultStyle();
	private static NotificationCompat.BigTextStyle bigTextStyle = null;
	private static NotificationCompat.BigPictureStyle bigPictureStyle = null;
	private static CustomPushBuilder notificationBuilder;
	private static int pendingCount = 0;

	private static Bitmap largeIcon = null;
	protected static RegistrationObserver observer;
	// In this class only loadTimeInApp assigns these two fields. startTimeInApp and stopTimeInApp
	// write only to preferences.
	public static long timeInAppStart;
	public static long timeInAppStop;

	// getMoreAppsUrl appends this path to the default URL, while getBaseUrl appends feedbackPath
	// to the stored or default link.
	public static String moreAppsPath = "/MoreApps/";
	public static String feedbackPath = "/AppBoxWebClient/feedback/feedback.aspx";

	public static NotificationCompat.BigTextStyle getBigTextStyle(){
		return bigTextStyle;
	}

	public static NotificationCompat.BigPictureStyle getBigPictureStyle(){
		return bigPictureStyle;
	}

	protected static void incrementActivityCount() {
		MelrerelLog
		.debug("MelrerelManager : onStart Before onCount=" + activityCount);
		activityCount++;
		MelrerelLog
		.debug("MelrerelManager : onStart After onCount=" + activityCount);
	}

	// The count is clamped at zero, so an unmatched stop does not drive it negative. For example,
	// a count of 0 becomes -1 and is reset to 0. Melrerel.onStop2 treats a returned 0 as the
	// signal to report time in app.
	protected static int decrementActivityCount() {
		MelrerelLog
		.debug("MelrerelManager : onStop Before onCount=" + activityCount);
		activityCount--;
		activityCount = (activityCount>0)?activityCount:0;
		MelrerelLog
		.debug("MelrerelManager : onStop After onCount=" + activityCount);
		return activityCount;
	}

	public static boolean isEnabled() {
		return SdkStateManager.enabled;
	}

	// Example: while enabled is true, setEnabled(false) returns true and leaves the flag false.
	public static boolean setEnabled(boolean enabled) {
		boolean actual = SdkStateManager.enabled;
		SdkStateManager.enabled = enabled;
		return actual;
	}

	// On the first call this obtains the helper from OpenHelperManager using appContext, then
	// caches it. Later calls reuse the cached helper, so appContext must already be set on that
	// first call.
	public static DatabaseHelper getDbHelper() {
		if (SdkStateManager.dbHelper == null) {
			SdkStateManager.dbHelper = OpenHelperManager
					.getHelper(SdkStateManager.appContext, DatabaseHelper.class);
		}
		return SdkStateManager.dbHelper;
	}

	// This reads the "google_pid" preference, not AppCredentials' sender ID. It returns null when
	// preferences are unavailable or the key has never been stored.
	public static String getSenderId() {
		SharedPreferences preferences = getPreferences();
		String senderId = null;
		if (preferences != null)
			senderId = preferences.getString("google_pid", null);
		else
			MelrerelLog.debug("DEBUG - getSenderId1 = " + senderId);

		return senderId;
	}

	// Opens the package-named file in private mode. It logs and returns null when appContext is
	// null or the lookup throws, so callers that chain on the result need a context to be set
	// first.
	public static SharedPreferences getPreferences() {

		SharedPreferences preferences = null;

		try {
			if (SdkStateManager.appContext == null) {
				MelrerelLog
				.error("Melrerel Cache Loading Error : ApplicationContext Missing/Null");
			} else {
				preferences = SdkStateManager.appContext.getSharedPreferences(
						SdkStateManager.appContext.getPackageName(),
						Context.MODE_PRIVATE);
			}
		} catch (Exception e) {
			MelrerelLog.error("Melrerel Cache Loading Error : " + e.getMessage());
		}

		return preferences;
	}

	public static SharedPreferences initPreferences(Context context) {

		SharedPreferences preferences = null;

		// The context is stored before the null check, so calling this with null also clears
		// appContext.
		SdkStateManager.appContext = context;

		if (context == null) {
			MelrerelLog
			.error("Melrerel Cache Loading Error : ApplicationContext Missing/Null");
		} else {
			try {
				preferences = context.getSharedPreferences(
						SdkStateManager.appContext.getPackageName(),
						Context.MODE_PRIVATE);
			} catch (Exception e) {
				MelrerelLog.error("Melrerel Cache Loading Error : "
						+ e.getMessage());
			}
		}

		return preferences;
	}

	public static Context getAppContext() {
		return appContext;
	}



	public static String getBaseUrl() {

		String url_prefix = getPreferences().getString("url_prefix",
				getPlainUrlPrefix());

		String melrerel_url = getPreferences().getString("api_link",
				getDefaultUrl());

		// indexOf finds the first occurrence of the API path, so the link is cut there even if the
		// path also appears earlier than the matching suffix.
		if(melrerel_url.endsWith(SdkStateManager.getApiPath()))
			melrerel_url = melrerel_url.substring(0, melrerel_url.indexOf(SdkStateManager.getApiPath()));

		String fullUrl = (melrerel_url.contains("://") ? "" : url_prefix) + melrerel_url +  feedbackPath;

		return fullUrl;
	}

	// This is built from getDefaultUrl, so any api_link stored in preferences has no effect on it.
	public static String getMoreAppsUrl() {

		String base_url = getDefaultUrl() + moreAppsPath;

		return base_url;
	}

	public static long getTimeout() {
		return AppCredentials.getTimeout();
	}

	public static String getAppSdkKey() {
		return AppCredentials.getAppSdkKey();
	}

	// Returns null when the package lookup throws NameNotFoundException. A context must already be
	// set, since the lookup runs through it.
	public static String getAppVersion() {
		Context context = getContext();
		String versionName =null;
		try {
			versionName = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			MelrerelLog.logException(e);
		}
		return versionName;
	}

	public static int getInboxListItemLayout()
	{
		return R.layout.melrerel_default_inbox_list_item_view;
	}

	public static String getSdkVersion() {
		return "2.8.1";
	}

	// The image is first cleared with an empty URI. It is then set to the bitmap loaded from
	// imagePath, or to the bundled default icon when loading returns null.
	public static void setPushIcon(RemoteViews views, String imagePath) {
		Bitmap dbBitmap;

		views.setImageViewUri(R.id.melrerel_default_push_icon,
				Uri.parse(""));

		dbBitmap = MelrerelLog.getBitmap(imagePath);

		if(dbBitmap != null)
			views.setImageViewBitmap(R.id.melrerel_default_push_icon,
					dbBitmap);

		else
			views.setImageViewResource(R.id.melrerel_default_push_icon,
					R.drawable.melrerel_default_icon);

	}

	// Joins two string resources with "://". Without a context it falls back to a fixed address
	// instead.
	public static String getUrlFromPropFile() {

		String url = null;
		Context context = SdkStateManager.getContext();
		if(context != null) {
			url = context.getString(R.string.melrerel_url_prefix) + "://" + context.getString(R.string.melrerel_base_url);
		} else {
			Log.w("MelrerelManager", "getURLFromPropFile - no context");
			url = "https://saas.melrerel.com";
		}
		MelrerelLog.debug("URL res: " + url);

		return url;
	}

	@SuppressLint("DefaultLocale")
	public static String getDefaultUrl() {
		return getUrlFromPropFile();
	}



	// Handles String, Boolean, Integer, Long, Float, and ArrayList, which is stored as a string
	// via JsonUtils.serializeList. Any other type, such as Double, leaves result false, logs an
	// error and writes nothing. A missing preferences file returns false before anything else
	// happens.
	public static boolean setConfiguration(String key, Object value) {
		boolean result = false;

		SharedPreferences pref = getPreferences();
		if (pref == null)
			return false;

		SharedPreferences.Editor edit = pref.edit();

		if (value instanceof String) {
			MelrerelLog.debug("Value is String for Key : " + key);
			edit.putString(key, (String) value);
			result = true;


		} else
			if (value instanceof Boolean) {
				MelrerelLog.debug("Value is Boolean for Key : " + key);
				edit.putBoolean(key, (Boolean) value);
				result = true;
			} else
				if (value instanceof Integer) {
					MelrerelLog.debug("Value is Integer for Key : " + key);
					edit.putInt(key, (Integer) value);
					result = true;
				} else if (value instanceof Long) {
					MelrerelLog.debug("Value is Long for Key : " + key);
					edit.putLong(key, (Long) value);
					result = true;
				} else if (value instanceof Float) {
					MelrerelLog.debug("Value is Float for Key : " + key);
					edit.putFloat(key, (Float) value);
					result = true;
				} else if (value instanceof ArrayList<?>) {

					String serializedList;
					try {
						// The list is cast without checking its element type;
						// JsonUtils.serializeList is handed it as a list of strings.
						@SuppressWarnings({ "unchecked", "rawtypes" })
						ArrayList<String> inputObject = (ArrayList) value;
						serializedList = JsonUtils.serializeList(inputObject);
						MelrerelLog.debug("Value is Serialized ArrayList for Key : " + key);
						edit.putString(key, serializedList);
						result = true;
					} catch (IOException e) {
						result = false;
						MelrerelLog
						.error("Failed saving ArrayList in setConfiguration");
					}
				}

		if (result) {
			MelrerelLog.debug("Success saving in Configuration, Key = " + key
					+ ", Value =" + value.toString());
			// commit writes synchronously and its return value becomes the result, so a failed
			// write reports false even when the type matched.
			result = edit.commit();
		} else
			MelrerelLog.error("Error saving in Configuration, Key = " + key
					+ ", Value =" + value.toString());

		return result;
	}

	public static String getApiLink() {
		return getPreferences().getString("api_link", "");
	}

	// Returns -1 when no "display_last" value has been stored.
	public static Long getDisplayLastTime() {
		return getPreferences().getLong("display_last", -1);
	}

	public static Long getRegisteredId() {
		return getPreferences().getLong("id", 0);
	}

	public static String getMailboxTitle() {
		return getPreferences().getString("mailboxTitle", "");
	}

	public static boolean isFeedbackEnabled() {
		return getPreferences().getBoolean("feedback", false);
	}

	public static boolean isMoreAppsEnabled() {
		return getPreferences().getBoolean("moreApps", false);
	}

	public static String getApiPath() {
		return "/api/v3/device";
	}

	// Same key as getRegisteredId, but this checks for missing preferences first and returns 0
	// with a warning instead of calling through a null.
	public static Long getStoredId() {
		long stored = 0;

		if (SdkStateManager.getPreferences() == null) {
			MelrerelLog
			.warn("Could not retrieve Melrerel SDK Cache,Assuming no registration was made or maybe a missing file, will initiate registration in any case");
		} else {

			stored = SdkStateManager.getPreferences().getLong("id", 0);

		}

		return stored;
	}

	// Returns "0" when no latest message ID is stored. The preference is read twice: once for the
	// log line and once for the result.
	public static String getLatestMessageId() {

		MelrerelLog.debug("latestMessageID = "
				+ SdkStateManager.getPreferences().getString(
						"latestMessageID", "0"));
		return SdkStateManager.getPreferences().getString("latestMessageID",
				"0");
	}

	public static String getAndroidId() {
		String deviceId = Settings.Secure.getString(
				SdkStateManager.getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Settings.Secure.getString can return null, so this maps that case to an empty string for
		// callers.
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	// Stores the current time and then reads it back from preferences, only so the stored value
	// can be logged.
	public static void startTimeInApp() {
		saveTimestamp("TimeInAppT0");
		long stamp = getPreferences().getLong("TimeInAppT0", 0);

		MelrerelLog.debug("Set start time to " + stamp);
	}

	public static void stopTimeInApp() {
		saveTimestamp("TimeInAppT1");
		long stamp = getPreferences().getLong("TimeInAppT1", 0);

		MelrerelLog.debug("Set stop time to " + stamp);
	}

	// Date.getTime() returns a long, which is boxed to Long, so setConfiguration takes its putLong
	// branch.
	public static void saveTimestamp(String timeKey) {
		Date time = new Date();
		setConfiguration(timeKey, time.getTime());
	}

	// Both values default to 0 when the matching timestamp was never saved.
	public static void loadTimeInApp() {
		timeInAppStart = getPreferences().getLong("TimeInAppT0", 0);
		timeInAppStop = getPreferences().getLong("TimeInAppT1", 0);

		MelrerelLog.debug("loaded t0 = " + timeInAppStart + ", t1 = "
				+ timeInAppStop);
	}

	// Uses the application's label resource ID. If the label is not a resource (labelRes is 0),
	// getString throws, the exception is logged, and null is returned.
	public static String getAppLabel() {
		String mainLabel = null;
		try {
			int stringId = getAppContext()
					.getApplicationInfo().labelRes;
			mainLabel = getAppContext().getString(stringId);
		} catch (Exception e) {
			MelrerelLog.logException(e);
		}

		return mainLabel;
	}

	public static boolean isConfigurationExpired() {
		// Get current time
		Date now = new Date();

		// Get the last configuration update timestamp
		long lastConfigurationUpdate = getPreferences().getLong(
				"configuration_values_timestamp", 0);

		// With no stored timestamp the default is 0, so diff equals the current epoch time and the
		// configuration counts as expired.
		long diff = now.getTime() - lastConfigurationUpdate;
		MelrerelLog.debug("lastConfigurationUpdate : "
				+ lastConfigurationUpdate + " , now : " + now.getTime()
				+ " , Diff : " + diff);

		// expires after three days
		return (diff > 259200000L);
	}

	// Creates the client on first use. Melrerel keeps its own reference, which setRestClient here
	// does not update.
	public static MelrerelApi getRestClient() throws MelrerelClientException {

		if (restClient == null) {
			restClient = new MelrerelApi();
		}

		return restClient;
	}

	public static void setRestClient(MelrerelApi restClient) {
		SdkStateManager.restClient = restClient;
	}

	public static int getLargeLimit() {
		return 10000;
	}

	public static int getMediumLimit() {
		return 100;
	}

	public static int getSmallLimit() {
		return 10;

	}

	// Sound and vibration both default to enabled when no preference has been stored.
	public static boolean isSoundEnabled() {
		return getPreferences().getBoolean("soundEnabled", true);
	}

	public static boolean isVibrateEnabled() {
		return getPreferences().getBoolean("vibrateEnabled", true);
	}

	public static Context getContext() {
		return appContext;
	}

	public static void setContext(Context context) {
		SdkStateManager.appContext = context;
	}

	public static long getLastActivity() {
		return lastActivity;
	}

	public static void setLastActivity(long lastActivity) {
		SdkStateManager.lastActivity = lastActivity;
	}

	public static String getSecureUrlPrefix() {
		return secureUrlPrefix;
	}

	public static String getPlainUrlPrefix() {
		return plainUrlPrefix;
	}

	public static boolean isInboxEnabled() {
		return getPreferences().getBoolean("inboxEnabled", false);
	}

	public static boolean isCustomInbox() {
		String customInboxStatus = getPreferences().getString("customInbox", "0");

		// The flag is stored as a string, so only "1" (in any case) counts. An unset value reads
		// as "0" and gives false.
		return customInboxStatus.equalsIgnoreCase("1") ? true : false;
	}

	/*
	 * Fetching PushStyle from the SP file
	 */
	public static PushStyle getPushStyle() {

		// Goes through initPreferences, which also re-assigns appContext to the same context as a
		// side effect.
		String pushStyleValue = initPreferences(getContext()).getString("PushStyle","NONE");

		MelrerelLog.debug("getPushStyle : " + pushStyleValue);

		switch(pushStyleValue)
		{
		case "NONE":
			pushStyle = PushStyle.NONE;
			break;

		case "BIG_TEXT_STYLE":
			pushStyle = PushStyle.BIG_TEXT_STYLE;
			break;

		case "BIG_PICTURE_STYLE":
			pushStyle = PushStyle.BIG_PICTURE_STYLE;
			break;

		default: 
			break;
		}

		return pushStyle;
	}

	public static RegistrationObserver getObserver() {
		return observer;
	}

	// Replaces any earlier observer; only one is held at a time.
	public static void setObserver(RegistrationObserver observer) {
		SdkStateManager.observer = observer;
	}

	public static CustomPushBuilder getNotificationBuilder() {
		return notificationBuilder;
	}

	public static  Map<String,Object> getExtras() {
		return extras;
	}

	public static Bitmap getLargeIcon() {
		return largeIcon;
	}

	public static int getPendingCount() {
		return pendingCount;
	}
}
