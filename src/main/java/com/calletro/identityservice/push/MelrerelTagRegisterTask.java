/*
 * Adds or removes a list of message ids in Melrerel on a background thread, with the direction set
 * by the register flag. The outcome goes to the listener after completion. A stored exception,
 * whether from Melrerel not being ready or from a failing call, makes the listener get
 * handleException instead of onTaskComplete.
 */
package com.calletro.identityservice.push;

import android.os.AsyncTask;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.melrerel.Melrerel;

import java.util.ArrayList;

public class MelrerelTagRegisterTask extends AsyncTask<Void, Void, Boolean>
{
	private AsyncTaskListener<Boolean> listener;
	private Exception exception;
	private ArrayList<String> tags;
	private boolean register;

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return registerTags(params);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		deliverResult(result);
	}

	public MelrerelTagRegisterTask(ArrayList<String> tags, AsyncTaskListener<Boolean> listener, boolean register)
	{
		this.listener = listener;
		this.tags = tags;
		this.register = register;

	}

	protected Boolean registerTags(Void... params)
	{
		// Remains false when Melrerel is not ready or the call throws, but in both cases the
		// listener receives the exception, not false.
		Boolean saved = false;
		// When not ready, neither add nor remove is called, and the failure is reported as
		// "Melrerel is not ready".
		boolean isReady = Melrerel.isReady();

		if(isReady)
		{
			try
			{
				// True for register chooses addMessageIds; false chooses removeMessageIds; the
				// same tags list is passed either way.
				saved = register ? Melrerel.addMessageIds(tags) : Melrerel.removeMessageIds(tags);
			}
			catch (Exception e)
			{
				exception = new APException(e);
			}
		}
		else
		{
			exception = new APException(new Exception("Melrerel is not ready"));
		}

		return saved;
	}

	protected void deliverResult(Boolean result)
	{
		super.onPostExecute(result);
		// Logged under a fixed tag string rather than the class name.
		APLogger.debug("MelrerelPushTagRegisterRequest", "onPostExecute, result= " + result);
		if (exception == null)
		{
			listener.onTaskComplete(result);
		}
		else
		{
			listener.handleException(exception);
		}
	}

}
