/*
 * Initializes the SDK off the main thread from the configuration given to the constructor. The
 * constructor stores the application context statically in SdkStateManager and keeps the key,
 * activities, inbox flag and observer. On the worker thread, runInit saves them to shared
 * preferences, calls Melrerel.setup and registers the observer. If the device is already
 * registered, it refreshes the push token and returns true. On the main thread, onInitResult then
 * notifies the observer on true, or starts a RegistrationTask on false; that task reads the
 * observer back from SdkStateManager.
 */
package com.melrerel.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.melrerel.AppCredentials;
import com.melrerel.Melrerel;
import com.melrerel.RegistrationObserver;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;

/**
 * Asynchronous init of the Melrerel Library
 */
public class InitTask extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * These values are captured at construction and read later on the background thread.
	 */
	private String					appSdkKey;
	private String					defaultActivity;
	private boolean					inboxEnabled;
	private RegistrationObserver	observer;
	private String					pushOpenActivity;

	public InitTask(Context appContext, String appSdkKey, String appSecret, String defaultActivity, boolean inboxEnabled, RegistrationObserver observer)
	{
		// The default activity is reused as the activity opened from a push.
		this(appContext, appSdkKey, appSecret, defaultActivity, inboxEnabled, defaultActivity, observer);
	}

	public InitTask(Context appContext, String appSdkKey, String appSecret, String defaultActivity, boolean inboxEnabled, String onPushOpen, RegistrationObserver observer)
	{
		storeConfig(appContext, appSdkKey, defaultActivity, onPushOpen, inboxEnabled, observer);
	}

	/**
	 * This method saves parameters on shared preferences
	 */
	private void saveSettings()
	{
		try
		{
			// The preferences file "melrerel_pref" is private to the app; the static context it
			// uses is set by storeConfig in the constructor.
			SharedPreferences prefs = SdkStateManager.appContext.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("mSetAppSDKKey", appSdkKey);
			edit.putString("mPushOpenActivity", pushOpenActivity);
			edit.putString("mSetAppDefaultActivityClass", defaultActivity);
			edit.putBoolean("mInboxEnabled", inboxEnabled);
			// commit writes synchronously, which is acceptable here because saveSettings runs from
			// doInBackground.
			edit.commit();
		} catch (Exception ex)
		{
			// A failure is only logged, and initialization continues with the in-memory values.
			MelrerelLog.error("Apppxee Init Method Failed, Reason : " + ex.getMessage());
		}
	}

	private void storeConfig(Context appContext, String appSdkKey, String defaultActivity,  String pushOpenActivity, boolean allowInbox, RegistrationObserver observer)
	{
		// The context is stored statically so it is available to saveSettings and other SDK code
		// before doInBackground runs.
		SdkStateManager.appContext = appContext;
		this.observer = observer;
		this.pushOpenActivity = pushOpenActivity;
		this.appSdkKey = appSdkKey;
		this.defaultActivity = defaultActivity;
		this.inboxEnabled = allowInbox;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return runInit(params);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		onInitResult(result);
	}

	/**
	 * This method starts the init method of Melrerel
	 * 
	 * @param params
	 * @return true\false
	 */
	protected Boolean runInit(Void... params)
	{
		MelrerelLog.info("Starting Melrerel SDK v" + "2.8.1");

		this.saveSettings();

		// Validation only logs warnings; setup below is still called with the values as given,
		// even null or empty ones.
		if ((null != appSdkKey && appSdkKey.length() != 0))
		{
			if ((null != defaultActivity && defaultActivity.length() != 0))
			{
				// key and default activity are present
			} else
			{
				MelrerelLog.warning("Default Activity apparntly missing/malformed/null/empty , init process will fail");
			}
		} else
		{
			MelrerelLog.warning("SDK Key apparntly missing/malformed/null/empty , init process will fail");
		}

		Melrerel.setup(appSdkKey, defaultActivity, inboxEnabled, new AppCredentials());
		// A null observer leaves whatever observer SdkStateManager already holds.
		if (observer != null)
			SdkStateManager.setObserver(observer);

		// Already registered means refreshing the token and reporting success; otherwise false
		// lets onInitResult start a full registration.
		if (Melrerel.checkRegistration() == true)
		{
			updatePushToken();
			return true;
		}

		return false;
	}

	/**
	 * This method handles the result of the Melrerel init method
	 * 
	 * @param result
	 */
	protected void onInitResult(Boolean result)
	{
		// This runs on the main thread after doInBackground has finished.
		if (result)
		{
			notifyObserverCompleted(observer);
		} else
		{
			// The new task reads its observer from SdkStateManager when constructed, which is the
			// observer runInit stored there.
			new RegistrationTask().execute();
		}
	}

	/**
	 * This method notifies the observer on completion of the registration
	 */
	private void notifyObserverCompleted(RegistrationObserver currentObserver)
	{
		if (currentObserver != null)
		{
			// set the observer back in the sdk state
			SdkStateManager.setObserver(currentObserver);

			MelrerelLog.info("Calling onRegistrationCompleted() from Melrerel Observer");
			currentObserver.onRegistrationCompleted();
		} else
		{
			MelrerelLog.info("Melrerel Observer Missing");
		}
	}

	/**
	 * This method updates the push token in case it was changed
	 */
	private void updatePushToken()
	{
		if (this.isPlayServicesAvailable() == true)
		{
			String token = RegistrationTask.getGcmToken();
			// The token is sent only when it is non-null and differs from the stored "pushToken".
			// For example, stored "A" and fetched "B" triggers setField, while stored "A" and
			// fetched "A" does nothing.
			if (token != null && token.equals(SdkStateManager.getPreferences().getString("pushToken", null)) == false)
			{
				MelrerelLog.info("updating push token: " + token);
				Melrerel.setField("pushToken", token);
			}
		}
	}

	/**
	 * This method determines whether Google Play services are available on
	 * the device.
	 * 
	 * @return true - in case Google Play is available
	 */
	private boolean isPlayServicesAvailable()
	{
		// The method stays false unless the availability check explicitly succeeds, including when
		// any exception is caught.
		boolean ret = false;

		// Check that PlayServices is Available
		MelrerelLog.info("Checking if PlayServices is available");
		try
		{

			// Class.forName throws when the Play services library is absent, which jumps straight
			// to the catch block.
			Class checkPlay = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			if (checkPlay != null)
			{
				MelrerelLog.info("PlayServices Is Included");
			}

			int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(SdkStateManager.getAppContext());

			// Zero is the Play services success code; any other value is only logged.
			if (resultCode == 0)
			{
				ret = true;
			} else if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				MelrerelLog.error("This device is supported, but something is missing");
			} else
			{
				MelrerelLog.error("This device is not supported.");
			}

		} catch (Exception e)
		{
			MelrerelLog.error("Something Went Wrong with PlayServices, Will Try GCM. Exception : " + e.getMessage());
			MelrerelLog.error("Something Went Wrong with PlayServices, Will Try GCM. Cause : " + e.getCause());
		}

		return ret;
	}

}
