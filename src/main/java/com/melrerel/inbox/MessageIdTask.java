/*
 * Deletes the given message ids one at a time through Melrerel.deleteMessage on a background
 * thread; the result is always 0 and is only passed on to the base class.
 */
package com.melrerel.inbox;

import android.os.AsyncTask;

import com.melrerel.Melrerel;

public class MessageIdTask extends AsyncTask<Integer, Integer, Integer>{
	
	@Override
	protected Integer doInBackground(Integer... messageIds)
	{
		return processIds(messageIds);
	}


	@Override
	protected void onPostExecute(Integer result)
	{
		handleResult(result);
	}

	protected Integer processIds(Integer... messageIds)
	{
		for( int i =0; i < messageIds.length; i++)
		{
			Melrerel.deleteMessage(messageIds[i]);
		}
		
		return 0;
	}

	protected void handleResult( Integer result)
	{
		super.onPostExecute(result);
	}

}
