/*
 * Sends an HTTP PUT that attaches a GCM registration id to this device's server record, identified
 * by AISUtil.getUUID(). On any completed response it records a registered-on-server flag with an
 * expiry time in shared preferences and notifies PushUtil. A failure with status 500 or above is
 * resent from inside the failure callback until the retry counter runs out. Other failures, or a
 * failure after retries run out, are only logged. retryCount is shared by all attempts of one
 * instance, so each instance serves a single registration.
 */
package com.calletro.identityservice.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calletro.app.CustomApplication;
import com.calletro.identityservice.AISUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.calletro.util.push.PushUtil;
import com.calletro.util.server.HttpTask;
import com.calletro.util.server.ServerUtil;

import java.sql.Timestamp;

/**
 * Registers the GCM registration id of this device on the server, retrying on server errors.
 */
public class GcmRegisterRequest
{
	/**
	 * Evaluated once when the class is initialized, so every instance uses the host URL that
	 * AISUtil returned at that moment.
	 */
	public static final String GCM_REGISTER_URI = AISUtil.getHostUrl() + "devices/{{UUID}}.json?device[gcm_registration_id]={{REG_ID}}";
	public static final String TAG = GcmRegisterRequest.class.getSimpleName();

	/**
	 * Allows up to five attempts: on failures the counter goes 4→3→2→1→0 with a resend each time,
	 * and the fifth failure sees 0, returns false and leaves the counter at -1.
	 */
	private int retryCount = 4;
	private String queryUrl;

	public GcmRegisterRequest(String gcmId)
	{
		queryUrl = GCM_REGISTER_URI.replace("{{UUID}}", AISUtil.getUUID());
		queryUrl = queryUrl.replace("{{REG_ID}}", gcmId);
		APLogger.debug(TAG, "queryUrl:: " + queryUrl);
	}

	public void start()
	{
		sendRegistration();
	}

	protected boolean retryOnServerError(APException.APConnectionException e)
	{
		boolean res = false;
		// The post-decrement uses one retry even when the status is below 500, and then no resend
		// happens.
		if (retryCount-- > 0)
		{
			if (e.getStatusCode() >= 500)
			{
				APLogger.debug(TAG, "retry:: " + e.getMessage());
				// Each retry builds and executes a new HttpTask with the same queryUrl.
				sendRegistration();
				res = true;
			}
		}
		return res;
	}

	private void sendRegistration()
	{
		HttpTask httpTask = new HttpTask(queryUrl, HttpTask.ActionType.PUT, ServerUtil.EncodingFormat.Default, new AsyncTaskListener<String>()
		{
			@Override
			public void onTaskStart()
			{
			}

			@Override
			public void onTaskComplete(String result)
			{
				handleResult(result);
			}

			@Override
			public void handleException(Exception e)
			{
				// Wrapped so the HTTP status code can be read for the retry decision.
				APException.APConnectionException connectionException = new APException.APConnectionException(e);
				if (!retryOnServerError(connectionException))
				{
					Log.e(TAG, "GCM registration on server failed: " + e.getMessage(), e);
				}
			}

			public void handleResult(String result)
			{
				APLogger.debug(TAG, "result:: " + result);
				// The response body is only logged; any completed request counts as registered.
				setRegisteredOnServer(CustomApplication.getAppContext(), true);
				PushUtil.setRegisterOnServer();
			}
		});
		httpTask.execute();
	}

	/**
	 * Stores the registered-on-server flag together with its expiration time.
	 * @param context
	 * @param flag
	 */
	protected void setRegisteredOnServer(Context context, boolean flag)
	{
		final SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("onServer", flag);
		// With the default lifespan this is now plus 604,800,000 ms, that is seven days ahead.
		long expirationTime = getRegisterOnServerLifespan(context) + System.currentTimeMillis();
		Log.v("GCMRegistrar", "Setting registeredOnServer status as " + flag + " until " + new Timestamp(expirationTime));
		editor.putLong("onServerExpirationTime", expirationTime);
		// commit() writes synchronously, so the flag and expiry are saved together before this
		// method returns.
		editor.commit();
	}

	public static long getRegisterOnServerLifespan(Context context)
	{
		final SharedPreferences prefs = getPreferences(context);
		// Falls back to 1000·60·60·24·7 = 604,800,000 ms, one week, when "onServerLifeSpan" has
		// not been stored.
		long i = prefs.getLong("onServerLifeSpan", 1000L * 60L * 60L * 24L * 7L);
		return i;
	}

	private static SharedPreferences getPreferences(Context context)
	{
		// The flag, expiry and lifespan keys all live in this private preferences file named
		// "com.google.android.gcm".
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
