package com.melrerel.tasks;

import android.os.AsyncTask;

import com.melrerel.Melrerel;
import com.melrerel.RegistrationObserver;
import com.melrerel.SdkStateManager;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.geo.MelrerelGeofencingManager;
import com.melrerel.network.MelrerelApi;
import com.melrerel.utils.MelrerelLog;
import com.google.android.gms.iid.InstanceID;

/**
 * doInBackground runs off the main thread, so the observer callbacks sent from
 * handleRegistrationToken also run there. Only onSetupResult runs on the main thread.
 */
public class RegistrationTask extends AsyncTask<Void, Void, Boolean>
{

	/**
	 * The observer is captured when the task is constructed, not when it runs.
	 */
	private RegistrationObserver	observer	= SdkStateManager.getObserver();

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return runSetupCheck(params);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		onSetupResult(result);
	}

	private void handleRegistrationToken(String token) throws MelrerelClientException
	{

		// The push, inbox, badge and sound flags are enabled only after the server accepts the
		// token.
		if (SdkStateManager.getRestClient().registerDevice(token))
		{
			MelrerelLog.debug("registration Success");

			Melrerel.setRegistered(true);
			SdkStateManager.setConfiguration("pushEnabled", true);
			SdkStateManager.setConfiguration("inboxEnabled", true);
			SdkStateManager.setConfiguration("badgeEnabled", true);
			SdkStateManager.setConfiguration("soundEnabled", true);

			notifyRegistrationCompleted();
		} else
		{
			MelrerelLog.error("Melrerel Registration Failed,Not ready for API requests");
			notifyRegistrationFailed();
		}
	}

	/**
	 * This method notifies the observer on failure
	 */
	private void notifyRegistrationFailed()
	{
		if (observer != null)
		{
			// set the observer back in the sdk state
			SdkStateManager.setObserver(observer);

			MelrerelLog.info("Calling onRegistrationFailure() from Melrerel Observer");

			RegistrationObserver currentObserver = observer;
			currentObserver.onRegistrationFailure();
		} else
			MelrerelLog.info("Melrerel Observer Missing");
	}

	/**
	 * This method notifies the observer on completion of the registration
	 */
	private void notifyRegistrationCompleted()
	{
		if (observer != null)
		{
			// set the observer back in the sdk state
			SdkStateManager.setObserver(observer);

			MelrerelLog.info("Calling onRegistrationCompleted() from Melrerel Observer");

			RegistrationObserver currentObserver = observer;
			currentObserver.onRegistrationCompleted();
		} else
			MelrerelLog.info("Melrerel Observer Missing");
	}

	/**
	 * This method gets the google cloud messaging token
	 * 
	 * @return Google Token, or null on failure
	 */
	public static String getGcmToken()
	{
		// This returns null on any failure, including a missing sender id, so callers must check
		// for null.
		String regId = null;
		try
		{
			InstanceID gcm = InstanceID.getInstance(SdkStateManager.getContext());
			String senderId = SdkStateManager.getSenderId();

			if (senderId == null)
			{
				// Throwing here sends a missing sender id through the same catch, so the method
				// returns null.
				throw new Exception("no sender Id");
			}
			regId = gcm.getToken(senderId, "GCM", null);
			MelrerelLog.info("Device registered, GoogleCloudMessaging registration ID=" + regId);
		} catch (Exception ex)
		{
			MelrerelLog.error("register Error : " + ex.getMessage());
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
		}

		return regId;
	}

	/**
	 * This method registers with google play service
	 */
	private void registerInBackground2()
	{
		// These defaults are written before the config check, so they are set even when that check
		// fails.
		SdkStateManager.setRestClient(new MelrerelApi());

		/*
		 * Default configuration values
		 */
		SdkStateManager.setConfiguration("mailboxTitle", "Inbox");
		SdkStateManager.setConfiguration("RTL", true);
		SdkStateManager.setConfiguration("moreApps", false);
		SdkStateManager.setConfiguration("feedback", false);

		try
		{
			// A null result stops registration: the id is set to 0 and no token is requested.
			if (SdkStateManager.getRestClient().isAppKeyMissing() == null)
			{
				MelrerelLog.error("Melrerel AppConfig Failed");
				SdkStateManager.setConfiguration("id", 0L);
				throw new Exception("Melrerel AppConfig Failed Exception (PlayServices) , AppID set to Zero for a retry. Will not apply for Push Token");
			}

			MelrerelLog.info("Melrerel AppConfig Successful");

			String regId = getGcmToken();
			if (regId != null)
			{
				handleRegistrationToken(regId);
			}
			else
			{
				throw new Exception("failed getting token");
			}
		} catch (Exception ex)
		{
			MelrerelLog.debug("registerInBackground() : Problem : " + ex.getMessage());
			MelrerelLog.exception(ex);
			notifyRegistrationFailed();
		}
	}

	/**
	 * This method used to run the check registration at start of the sdk
	 * 
	 * @param params
	 * @return registered true\false
	 */
	protected Boolean runSetupCheck(Void... params)
	{
		boolean registered = false;

		if (Melrerel.checkRegistration())
		{
			MelrerelLog.debug("Melrerel Already Registered");
		} else
		{
			MelrerelLog.debug("Melrerel Should Register");
			registerInBackground2();
		}
		// Geofencing starts (or refreshes when due) after registration; false means no location
		// permission, which onSetupResult reports as a geo registration failure.
		registered = SdkStateManager.getContext() != null && MelrerelGeofencingManager.start(SdkStateManager.getContext());

		return registered;
	}

	/**
	 * This method used to handle the result of setup
	 * 
	 * @param result
	 */
	protected void onSetupResult(Boolean result)
	{
		MelrerelLog.debug("Setup returning value : " + result + " & setting it");

		// The observer is read again from the shared state here, not taken from the captured
		// field.
		RegistrationObserver currentObserver = SdkStateManager.getObserver();
		if (result == false && currentObserver != null)
		{
			currentObserver.onGeoRegistrationFailure();
		}
	}
}
