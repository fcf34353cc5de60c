/*
 * Models one circular region from the server and converts it to and from JSON and into a Play
 * services Geofence. Identity rests on the numeric id alone, so equals and hashCode treat two
 * regions with the same id as equal even when their coordinates differ.
 */
package com.melrerel.geo.model;

import com.melrerel.utils.MelrerelLog;
import com.google.android.gms.location.Geofence;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoRegion {
	public final long id;
	public final double lat;
	public final double lng;
	public final long radius;
	public final String name;
	
	/**
	 * Returns null instead of throwing when id, lat, lng or radius is missing or has the wrong
	 * type, while name is optional.
	 */
	public static GeoRegion fromJson(JSONObject json) {
		GeoRegion res = null;
		try {
			long id = json.getLong("id");
			double lat = json.getDouble("lat");
			double lng = json.getDouble("lng");
			long radius = json.getLong("radius");
			String name = json.optString("name");
			res =  new GeoRegion(id, lat, lng, radius, name);
		} catch (Exception e) {
			MelrerelLog.logException(e);
		}
		return res;
	}
	
	/**
	 * The request id is the bare numeric id. The geofence watches both enter and exit and never
	 * expires, and the Geofence builder takes the radius in meters.
	 */
	public Geofence toGeofence() {
		return 	new Geofence.Builder()
		.setRequestId(String.valueOf(id))
		.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_ENTER)
		.setCircularRegion(
				lat,
				lng,
				radius)
		.setExpirationDuration(Geofence.NEVER_EXPIRE)
		.build();
	}
	
    public GeoRegion(long id, double lat, double lng, long radius, String name) {
		this.id = id;
		this.lat = lat;
		this.lng = lng;
		this.radius = radius;
		// A null or empty name becomes region_ followed by the id, for example region_17 for id
		// 17.
		this.name = (name == null || "".equals(name)) ? "region_" + id : name;
	}
	@Override
    public String toString() {
    	return toJson().toString();
    }

    public JSONObject toJson() {
    	JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("id",id);
			json.put("lat",lat);
			json.put("lng",lng);
			json.put("radius",radius);
			json.put("name",name);
		} catch (JSONException e) {
			MelrerelLog.warning("Cannot create JSON representation of GeoData");
			json = null;
		}
		return json;
    }
    
    /**
     * A null returned by fromJson is still added, so malformed entries show up as null elements,
     * and only elements that are not JSON objects are skipped.
     */
    public static List<GeoRegion> fromJsonArray(JSONArray array) {
    	ArrayList<GeoRegion> res = new ArrayList<GeoRegion>();
    	for(int i = 0, size = array.length(); i < size; i++) {
    		try {
				res.add(GeoRegion.fromJson(array.getJSONObject(i)));
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
    	}
    	return res;
    }
	
    @Override
    public boolean equals(Object o) {
    	return (o != null && o instanceof GeoRegion) && (id == ((GeoRegion) o).id);
    }

    @Override
    public int hashCode() {
    	// Folds the 64-bit id into an int in the same way as Long.hashCode.
    	return (int) (id ^ (id >>> 32));
    }
}
