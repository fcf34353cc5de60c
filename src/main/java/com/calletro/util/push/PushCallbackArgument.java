/*
 * Builds the JSON result string for a push callback: a success flag stored as the string "true" or
 * "false", an optional error text, and an optional object mapping each tag name to its own data. A
 * new instance reports success until setErrorMessage turns it into a failure.
 */
package com.calletro.util.push;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PushCallbackArgument {
	private static String TAG = PushCallbackArgument.class.getSimpleName();

	private String isSuccess = null, error = null;
	private HashMap<String, HashMap<String, Object>> tags = new HashMap<String, HashMap<String, Object>>();
	
	public PushCallbackArgument(){
		isSuccess = "true";
	}

	public void setErrorMessage(String error) {
		this.error = error;
		this.isSuccess = "false";
	}

	/**
	 * Adding a tag name that already exists replaces its data.
	 */
	public void addTag(String tagName, HashMap<String, Object> data) {
		tags.put(tagName, data);
	}

	public void addTag(String tagName) {
		addTag(tagName, new HashMap<String, Object>());
	}
	
	public void addTags(ArrayList<String> tagList) {
		if (tagList != null) {
			for (String tag:tagList) {
				addTag(tag);
			}
		}
	}

	public String toJson() {
		JSONObject jsonRes = new JSONObject();
		String jsonResStr = null;
		try {
			jsonRes.put("isSuccess", isSuccess);
			if (error != null) {
				jsonRes.put("error", error);
			}
			// When there are no tags, the key is left out rather than written as an empty object;
			// a JSON failure is logged and toJson returns null.
			if (tags.size() > 0) {
				jsonRes.put("tags", new JSONObject(tags));
			}
			jsonResStr = jsonRes.toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return jsonResStr;
	}

}
