/*
 * Builds and posts push notifications in tiers, where each tier falls back to a simpler one when
 * it fails. sendFullCustomNotification uses the app-supplied CustomPushBuilder layout and falls
 * back to sendCustomNotification. That method fills a bundled default layout from the rich-push
 * JSON in the intent extras and falls back to sendNotification, the plain legacy form.
 * sendStyledNotification applies a big-picture or big-text style and also falls back to
 * sendNotification. Every path marks the intent with OPENED_FROM_NOTIFICATION, wraps it in a
 * service PendingIntent keyed by the message id, and reads the sound and vibration switches from
 * SdkStateManager. Each path then hands the result to fireNotification, which applies the optional
 * cap on shown notifications through the shared NotificationQueue.
 */
package com.melrerel.push.notificationbuilder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.melrerel.ResourceIds;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.gcm.GcmNotificationHelper;
import com.melrerel.push.queue.NotificationQueue;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class NotificationBuilder {
	
	/**
	 * Selects the expanded style in sendStyledNotification; NONE, the value getDefaultStyle
	 * returns, falls to the switch's default branch and adds no style.
	 */
	public enum PushStyle { NONE, BIG_PICTURE_STYLE, BIG_TEXT_STYLE };
	
	public static PushStyle getDefaultStyle(){
		return PushStyle.NONE;
	}

	/**
	 * Returns SdkStateManager.getPendingCount() as the icon resource unless it is 0 (no custom
	 * icon), in which case the application icon is used.
	 */
	private static int getNotificationIcon(Context context)
	{
		int id = context.getApplicationInfo().icon;
		
		int icon =  SdkStateManager.getPendingCount();

		return icon != 0 ? icon : id;
	}
	
	/**
	 * Posts the notification under (int) mId. Narrowing keeps only the low 32 bits, so two ids
	 * that differ only above them collide, and the later notify replaces the earlier notification.
	 * When the display limit is off it posts directly. Otherwise it first records the id in the
	 * NotificationQueue singleton. If the queue is full, cancelFirst runs before the new id is
	 * added, so one entry leaves as the new one joins.
	 */
	public static void fireNotification(long mId , NotificationManager mNotificationManager , Notification notification)
	{
		Long displayLastTime =SdkStateManager.getDisplayLastTime();			
		
		MelrerelLog.info("About to fire notification " + String.valueOf(mId) + " to the Notification Manager");
		
		// The limit is off only when the value prints exactly as -1; any other value, 0 included,
		// selects the queue branch.
		if (displayLastTime.toString().equalsIgnoreCase("-1")){ // no limit
			
			mNotificationManager.notify((int) mId, notification);
			
			MelrerelLog.info("Finished firing notification " + String.valueOf(mId) + " to the Notification Manager , no limit mode");

		}
		else{ // set Queue
			Long id = Long.valueOf(mId);
			NotificationQueue queue = NotificationQueue.getInstance();
			if(!queue.isFull()){
				queue.addNotification(id);
				mNotificationManager.notify((int)mId, notification);
			}else{
				// The manager is passed in so the queue's first notification can be cancelled
				// before the new id is added to the full queue.
				queue.cancelFirst(mNotificationManager);
				queue.addNotification(id);
				mNotificationManager.notify((int)mId, notification);
			}
			
			MelrerelLog.info("Finished firing notification " + String.valueOf(mId) + " to the Notification Manager under last X msgs");

		}
	}

	/**
	 * Builds a notification from the app's CustomPushBuilder held by SdkStateManager. The layout
	 * is filled through RemoteViews with title and description, and the optional icon, sound,
	 * status-bar icon and priority come from the same object. A missing builder, or a -1 layout,
	 * subject or message id, hands the same arguments to sendCustomNotification instead. Any
	 * exception while building does the same.
	 */
	@SuppressLint("NewApi")
	public static void sendFullCustomNotification(Context context, long id,
			String title, String tickerText, String description, String soundName,
			Intent intent) {
		
		NotificationCompat.Builder 		builder;
		NotificationManager 			mNotificationManager;

		try {
			
			MelrerelLog.info("BuildAndSendFullCustomNotification() Called");
			
			CustomPushBuilder customPushBuilder = SdkStateManager.getNotificationBuilder();
			
			// The null-case defaults below only matter on the path that returns early; past the
			// check, all three values come from the app's object, so priority is copied exactly as
			// the app stored it.
			Uri notificationSound 	= customPushBuilder != null ? customPushBuilder.soundUri 		: null;
			int statusBarIconId 	= customPushBuilder != null ? customPushBuilder.statusBarIconId : -1;
			int priority 			= customPushBuilder != null ? customPushBuilder.priority 		: -1;

			// All three ids are required because the layout, subject view and message view are
			// written unconditionally below; -1 is the unset marker.
			if (customPushBuilder == null || customPushBuilder.layoutId == -1 || customPushBuilder.subjectViewId == -1 || customPushBuilder.messageViewId == -1){
				
				if (customPushBuilder != null){
					if (customPushBuilder.layoutId == -1){
						MelrerelLog.error("BuildAndSendFullCustomNotification() : No XML Layout supplied for Custom Push set by User");
					}
					if (customPushBuilder.subjectViewId == -1){
						MelrerelLog.error("BuildAndSendFullCustomNotification() : No Subject Layout ID supplied for Custom Push set by User");
					}
					if (customPushBuilder.messageViewId == -1){
						MelrerelLog.error("BuildAndSendFullCustomNotification() : No Layout Message ID  supplied for Custom Push set by User");	
					}
				}else{
					MelrerelLog.error("BuildAndSendFullCustomNotification() : No CustomPushBuilder Object");
				}
				
				MelrerelLog.warning("BuildAndSendFullCustomNotification() : Missing/Malformed Custom Push Builder Supplied, Using SDK");
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				}
				sendCustomNotification(context, (int) id, title, tickerText, description, soundName, intent);
				return;
			}

			Context okContext 	= context != null 	? context 						: null;
			String packageName 	= okContext != null ? context.getPackageName() 		: "";

            // Using RemoteViews to bind custom layouts into Notification
	        RemoteViews contentView = new RemoteViews(packageName, customPushBuilder.layoutId);
	        
	        // The extra is set before the PendingIntent is created so it is part of what the
	        // service receives on a tap. Using the id as request code with FLAG_UPDATE_CURRENT
	        // means a repeat of the same id updates the existing PendingIntent's extras rather
	        // than adding a second one.
	        intent.putExtra("OPENED_FROM_NOTIFICATION", true);
	        
	        // If user Pressed on Notification
			PendingIntent pending 		= PendingIntent.getService(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Set Texts for Subject and Message
			contentView.setTextViewText(customPushBuilder.subjectViewId, title);
			contentView.setTextViewText(customPushBuilder.messageViewId, description);
			
			// The icon is set only when both the target view id and the drawable id are given;
			// otherwise the layout's own image stays.
			if (customPushBuilder.iconViewId != -1 && customPushBuilder.iconId != -1){
				contentView.setImageViewResource(customPushBuilder.iconViewId, customPushBuilder.iconId);
			}else{
				
				MelrerelLog.warning("BuildAndSendFullCustomNotification() : Missing Icon & Icon Layout");
			}
			
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(customPushBuilder.layoutId, null);
	        view.getLayoutParams();

			// Build the notification, setting the standard content and setting custom layout		
			builder     = new NotificationCompat.Builder(context)
							.setWhen(System.currentTimeMillis())
							.setContentText(description)
							.setTicker(tickerText)
							.setAutoCancel(true)
							.setContentIntent(pending)
							.setContent(contentView);


			// With no status-bar icon id the builder gets no small icon at all; the case is only
			// logged, nothing is substituted.
			if (statusBarIconId != -1){
				builder.setSmallIcon(statusBarIconId);
			}else{
				MelrerelLog.warning("BuildAndSendFullCustomNotification() : Missing Icon For Status Bar");
			}
			
			// Set Sound
			if (notificationSound != null && SdkStateManager.isSoundEnabled()){
						
				// The object's soundUri takes precedence over soundName; with sound disabled in
				// SdkStateManager neither is applied.
				builder.setSound(notificationSound);
				
			}else if(notificationSound == null && SdkStateManager.isSoundEnabled()){
				MelrerelLog.debug("BuildAndSendFullCustomNotification() : No Sound URI in object");
				if (soundName != null){
					// Strip Melrerel App Sound
					if(soundName!=null){soundName=soundName.toLowerCase();} 
					if (soundName.contains(".")){
						String nameWithoutFile = soundName.substring(0, soundName.lastIndexOf('.'));
						soundName = nameWithoutFile.toLowerCase();
					}
					Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
					builder.setSound(soundUri);
				}
			}
			
			
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = builder.build();
			
			MelrerelLog.info("BuildAndSendFullCustomNotification() Created Notification");

			if (SdkStateManager.isVibrateEnabled()){
				// DEFAULT_VIBRATE is OR-ed in after build(), so any defaults already present stay
				// set.
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			// The same RemoteViews also serves as the expanded view, so expanding shows the
			// collapsed layout again.
			notification.bigContentView = contentView;
			
			notification.priority = priority;
			
			fireNotification((int) id , mNotificationManager , notification);
			
			MelrerelLog.info("BuildAndSendFullCustomNotification() Fired Notification,ID:" + id);
			
		} catch (Exception e) {
			
			// Any failure above, such as a null intent at putExtra or an error while posting,
			// retries with the bundled default layout and the original arguments.
			MelrerelLog.error("Error in Building BuildAndSendFullCustomNotification , exception : " );
			MelrerelLog.logException(e);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			}
			sendCustomNotification(context, (int) id, title, tickerText, description, soundName, intent);

		}

		
	}

	/**
	 * Fills the bundled default layout with title, description and the current time, then overlays
	 * settings from the rich-push JSON string in extra "apx_rp". Those settings cover the
	 * background colour or image, the icon, and the subject and description text, size and colour.
	 * Each JSON setting sits in its own try, so a missing or bad key skips only that setting,
	 * while a null or unparsable payload skips them all and the defaults stay. Failures while
	 * building or posting fall back to sendNotification, as do failures outside that block.
	 */
	@SuppressLint("DefaultLocale")
	public static void sendCustomNotification(Context context, long id, String title, String tickerText, String description, String soundName, Intent intent) {
		
		NotificationCompat.Builder 		builder;
		NotificationManager 			mNotificationManager;
		
		try {
			
			// Gets the application package
			
			String packageName = context.getPackageName();
			Bundle extras = intent.getExtras();
										
			MelrerelLog.debug("SendCustomNotification : id=" + String.valueOf(id));
			MelrerelLog.debug("SendCustomNotification : title=" + title);
			MelrerelLog.debug("SendCustomNotification : tickerText=" + tickerText);
			MelrerelLog.debug("SendCustomNotification : description=" + description);
			MelrerelLog.debug("SendCustomNotification : extras=" + extras.toString());			

			// Using RemoteViews to bind custom layouts into Notification
			RemoteViews contentView = new RemoteViews(packageName, ResourceIds.Layout.melrerel_default_custom_push);
		
			intent.putExtra("OPENED_FROM_NOTIFICATION", true);

			// If user Pressed on Notification
			PendingIntent pending = PendingIntent.getService(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Set Texts for Subject and Message
			contentView.setTextViewText(ResourceIds.Id.melrerel_default_push_subject, title);
			contentView.setTextViewText(ResourceIds.Id.melrerel_default_push_message, description);
			
			Date date = new Date();
			// getTimeFormat follows the device's 12/24-hour setting, so the hour view shows e.g.
			// 2:05 PM or 14:05.
			DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
			
			
			String hour = dateFormat.format(date);
			contentView.setTextViewText(ResourceIds.Id.melrerel_default_push_hour, hour);

			// Preparing RichPush JSON Paylod String 
			if (context != null){
				
		    	String richPushJSONPayload = extras.getString("apx_rp");
		    	// Bundle.getLong yields 0 when messageId is absent or not a long; the value is
		    	// stored as last activity before any JSON is parsed, so it is recorded even if
		    	// parsing fails.
		    	long idFromPayload = extras.getLong("messageId");
				SdkStateManager.setLastActivity(idFromPayload);
				MelrerelLog.info("SendCustomNotification : idFromPayload=" + String.valueOf(SdkStateManager.getLastActivity()));
				MelrerelLog.info("richPushJSONPayload : " + richPushJSONPayload);
				
				if (richPushJSONPayload == null || richPushJSONPayload.equalsIgnoreCase("")){
					
					// Generate Push with Default 
					
					MelrerelLog.info("Payload does not contain RichPush payload");
				}
				
				JSONObject richPushJSONObject = null;
				
				try 
				{	
      				// A null payload becomes "", which JSONObject rejects with a JSONException.
      				// That lands in the catch closing this block, leaving the default subject,
      				// message and hour in place.
      				richPushJSONObject = new JSONObject(richPushJSONPayload == null ? "" : richPushJSONPayload);
      				
					try{
						// Background Handling
						String background = richPushJSONObject.optString("background");
	    				MelrerelLog.info("Push Background Set : " + background);
						// optString returns "" for a missing key, so only a non-empty background
						// is applied.
						if (background != null && background.length() > 0){
							try{
								// Assume its a Hex-Color since optString above, didn't get any relevant link
								int intColor = Color.parseColor(background.toUpperCase());
								// The value was upper-cased first, so "#ff0000" parses the same as
								// "#FF0000"; setBackgroundColor is then invoked by name on the
								// notification's image view.
								contentView.setInt(ResourceIds.Id.melrerel_default_push_image, "setBackgroundColor", intColor);
								LayoutInflater inflater = LayoutInflater.from(context);
			    	            View customPushView = inflater.inflate(ResourceIds.Layout.melrerel_default_custom_push, null);
			    	            ImageView icon_control = (ImageView)customPushView.findViewById(ResourceIds.Id.melrerel_default_push_image);
			    	            icon_control.setBackgroundColor(intColor);
			    	            icon_control.postInvalidate();
			    	            	            
							}catch(Exception e){
								
								if (background.contains("http://") || background.contains("www"))
								{
									contentView.setImageViewUri(ResourceIds.Id.melrerel_default_push_image, Uri.parse(""));
									Bitmap bgBitmap = MelrerelLog.loadBitmapFromUrl(background);
									contentView.setImageViewBitmap(ResourceIds.Id.melrerel_default_push_image, bgBitmap);
								}
							}
						}
					}catch(Exception e){}
					
					try
					{
						String iconLink = richPushJSONObject.optString("icon");
						
						MelrerelLog.info("Push Icon Set: " + iconLink);
						
						// An empty link uses the app's launcher icon, converted to a Bitmap
						// because RemoteViews takes a Bitmap here rather than a Drawable.
						if (iconLink == null || iconLink.length() == 0){
							
							MelrerelLog.info("Push Icon Link came empty : ");
							
							Drawable iconFromRes = context.getPackageManager().getApplicationIcon(context.getPackageName());
	
							ImageView iconView = new ImageView(context);
							iconView.setImageDrawable(iconFromRes);
							Bitmap iconBitmap = MelrerelLog.drawableToBitmap(iconFromRes);
							contentView.setImageViewBitmap(ResourceIds.Id.melrerel_default_push_icon, iconBitmap);
								
						}else{
							
							SdkStateManager.setPushIcon(contentView, iconLink);
						}					
					}
					catch (Exception e){
						
							// Any failure on the link path, including setPushIcon throwing, falls
							// back to the app icon as bitmap.
							Drawable iconFromRes = context.getPackageManager().getApplicationIcon(context.getPackageName());
	
							ImageView iconView = new ImageView(context);
							iconView.setImageDrawable(iconFromRes);
							Bitmap iconBitmap = MelrerelLog.drawableToBitmap(iconFromRes);
							contentView.setImageViewBitmap(ResourceIds.Id.melrerel_default_push_icon, iconBitmap);
						}
					
					// Subject Settings
					try
					{
						// getJSONObject throws when "Subject" is missing, which skips the subject
						// text; an empty "text" after MelrerelLog.stripHtml keeps the title.
						JSONObject subjectObject = richPushJSONObject.getJSONObject("Subject");						
						String subject = MelrerelLog.stripHtml(subjectObject.optString("text"));

						MelrerelLog.info("Push Subject JSON Set : " + subject);
						
						if (subject.length() == 0){
							contentView.setTextViewText(ResourceIds.Id.melrerel_default_push_subject, title);							
						}else{
							contentView.setTextViewText(ResourceIds.Id.melrerel_default_push_subject, subject);
						}
						
						
					}
					catch (Exception e){}
					
					try
					{
																		
						// Size arrives as a string and is parsed, e.g. "14" gives 14f; setTextSize
						// is called by name on the remote TextView, where a lone float means
						// scaled pixels.
						float text_size = Float.parseFloat(richPushJSONObject.getJSONObject("Subject").getString("size"));
						
						contentView.setFloat(ResourceIds.Id.melrerel_default_push_subject, "setTextSize", text_size);
						
					}
					catch (Exception e){}
					
					// Description Settings
					try
					{
						float text_size = Float.parseFloat(richPushJSONObject.getJSONObject("Desc").getString("size"));
						
						contentView.setFloat(ResourceIds.Id.melrerel_default_push_message, "setTextSize", text_size);
						
					}
					catch (Exception e){}
					
					try
					{
						// Unlike the subject there is no title fallback: whatever stripHtml
						// returns for "text" replaces the description.
						String message = MelrerelLog.stripHtml(richPushJSONObject.getJSONObject("Desc").getString("text"));
						MelrerelLog.info("Push Description JSON Set : " + message);
						
						contentView.setTextViewText(ResourceIds.Id.melrerel_default_push_message, message);
					}
					catch (Exception e){}
					
					// Color settings for Subject & Description
					try
					{
						// Colour strings are passed to Color.parseColor as given, without
						// upper-casing; an unparsable value throws and the layout's colour
						// remains.
						String subjectColor = richPushJSONObject.getJSONObject("Subject").getString("color");
						MelrerelLog.info("Push Subject Color JSON Set : " + subjectColor);
						contentView.setTextColor(ResourceIds.Id.melrerel_default_push_subject, Color.parseColor(subjectColor));
					}
					catch (Exception e){}
					try
					{
						String descriptionColor = richPushJSONObject.getJSONObject("Desc").getString("color");
						MelrerelLog.info("Push Description Color JSON Set : " + descriptionColor);
						contentView.setTextColor(ResourceIds.Id.melrerel_default_push_message, Color.parseColor(descriptionColor));
					}
					catch (Exception e){}
					
					
					
					
					// Changes in "XML" Notification itself
					try
					{
						// noLines and height are read and logged only; neither changes the layout.
						int lines = richPushJSONObject.getInt("noLines");
						MelrerelLog.info("Push Lines JSON Set : " + String.valueOf(lines));
					}
					catch (Exception e){}
					try
					{
						int height = richPushJSONObject.getInt("height");
						MelrerelLog.info("Push Height Set : " + height);
					}
					catch (Exception e){}
					
					MelrerelLog.info("show CustomPush Success");
					
				}// try of json
				catch (JSONException e1)
				{
					// Reached only for a missing or non-object payload, since each setting above
					// catches its own errors; building continues below with the current layout
					// contents.
					MelrerelLog.info("show CustomPush Failed (Missing/Invalid)");
					MelrerelLog.debug(e1.toString());
					MelrerelLog.logException(e1);
				}
			}
	
			// Same name handling as getSoundUri, except that a null soundName here means no sound
			// rather than the fixed default resource.
			Uri notificationSound	= null;
			
			// Sound Handling
	        if (SdkStateManager.isSoundEnabled() && soundName != null){

				// Strip Melrerel App Sound
				if(soundName!=null){soundName=soundName.toLowerCase();} 
				if (soundName.contains(".")){
					String nameWithoutFile = soundName.substring(0, soundName.lastIndexOf('.'));
					soundName = nameWithoutFile.toLowerCase();
				}

				notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);	                

			}

			try
			{
				// The small icon comes from GcmNotificationHelper, not from getNotificationIcon as
				// on the plain path.
				int smallIcon = GcmNotificationHelper.getSmallIconResId(context);
				builder     = new NotificationCompat.Builder(context)
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(smallIcon)
				        		.setContentText(description)
								.setTicker(tickerText)
								.setAutoCancel(true)
								.setContentIntent(pending)
								.setContent(contentView);
				if (notificationSound != null){
					
					builder.setSound(notificationSound);
				}
				
				mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = builder.build();

				if (SdkStateManager.isVibrateEnabled()){
					
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				

				// Sets the custom RemoteView to the Notification
				if(  Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){	
					
				    // On Jelly Bean and later the layout also becomes the expanded view and
				    // priority is set to maximum after build(); older platforms get it as the
				    // collapsed view only.
				    notification.bigContentView = contentView;
				    
				    builder.setStyle(new NotificationCompat.BigTextStyle()
			    							.bigText(description));
				    
				 	notification.priority = Notification.PRIORITY_MAX;
				}
				else{
				    notification.contentView = contentView;
				}

				MelrerelLog.info("SendCustomNotification : About to show Push Notification with ID = " + String.valueOf(id));

				fireNotification((int) id , mNotificationManager , notification);

			} catch (Exception e) {

				MelrerelLog.error("Failed Custom Push Posting (Failed in Building Notification): " +e.toString());
				MelrerelLog.info("Switching to Regular Push");

				// Falls back with the original title and description; soundName may already be
				// lower-cased and stripped here when sound was enabled.
				sendNotification(context, (int) id, title,tickerText, description, soundName, intent);
			}

		} catch (Exception e1) {
			
			MelrerelLog.error("Failed Custom Push Posting (Failed in Payload Reading) : " +e1.toString());
			MelrerelLog.info("Switching to Regular Push");

			// Reached by failures outside the inner builder block; the plain path receives the
			// same arguments.
			sendNotification(context, (int) id, title,tickerText, description, soundName, intent);
			
		}
		
		
	}
	
	
	/** 
	 * Send and fire Styled BigPicture / BigText Notification to User
	 * 
	 * @param context the target context
	 * @param id the target Message Id
	 * @param title the target Message title
	 * @param tickerText the target Message tickerText
	 * @param description the target Message description
     * @param soundName the target Message soundName
	 * @param intent the Intent started when the notification is opened
	 * @param pushStyle the style to apply to the notification
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void sendStyledNotification(Context context, long id, String title, String tickerText, String description, String soundName, Intent intent, PushStyle pushStyle) {
		
		NotificationCompat.Builder 		builder;
		NotificationManager 			mNotificationManager;
		
		try {
			
			MelrerelLog.debug("SendStyledNotification() Called");
			
			if (context != null){
				
				Bundle extras = intent.getExtras();
											
				MelrerelLog.debug("SendStyledNotification : id=" + String.valueOf(id));
				MelrerelLog.debug("SendStyledNotification : title=" + title);
				MelrerelLog.debug("SendStyledNotification : tickerText=" + tickerText);
				MelrerelLog.debug("SendStyledNotification : description=" + description);
				MelrerelLog.debug("SendStyledNotification : extras=" + extras.toString());			
	
				intent.putExtra("OPENED_FROM_NOTIFICATION", true);
				// If user Pressed on Notification
				PendingIntent pending = PendingIntent.getService(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);	    	
				// As in sendCustomNotification, the payload's messageId is recorded before
				// building, so it is stored even if posting later fails.
				long idFromPayload = extras.getLong("messageId");
				SdkStateManager.setLastActivity(idFromPayload);
				MelrerelLog.info("SendStyledNotification : idFromPayload=" + String.valueOf(SdkStateManager.getLastActivity()));
   
				// getSoundUri is used here, so a null soundName still yields the fixed default
				// sound when sound is enabled.
				Uri notificationSound = getSoundUri(context, soundName);
				
				try	{
					
					int smallIcon = GcmNotificationHelper.getSmallIconResId(context);
					builder     = new NotificationCompat.Builder(context)
									.setWhen(System.currentTimeMillis())
									.setSmallIcon(smallIcon)
									.setContentText(description)
									.setContentTitle((CharSequence) title)
									.setTicker(tickerText)
									.setAutoCancel(true)
									.setContentIntent(pending);
					
					if (builder != null){ MelrerelLog.debug("NotificationCompat Builder is online"); }
					else                { MelrerelLog.warning("NotificationCompat Builder is offline"); }
					
					if (notificationSound != null && builder != null){
						
						builder.setSound(notificationSound);
					}
					
					if (SdkStateManager.getLargeIcon() != null) {
						
						builder.setLargeIcon(SdkStateManager.getLargeIcon());					
					}
					
					// Checking for Content Notification Style
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

						// A null pushStyle makes this switch throw NullPointerException, which the
						// catch below routes to sendNotification.
						switch(pushStyle){
							case BIG_PICTURE_STYLE : {
								
								// For big pictures a style stored in SdkStateManager is used
								// exactly as stored; only a freshly created style is titled with
								// this message's title.
								if (SdkStateManager.getBigPictureStyle() == null){
									builder.setStyle(new NotificationCompat.BigPictureStyle()
										.setBigContentTitle(title));
								}else{
									builder.setStyle(SdkStateManager.getBigPictureStyle());
								}
								MelrerelLog.info("SendStyledNotification : About to show BigPictureStyle Push Notification with ID = " + String.valueOf(id));
								
								break;
							}
							case BIG_TEXT_STYLE : {
								
								if (SdkStateManager.getBigTextStyle() == null){
									builder.setStyle(new NotificationCompat.BigTextStyle()
										.setBigContentTitle(title)
										.bigText(description));
								}else{
									// bigText is called on the stored instance, so that shared
									// style keeps this message's description afterwards.
									builder.setStyle(SdkStateManager.getBigTextStyle().bigText(description));
								}
								MelrerelLog.info("SendStyledNotification : About to show BigTextStyle Push Notification with ID = " + String.valueOf(id));

								break;
							}
							default: break;
						}
					}
					mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = builder.build();

					if (SdkStateManager.isVibrateEnabled()){ notification.defaults |= Notification.DEFAULT_VIBRATE; }

					// Priority is forced to maximum after build(), overriding anything the builder
					// set.
					notification.priority = Notification.PRIORITY_MAX;
	
					fireNotification((int) id , mNotificationManager , notification);
	
				} catch (Exception e) {
					
					MelrerelLog.error("Failed Styled Push Posting (Failed in Building Notification): " + e.toString());
	
					e.printStackTrace();
					
					MelrerelLog.info("Switching to Regular Push");
					
					sendNotification(context, (int) id, title,tickerText, description, soundName, intent);
				}
			}else{
				MelrerelLog.warning("Failed Styled Push Posting (Failed in Building Notification): " + "Context is missing, will try Regular Push");
				
				sendNotification(context, (int) id, title,tickerText, description, soundName, intent);
			}
		} catch (Exception e) {
		
			MelrerelLog.warning("Switching to Regular Push , Second attempt");

			// Catches failures outside the builder block, for example a null intent or missing
			// extras before the PendingIntent is made.
			sendNotification(context, (int) id, title,tickerText, description, soundName, intent);
		}
	}

	public static Uri getSoundUri(Context context, String soundName){
		Uri 	notificationSound	= null;
		if (SdkStateManager.isSoundEnabled()){
			
	        if (soundName != null){

				// Strip Melrerel App Sound
				if(soundName!=null){soundName=soundName.toLowerCase();} 
				
				if (soundName.contains(".")){
					String nameWithoutFile = soundName.substring(0, soundName.lastIndexOf('.'));
					soundName = nameWithoutFile.toLowerCase();
				}
	
				notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);	                
			
	        }else{
	        	notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "appoxeesound_");	                
			}
		}
		
		return notificationSound;
	}
	
	/**
	 * Last-resort path built with the legacy Notification constructor and setLatestEventInfo. The
	 * body is the HTML-stripped description, a null ticker falls back to that stripped text, and
	 * the icon comes from getNotificationIcon. It has no catch of its own, so an exception here
	 * reaches the caller.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	public static void sendNotification(Context context, long id, String title, String tickerText,String description, String soundName, Intent intent) {
		
		Notification 			notification;
		NotificationManager 	mNotificationManager;
        
		Bundle extras = intent.getExtras();
		
		MelrerelLog.debug("SendNotification : id=" + String.valueOf(id));
		MelrerelLog.debug("SendNotification : title=" + title);
		MelrerelLog.debug("SendNotification : tickerText=" + tickerText);
		MelrerelLog.debug("SendNotification : description=" + description);
		MelrerelLog.debug("SendNotification : extras=" + extras.toString());

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long 	 	when 	 		= System.currentTimeMillis();         
        String 		plainDescription 	= MelrerelLog.stripHtml(description);
        tickerText 					= tickerText == null ? plainDescription : tickerText;
        int 		icon 	 		= getNotificationIcon(context);
        notification 				= new Notification(icon, tickerText, when);
        Context appListContext 		= context; 
        
        // A time-based action makes this intent differ under Intent.filterEquals, so getService
        // creates a new PendingIntent rather than matching one already registered with the same
        // request code.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("OPENED_FROM_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getService(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
	    notification.setLatestEventInfo(appListContext, title, plainDescription, pendingIntent);
        // FLAG_AUTO_CANCEL makes a tap dismiss the notification, matching setAutoCancel on the
        // builder paths.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // getSoundUri returns null when sound is disabled, which leaves the notification without a
        // sound.
        notification.sound = getSoundUri(context, soundName);
        
        if (SdkStateManager.isVibrateEnabled()){
        	notification.defaults |= Notification.DEFAULT_VIBRATE;	
        }
        
        fireNotification(id , mNotificationManager , notification);
	}

	
	
}
