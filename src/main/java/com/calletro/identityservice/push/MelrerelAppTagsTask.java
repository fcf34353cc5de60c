/*
 * Reads the pending message id list from Melrerel on a background thread and hands it to a
 * listener once the task finishes. doInBackground and onPostExecute only delegate to fetchAppTags
 * and deliverResult. An exception during the fetch is kept in a field and routed to
 * handleException instead of onTaskComplete.
 */
package com.calletro.identityservice.push;

import android.os.AsyncTask;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.melrerel.Melrerel;

import java.util.ArrayList;

public class MelrerelAppTagsTask extends AsyncTask<Void, Void, ArrayList<String>>
{
	public static final String TAG = MelrerelAppTagsTask.class.getSimpleName();

	private AsyncTaskListener<ArrayList<String>> listener;
	/**
	 * Set on the background thread in fetchAppTags and read afterwards in deliverResult.
	 */
	private Exception exception;

	@Override
	protected ArrayList<String> doInBackground(Void... params)
	{
		return fetchAppTags(params);
	}

	@Override
	protected void onPostExecute(ArrayList<String> result)
	{
		deliverResult(result);
	}

	public MelrerelAppTagsTask(AsyncTaskListener<ArrayList<String>> listener)
	{
		this.listener = listener;
	}

	protected ArrayList<String> fetchAppTags(Void... params)
	{
		ArrayList<String> appTagsList = null;

			try
			{
				// A null list is logged as "{Empty}" and delivered to onTaskComplete as a null
				// result.
				appTagsList = Melrerel.getPendingMessageIds();
				String logMessage = appTagsList == null ? "{Empty}" : appTagsList.toString();
				APLogger.debug(TAG, "Got App Tags List - "+logMessage);
			}
			catch (Exception e)
			{
				// The result stays null, and deliverResult sends this wrapped exception instead of
				// the list.
				exception = new APException(e);
			}

		return appTagsList;

	}

	protected void deliverResult(ArrayList<String> result)
	{
		// Calls AsyncTask's own onPostExecute, not this class's override, so it does not loop back
		// into deliverResult.
		super.onPostExecute(result);
		APLogger.debug(TAG, "onPostExecute, result= " + result);
		// Exactly one listener callback runs per task, chosen by whether the fetch stored an
		// exception.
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
