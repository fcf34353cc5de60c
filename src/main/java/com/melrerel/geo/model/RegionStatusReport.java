/*
 * Holds one enter or exit report for a region and renders it as the JSON object sent under
 * region_status.
 */
package com.melrerel.geo.model;

import com.melrerel.utils.MelrerelLog;

import org.json.JSONObject;

public class RegionStatusReport {
	/**
	 * Package-private fields that are set only once, in the constructor.
	 */
	int eventType;
	long applicationId;
	int version;
	String alias;
	String timestamp;
	String timeZone;
	long regionId;
	
	public RegionStatusReport(int eventType, long applicationId, int version, String alias, String timestamp,
			String timeZone, long regionId) {
		this.eventType = eventType;
		this.applicationId = applicationId;
		this.version = version;
		this.alias = alias;
		this.timestamp = timestamp;
		this.timeZone = timeZone;
		this.regionId = regionId;
	}

	/**
	 * The server receives the keys exactly as written, with timeStamp in camel case while the
	 * other keys use underscores, and any exception returns null.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("application_id", this.applicationId);
			json.put("version", this.version);
			json.put("region_id", this.regionId);
			json.put("alias", this.alias);
			json.put("event_type", this.eventType);
			json.put("timeStamp", this.timestamp);
			json.put("time_zone", this.timeZone);
		} catch (Exception e) {
			MelrerelLog.logException(e);
			json = null;
		}
		return json;
	}
}
