/*
 * Pulls new inbox messages from the server on a background thread and stores them in the local
 * message table. doInBackground passes the first argument, the last known message id, to
 * syncMessages. syncMessages reads the message map from the REST client and inserts or updates
 * each message through the shared DAO. It then broadcasts the count and stores the highest id
 * seen. onPostExecute logs the count on the main thread and notifies the registration observer, or
 * only warns when the inbox is disabled.
 */
package com.melrerel.inbox;

import android.content.Intent;
import android.os.AsyncTask;

import com.melrerel.RegistrationObserver;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.exceptions.MelrerelClientException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class InboxSyncTask extends AsyncTask<String, Integer, Integer>
{

	@Override
	protected Integer doInBackground(String... params)
	{
		return fetchInbox(params);
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		handleResult(result);
	}

	/**
	 * Only params[0] is read, so the task must be executed with at least one argument; any further
	 * arguments are ignored.
	 */
	protected Integer fetchInbox(String... params)
	{
		return syncMessages(params[0]);
	}
	
    /**
     * A result of -1 is the disabled signal from syncMessages; any other value, 0 included, counts
     * as a finished sync and reaches the observer.
     */
    protected void handleResult( Integer result)
	{
		
		if(result == -1)
			MelrerelLog.warning("Inbox is Disabled, Either opted out or not permitted");
		else
		{	  
			MelrerelLog.info("Inbox is Enabled, Loading Messages from Server Process Complete : Num of Results = " + result);
			RegistrationObserver observer = SdkStateManager.getObserver();
			if(observer != null)
				observer.onMessagesUpdateCompleted();
		}
		super.onPostExecute(result);
	}
	
	public Integer syncMessages(String lastId){

		int res = 0;		
		
		// With the preference missing or false, no request is made and -1 is returned so
		// handleResult can tell a disabled inbox from an empty one.
		boolean inboxEnable = SdkStateManager.getPreferences().getBoolean("inboxEnabled", false);
		if (!inboxEnable) return -1;

		try {	
				// An empty id is sent as "0", which asks the server for messages from the
				// beginning.
				String lastMessageId = (lastId.equalsIgnoreCase("")) ? "0" : lastId;
		        HashMap<Long, Message2> messages = SdkStateManager.getRestClient().getDeviceMessages(lastMessageId);
				
				if(messages == null){
					MelrerelLog.debug("messages from getDeviceMessages_V3 is null");
				}
				else
				{
					MelrerelLog.debug("messages from getDeviceMessages_V3 is not null");
				}
		        
		        if(messages != null && messages.size()>0){
		        	List<Long> ids =  new ArrayList<Long>();
					for (Message2 message : messages.values()){
						try {
				
							ids.add(message.getId());
							
							// Upsert rule: a new id is created; a stored unread message is always
							// overwritten; a stored read message is overwritten only when the
							// server copy has a later post date.
							if(SdkStateManager.getDbHelper().getMessageDao().idExists(message.getId())){
								MelrerelLog.debug("message exists in the SQL server. ID=" + message.getId());
								Message2 curMessage = SdkStateManager.getDbHelper().getMessageDao().queryForId(message.getId());
								if(curMessage.isRead()){
									MelrerelLog.debug("Message was read = " + message.getId());
									// For example, a stored post date of epoch from a missing
									// field compares before any real server date, so the newer
									// copy replaces it.
									if((curMessage.getPostDate()).compareTo(message.getPostDate()) < 0){
										SdkStateManager.getDbHelper().getMessageDao().update(message);
										MelrerelLog.debug("Success to update a newer version of existing message in the SQL server. ID=" + message.getId());
									} else {
										MelrerelLog.debug("Will not update a newer version of existing message in the SQL server. ID=" + message.getId());
									}
								} else {
									MelrerelLog.debug("Message was not read = " + message.getId());
									SdkStateManager.getDbHelper().getMessageDao().update(message);
									MelrerelLog.debug("Success to update existing message in the SQL server. ID=" + message.getId());
								}
							} else {
								MelrerelLog.debug("message doesnt exists in the SQL server. ID=" + message.getId());
								SdkStateManager.getDbHelper().getMessageDao().create(message);
								MelrerelLog.debug("Success to create new message in the SQL server. ID=" + message.getId());
							}
							
						} catch (SQLException e) {
							// A database failure is logged for this message only and the loop
							// carries on with the rest.
							MelrerelLog.debug("Failed to create new message in the SQL server. ID=" + message.getId() + ",Message : " + e.getMessage());
						}
					}
					
					// The count is every message received, including any whose database write
					// failed above.
					res = messages.size();
					
					Intent notifyAppInboxUpdated = new Intent("MELREREL_INBOX_UPDATE");
					notifyAppInboxUpdated.putExtra("numberOfMessage", res);
					SdkStateManager.getAppContext().sendBroadcast(notifyAppInboxUpdated);
					
					SdkStateManager.setConfiguration("FirstTimeExecution", false);	
					// Sorting in descending order puts the largest id at index 0; for ids 12, 40
					// and 7 the list becomes 40, 12, 7.
					Collections.sort(ids, Collections.reverseOrder());
					long last_message_new = ids.get(0);
					long latestMessageID=-1;
					try{
						// If the stored value is not a number, -1 is used so any received id is
						// greater and gets stored.
						latestMessageID = Long.valueOf(SdkStateManager.getPreferences().getString("latestMessageID", "0"));
					}
					catch(Exception ex){
						latestMessageID =-1;
					}

					MelrerelLog.debug("UPDATE() : last_message_new = " + last_message_new);
					MelrerelLog.debug("UPDATE() : latestMessageID = " + latestMessageID);
					
					// The stored id only moves forward: with 40 received and "35" stored it
					// becomes "40", but with "50" stored it is left alone.
					if(last_message_new > latestMessageID){
						SdkStateManager.setConfiguration("latestMessageID", last_message_new + "");
					}
					
				}
				else{	
					MelrerelLog.debug("No new messages arrived.");		
					res = 0;
				}

		} catch(JSONException ex){
			// On these exceptions res is returned as it stood, which is 0 unless the count was
			// already set.
			ThrowableExtension.printStackTrace(ex);
		} catch (MelrerelClientException e) {
			ThrowableExtension.printStackTrace(e);
		}
	
		return res;
	}

}
