/*
 * Builds JSON requests for the geofencing backend and sends them with the SDK's REST client
 * through putJson. getRegions2 wraps a get_regions action that holds the stored application id and
 * a version supplied by the caller. parseRegions turns a good reply into a RegionsResponse that
 * holds the region list and the server's version. reportGeofenceEvent wraps a RegionStatusReport
 * in a region_status action. Both requests send the Android id as key, and both accept a reply
 * only when its metadata.error is false.
 */
package com.melrerel.geo;

import android.util.Log;

import com.melrerel.SdkStateManager;
import com.melrerel.geo.model.GeoRegion;
import com.melrerel.geo.model.RegionStatusReport;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceApi  {

    public static final String tag = GeofenceApi.class.getSimpleName();
    
    /**
     * Returns null on any exception, when the reply fails isResponseOk, or when parseRegions
     * cannot read the payload, so callers must check for null before reading regions.
     */
    public static RegionsResponse getRegions2(int currentVersion) {
    	RegionsResponse res = null;
    	try {
			JSONObject actions = new JSONObject();
			JSONObject jsonBody = new JSONObject();

			JSONObject parameters = new JSONObject();
			parameters.put("application_id", SdkStateManager.getStoredId()).put("version", currentVersion);
			actions.put("get_regions", parameters);
			jsonBody.put("actions", actions);
			jsonBody.put("key", SdkStateManager.getAndroidId());
			
			Log.d(tag, "getRegions() Called : " + jsonBody);
			JSONObject responseFromServer = SdkStateManager.getRestClient().putJson(jsonBody);
			if (isResponseOk(responseFromServer)) {
				Log.d(tag, "getRegions() responseFromServer : " + responseFromServer);
				res = parseRegions(responseFromServer);
			}  else {
			    Log.w(tag, "bad regions data");
			}
    		
        } catch (Exception e) {
            Log.e("ApopxeeGeoFencingApi", "Error getting regions: ", e);
        }
    	return res;
    }
    
    /**
     * The enter flag is not read here, because the direction already travels inside params as its
     * event type. Returns the raw server reply, or null when building the JSON fails or when the
     * reply is missing or marked as an error.
     */
    public static JSONObject reportGeofenceEvent(RegionStatusReport params,boolean enter) {
    	JSONObject responseFromServer = null;
    	JSONObject regionStatus = params.toJson();
    	JSONObject actions = new JSONObject();
    	try {
	    	JSONObject jsonMessage = new JSONObject();
	    	actions.put("region_status", regionStatus);    	
			jsonMessage.put("actions",actions); 
			jsonMessage.put("key", SdkStateManager.getAndroidId());
	    	Log.d(GeofenceApi.tag , "Report to Server : " + jsonMessage.toString());
	    	responseFromServer = SdkStateManager.getRestClient().putJson(jsonMessage);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
    	
    	if (responseFromServer != null && isResponseOk(responseFromServer)) {
    		Log.d(tag,"got a correct response from server after sending Geofencing request");
    	} else {
    		Log.d(tag,"got a bad response from server after sending Geofencing request");
    		responseFromServer = null;
    	}
    	
    	return responseFromServer;
    }
 
    /**
     * Expects the path payload.get_regions.regions to lead to an array, and a missing level at any
     * step returns null rather than a partial result.
     */
    public static RegionsResponse parseRegions(JSONObject getRegionsResponse) {
    	RegionsResponse res = null;
    	try {		
    		JSONObject payload = getRegionsResponse.getJSONObject("payload");
    		JSONObject regionsJson = payload.getJSONObject("get_regions");
    		
    		JSONArray jsonArray= regionsJson.getJSONArray("regions");
			List<GeoRegion> regions = GeoRegion.fromJsonArray(jsonArray);
			int version = parseVersion(regionsJson);
			res = new RegionsResponse(regions, version);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    	return res;
    }
    
	/**
	 * A null reply, or one without a metadata object or without a boolean error field, counts as
	 * failed.
	 */
	private static boolean isResponseOk(JSONObject responseFromServer) {
		if (responseFromServer!=null)
			try {
				return responseFromServer.getJSONObject("metadata").getBoolean("error")==false;
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		return false;
	}

	/**
	 * optInt gives 0 when version is absent or not numeric, so a missing version reads as version
	 * 0.
	 */
	private static int parseVersion(JSONObject regionsJson) {
		return regionsJson.optInt("version");
	}
	
	/**
	 * Immutable pair of the parsed regions and the version of the region set that the server
	 * reported.
	 */
	static class RegionsResponse {
		public final List<GeoRegion> regions;
		public final int version;
		
		RegionsResponse(List<GeoRegion> regions, int version) {
			this.regions = regions;
			this.version = version;
		}
	}
}
