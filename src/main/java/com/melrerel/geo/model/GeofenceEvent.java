/*
 * Takes a snapshot of the location that triggered a geofence transition, together with the region
 * id and the direction, and turns it into JSON for the app's callback service.
 */
package com.melrerel.geo.model;

import android.location.Location;

import com.melrerel.utils.MelrerelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceEvent {
	private final long id;
	private final boolean enter;
	private final double lon;
	private final double lat;
	private final String provider;
	private final double altitude;
	private final double speed;
	private final double bearing;
	private final double accuracy;
	
	GeofenceEvent(long id, boolean enter, double lon,
			double lat, String provider, double altitude,
			double speed, double bearing, double accuracy) {
				this.id = id;
				this.enter = enter;
				this.lon = lon;
				this.lat = lat;
				this.provider = provider;
				this.altitude = altitude;
				this.speed = speed;
				this.bearing = bearing;
				this.accuracy = accuracy;
	}

	/**
	 * Copies every value from location while the object is built, so a null location throws
	 * NullPointerException. The float speed, bearing and accuracy are widened to double.
	 */
	public GeofenceEvent(long id, boolean transitionTypeIsEnter, Location location) {
		this(id, transitionTypeIsEnter, location.getLongitude(),
				location.getLatitude(),location.getProvider(),location.getAltitude(),
				location.getSpeed(),location.getBearing(),location.getAccuracy());
	}

	@Override
    public String toString() {
    	return toJson().toString();
    }

    /**
     * Key names differ from GeoRegion: longitude appears as lon and the direction as
     * transitionTypeIsEnter. A value that cannot be put, such as a NaN double, returns null, and
     * toString would then throw.
     */
    public JSONObject toJson() {
    	JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("id",id);
			json.put("lat",lat);
			json.put("lon",lon);
			json.put("transitionTypeIsEnter", enter);
			json.put("provider", this.provider);
			json.put("altitude", this.altitude);
			json.put("speed", this.speed);
			json.put("bearing", this.bearing);
			json.put("accuracy", this.accuracy);
		} catch (JSONException e) {
			MelrerelLog.warning("Cannot create JSON represntation of GeoData");
			json = null;
		}
		return json;
    }
    

}
