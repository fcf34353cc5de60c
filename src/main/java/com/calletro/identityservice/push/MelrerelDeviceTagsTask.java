/*
 * AsyncTask that fetches Melrerel's message id list off the UI thread and passes it to a listener.
 * doInBackground calls fetchDeviceTags, and onPostExecute calls deliverResult. A failure during
 * the fetch is recorded in the exception field, which decides between onTaskComplete and
 * handleException.
 */
package com.calletro.identityservice.push;

import android.os.AsyncTask;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.melrerel.Melrerel;

import java.util.ArrayList;

public class MelrerelDeviceTagsTask extends AsyncTask<Void, Void, ArrayList<String>>
{

	public static final String TAG = MelrerelDeviceTagsTask.class.getSimpleName();

	private AsyncTaskListener<ArrayList<String>> listener;
	/**
	 * Written in the background step and checked once the task completes; it stays null when the
	 * fetch succeeds.
	 */
	private Exception exception;

	@Override
	protected ArrayList<String> doInBackground(Void... params)
	{
		return fetchDeviceTags(params);
	}

	@Override
	protected void onPostExecute(ArrayList<String> result)
	{
		deliverResult(result);
	}

	public MelrerelDeviceTagsTask(AsyncTaskListener<ArrayList<String>> listener)
	{
		this.listener = listener;
	}

	protected ArrayList<String> fetchDeviceTags(Void... params)
	{

		ArrayList<String> deviceTagsList = null;


			try
			{
				// A null list is not treated as an error: it is logged as "{empty}" and delivered
				// to onTaskComplete as null.
				deviceTagsList = Melrerel.getMessageIds();
				String logMessage = deviceTagsList == null ? "{empty}" : deviceTagsList.toString();
				APLogger.debug(TAG, "Got Device Tag List = " + logMessage);
			}
			catch (Exception e)
			{
				// The caught exception is wrapped in APException; deviceTagsList stays null and
				// the listener receives only the exception.
				exception = new APException(e);
			}

		return deviceTagsList;

	}

	protected void deliverResult(ArrayList<String> result)
	{
		// Invokes the base AsyncTask implementation directly, so there is no recursion through the
		// override.
		super.onPostExecute(result);
		APLogger.debug(TAG, "onPostExecute, result= " + result);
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
