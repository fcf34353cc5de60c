/*
 * Receives geofence transition intents from Play services and keeps only enter and exit events.
 * For each triggering geofence it compares the new direction with the last direction stored in
 * GeoDataDb. Only a change of direction is acted on: a server report is queued on a single worker
 * thread, and if a callback class is registered, that service is started with the event as JSON.
 * The status map is read once, updated for every geofence and written back after the loop, and
 * then the geofencing manager is started again.
 */
package com.melrerel.geo;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.melrerel.Melrerel;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.geo.model.GeofenceEvent;
import com.melrerel.geo.model.RegionStatusReport;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GeofenceTransitionsIntentService extends IntentService {

	/**
	 * A single worker thread sends the server reports in the order they were submitted. shutdown
	 * in onDestroy still lets tasks already queued run, but it refuses new ones.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	public GeofenceTransitionsIntentService() {
		super("GeofenceTransition");
	}
	
	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			String errorMsg =  "Geofence INTERNAL_ERROR (8)";
			logError(errorMsg);
		} else {
			GeofencingEvent geoEvent = GeofencingEvent.fromIntent(intent);
			if (geoEvent == null) {
				logError("Empty event data");
			} else if (geoEvent.hasError()) {
				String errorMsg = "Bad event data, error code:" + geoEvent.getErrorCode();
				logError(errorMsg);
			} else {
				handleTransitions(geoEvent);
				MelrerelGeofencingManager.start(this);
			}
		}
	}
	
	/**
	 * Synchronized so that two calls on this instance cannot interleave the read, update and save
	 * of the region status map.
	 */
	private synchronized void handleTransitions(GeofencingEvent geoEvent) {
		int transition = geoEvent.getGeofenceTransition();
		Location location = geoEvent.getTriggeringLocation();
		Log.d("GeofenceTransition", "handling transition (" + transition + "), location: " + location);
		if (transition != Geofence.GEOFENCE_TRANSITION_ENTER && transition != Geofence.GEOFENCE_TRANSITION_EXIT) {
			Log.e("GeofenceTransition", "unsupported transition");
		} else {
			List<Geofence> geofences = geoEvent.getTriggeringGeofences();
			if(geofences == null || geofences.size() == 0) {
				Log.e("GeofenceTransition", "Error - empty geofences list");
			} else {
				// Only ENTER and EXIT reach this point, so false here means exit.
				boolean enter = transition == Geofence.GEOFENCE_TRANSITION_ENTER;  
				GeoDataDb db = GeoDataDb.getInstance(this);
				// Keys are region ids without the request-id prefix, and each value records
				// whether the last transition seen for that region was an enter.
				Map<String, Boolean> isEnterMap = db.getRegionsStatusMap();
				
				for(Geofence geofence : geofences) {
					handleGeofence(geofence,location,enter,isEnterMap);
				}
				
				db.saveRegionsStatusMap(isEnterMap);
			}
		}
	}

	private void handleGeofence(Geofence geofence, Location location, boolean enter, Map<String, Boolean> isEnterMap) {
		// Removes the prefix so that, for example, apx_geofence_42 becomes 42, and a remainder
		// that is not numeric makes Long.parseLong throw NumberFormatException.
		String requestId = geofence.getRequestId().replace("apx_geofence_", "");
		
		Boolean lastIsEnter = isEnterMap.get(requestId);
		// A region with no stored status counts as outside, so a first enter is reported but a
		// first exit is treated as a double cross.
		lastIsEnter = lastIsEnter == null ? false : lastIsEnter;						

		long regionId = Long.parseLong(requestId);	
		
		// Example: the stored value is true and an exit arrives, so it is reported. The stored
		// value is true and an enter arrives, so it is only logged.
		if(enter != lastIsEnter) {
			reportToServer(regionId,enter,location);
			notifyClientCallback(regionId,enter,location);
		} else {
			Log.w("GeofenceTransition", "geofence double cross");
		}
		// The status is stored even for a repeated transition, and in that case the stored value
		// does not change.
		isEnterMap.put(requestId, enter);
	}

	private void reportToServer(long regionId, boolean is_enter, Location location) {
		// Gives SdkStateManager a context before the queued task reads the stored application id.
		SdkStateManager.setContext(getApplicationContext());
		// The version is read on this thread when the event happens, so the report carries the
		// region-set version that was current at that moment.
		int geoVersion = GeoDataDb.getInstance(this).getGeoVersion();
		executor.submit(new ReportTask(regionId,is_enter,geoVersion));
	}

	private void logError(String errorMsg) {
		MelrerelLog.error("GeofenceTransitionGeo error: " + errorMsg);
	}
	
	/**
	 * GeofenceEvent reads every field of location, so a null triggering location would throw here.
	 * The callback receives the event JSON under the Geo_Data extra.
	 */
	private void notifyClientCallback(long regionId, boolean enter, Location location) {
		String cls = GeoDataDb.getInstance(this).getGeoCallbackClassName();
		if(cls != null) {
			GeofenceEvent event = new GeofenceEvent(regionId, enter, location);
			Intent i = new Intent();
			
			i.setClassName(GeofenceTransitionsIntentService.this, cls);
			i.putExtra("Geo_Data",event.toString()); 
			startService(i);
			Log.d("GeofenceTransition", "called client geo callback IntentService: " + i );
		} else {
			Log.d("GeofenceTransition", "no client geo callback");
		}
	}
	
	private static class ReportTask implements Runnable {

		private final long regionId;
		private final boolean is_enter;
		private final int geoVersion;
		
		public ReportTask(long id, boolean is_enter,int geoVersion) {
			regionId = id;
			this.is_enter = is_enter;
			this.geoVersion = geoVersion;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public void run() {
			// An enter is sent as event type 0 and an exit as 1.
			int eventType;
			if (this.is_enter) {
				eventType = 0;
			} else {
				eventType = 1;
			}
			
			long appId = SdkStateManager.getStoredId();
			String alias = Melrerel.getPushToken();			
			// The timestamp uses the device's default zone and has no offset, so the zone id is
			// sent separately as time_zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date dt = new Date();
			String timeStamp = dateFormat.format(dt);
			String timeZone = TimeZone.getDefault().getID();
			
			RegionStatusReport params = new RegionStatusReport(eventType, appId,geoVersion,alias,timeStamp,timeZone,regionId);
			// The reply is only logged, and a failed report is not retried.
			JSONObject responseFromServer = GeofenceApi.reportGeofenceEvent(params,is_enter);
			
			Log.d("GeofenceTransition", "Geo event report response: " + responseFromServer);
		}
		
	}
}
