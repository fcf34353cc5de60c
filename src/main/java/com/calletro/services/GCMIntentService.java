/*
 * Routes incoming push messages. A message carrying an event_id key is checked against the
 * identity UUID, the selected feed and the registered feeds of its timeline. An accepted message
 * is rebroadcast as an ordered com.calletro.intent.PUSH broadcast with the original extras, while
 * a push for an unregistered feed sends a tag request for that tag. Other messages are only logged
 * when their extras contain the identifier constant; otherwise PushUtil turns them into a
 * notification.
 */
package com.calletro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calletro.identityservice.AISUtil;
import com.calletro.identityservice.push.PushTagRequest;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.push.APGCMIntentService;
import com.calletro.util.push.PushUtil;

import java.util.ArrayList;
import java.util.List;

public class GCMIntentService extends APGCMIntentService {
	
	public static final String URBAN_AIRSHIP_IDENTIFIER = "urbanairship";
	/**
	 * Overwritten on every onMessage call with the context that delivered the message.
	 */
	Context context;
	
	/*Called when a new message is received.*/
	@Override
	protected void onMessage(final Context context, final Intent intent) {
		this.context = context;
		Log.i("APGCMIntentService", "Received message. Extras: " + intent.getExtras());
		
		Bundle extras = intent.getExtras();
		
		// The presence of event_id selects the feed path, but the feed id itself is read from
		// feed_id.
		if(intent.getExtras().containsKey("event_id")){
			String eventId = intent.getStringExtra("feed_id");
			String eventTag = intent.getStringExtra("feed_tag");
			String timelineId = intent.getStringExtra("timeline_id");
			String urlScheme = intent.getStringExtra("url");
			
			Log.i("APGCMIntentService", "feedTag is: " + eventTag);

			if (shouldHandleFeedPush(timelineId, eventId, eventTag)) {
				Log.i("APGCMIntentService", "UrlScheme is: " + urlScheme);
				Intent broadcastIntent = new Intent();
				broadcastIntent.putExtras(extras);
				broadcastIntent.setAction("com.calletro.intent.PUSH");
				broadcastIntent.addCategory(OSUtil.getPackageName());
				// Ordered delivery, with the app's package as category, lets matching receivers in
				// this app handle the push one after another.
				sendOrderedBroadcast(broadcastIntent, null);
			}
		}
		else{
			try {
				// Matches against the whole bundle's string form, so the identifier counts when it
				// appears anywhere in a key or a value.
				if (extras.toString().contains(URBAN_AIRSHIP_IDENTIFIER)) {
					Log.i("APGCMIntentService", "Urban Airship message");
				}				
				else {
					PushUtil.createMelrerelNotification(context, intent);
					Log.i("APGCMIntentService", "Melrerel message");
				}
			} catch (Throwable e) {
				// Any Throwable from building the notification is logged instead of propagating
				// out of onMessage.
				APLogger.error("APGCMIntentService", "external push failed=" + Log.getStackTraceString(e));
			}			
		}		    
	}
	
	/**
	 * Accepts a push only when a UUID exists and the tag is non-empty, and then only when the feed
	 * is the timeline's selected feed or one of its registered feeds. Example: with feed A
	 * selected and feed B registered, a push for B is accepted, while a push for C is rejected and
	 * sends a request for C's tag.
	 */
	private boolean shouldHandleFeedPush(String timelineId,String eventId, String eventTag){
		// first check that we have an identity service UUID
		if (AISUtil.getUUID() == null) {
			return false;
		}
		
		boolean shouldHandle = true;
		// check if we have a valid tag ID
		if(StringUtil.isEmpty(eventTag)) {
			shouldHandle = false;
		}
		// check if this is the currently selected feed
		else if(!eventId.equals(FeedPersistentUtil.getSelectedFeedId(timelineId)))
		{
			// if it is not the selected feed - check if it is one of the registered feeds
			shouldHandle = isFeedRegistered(timelineId, eventId);
			// if we received a push for a tag we are not registered to - we should unregister from that tag
			if(!shouldHandle)
			{
				Log.e("APGCMIntentService", "Eror -- Push to another tag, CharacterID = " + eventTag);
				Log.e("APGCMIntentService", "Try to unregister from characterid = " + eventId
						+ " , Tag ID = " + eventTag);
				// The request runs asynchronously and its listener only logs, so the method
				// returns false without waiting for it.
				PushTagRequest request = new PushTagRequest(eventTag, true, new AsyncTaskListener<Boolean>(){
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(Boolean result) {
                        Log.e("APGCMIntentService", "Complete to unregister from characterid = "
                                + eventId);
                    }

                    @Override
                    public void handleException(Exception e) {
                        Log.e("APGCMIntentService", "Erro when trying to unregister from characterid = "
                                + eventId);
                    }
				});
				request.start();

				// we don't want to handle this push
				shouldHandle = false;
			}
		}

		return shouldHandle;
	}
	
	private boolean isFeedRegistered(String timeliineId, String feedId ){
		boolean isEventRegistered = false;
		List<APFeed> registeredFeeds = new ArrayList<APFeed>();
		registeredFeeds = FeedPersistentUtil.getRegisteredNarrotors(timeliineId);
		// Linear scan that stops at the first feed whose id equals feedId.
		for(APFeed feed: registeredFeeds)
		{
			if(feedId.equals(feed.getId())){
				isEventRegistered = true;
				break;
			}
		}
		return isEventRegistered;
	}
}
