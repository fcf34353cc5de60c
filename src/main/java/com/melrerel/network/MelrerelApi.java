/*
 * Builds JSON requests for a push and inbox server and interprets its replies. Each public call
 * wraps a "key" holding the Android id and an "actions" object naming one or more server actions,
 * sends it with the inherited putJson, and judges the reply with isSuccess, which reads
 * metadata.error. State is shared through SdkStateManager: isAppKeyMissing and buildConfiguration
 * store the server configuration, and registerDevice stores the registration values.
 * reportApplicationActive relies on those stored values, because getChangedParams compares current
 * device values against them and storeChangedParams rewrites them only after a successful report.
 * Several wrappers build on each other; for example, setOptOut calls updateDeviceField, which
 * sends through setAttributes.
 */
package com.melrerel.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.melrerel.Melrerel;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.inbox.Message2;
import com.melrerel.push.queue.NotificationQueue;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MelrerelApi is an extension of the abstract client class
 * that performs the JSON communication against Melrerel's server.
 * 
 * @see JsonServerClient
 */
@SuppressLint("SimpleDateFormat")
public class MelrerelApi extends JsonServerClient {

	public MelrerelApi() {
		// Each instance registers itself with Melrerel as the REST client on construction.
		Melrerel.setRestClient(this);
	}
	
	/**
	 * Returns true for any non-null object; the content of the response is not inspected.
	 */
	public boolean isAppDeleted(JSONObject json) {
		return json != null;		
	}

	/**
	 * Converts a JSON array to a list of strings in the same order. A null array gives an empty
	 * list, and an element that getString rejects becomes an empty string so later indexes still
	 * line up with the array.
	 */
	public ArrayList<String> toStringList(JSONArray jsonArray) {
		ArrayList<String> arrayList = new ArrayList<String>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					arrayList.add(jsonArray.getString(i));
				} catch (JSONException e) {
					arrayList.add("");
				}
			}
		}
		return arrayList;
	}	
	
	/**
	 * Requests the application configuration and default values from the server
	 * and stores them locally.
	 * 
	 * @return the "app_conf" object of the response, or null on failure.
	 * @throws JSONException JSONException
	 */
	
	public JSONObject isAppKeyMissing() throws JSONException {
		
		JSONObject requestParam = null;
		JSONObject actions = null;
		MelrerelLog.debug("getApplicationConfiguration_V3 -> Called");
		final JSONObject retObj;
		
		try {
			
			MelrerelLog.debug("getApplicationConfiguration_V3 -> Creating AppConfig and Splash Definitions");
			// The request asks for two actions at once, "app_conf" and "default_values", each with
			// an empty value; the server answers both inside one "payload" object, which
			// buildConfiguration reads.
			actions = new JSONObject();
			actions.put("app_conf", "");
			actions.put("default_values", "");
			
			requestParam = new JSONObject();
			requestParam.put("key", SdkStateManager.getAndroidId());
			requestParam.put("actions", actions);
			
			MelrerelLog.debug("getApplicationConfiguration_V3 -> Request : " +requestParam.toString());
			retObj = putJson(requestParam);
		} catch (JSONException e) {
			throw e;
		}		
		
		// A null response is only logged here; isSuccess(null) returns false, so the method falls
		// through to return null.
		if (retObj == null) {
			MelrerelLog.error("response from Melrerel is Null, No AppConfig will be parsed from Melrerel Server");
		}
		
		if(isSuccess(retObj)){
			try {
				// getJSONObject throws rather than returning null when "payload" is missing, so
				// that case lands in the catch and also ends with null.
				JSONObject paylaod = retObj.getJSONObject("payload");
				if(paylaod != null) {
					MelrerelLog.debug("getApplicationConfiguration_V3 -> Server Rsponse Payload : " +paylaod.toString());
					
					return buildConfiguration(paylaod);				
				}
			} catch (final JSONException e) {
				MelrerelLog.debug("getApplicationConfiguration_V3 error: failed to retrieve payload");
				MelrerelLog.exception(e);
			}
		}else{
			MelrerelLog.debug("getApplicationConfiguration_V3 error: bad result");
		}
		return null;
	}
	
	/**
	 * Stores the server's configuration from the payload through the SdkStateManager.
	 * 
	 * @return the "app_conf" object, or null on failure.
	 * @see #isAppKeyMissing() 
	 */
	private JSONObject buildConfiguration(final JSONObject payload) {
		try {
			// Every required read (app_conf, default_values, api_link, sleep, timeout,
			// customInbox) happens before the first setConfiguration call. A missing required
			// field therefore throws before anything is written and leaves the previously stored
			// configuration untouched. New required reads belong above the store block.
			final JSONObject app_conf = payload.getJSONObject("app_conf");
			final JSONObject default_values = payload.getJSONObject("default_values");
			
			MelrerelLog.debug("getApplicationConfiguration_V3 -> Server AppConfig : " + app_conf.toString());
			final String api_link = app_conf.getString("api_link");
			
			// optLong yields 0 and optString yields an empty string when a field is absent, so
			// these fields never abort the parse.
			final Long serverConfiguration_id = app_conf.optLong("id");
			final String serverConfiguration_mailboxTitle = app_conf.optString("mailboxTitle");
			
			String serverConfiguration_RTL =  app_conf.optString("RTL");
			String serverConfiguration_moreApps = app_conf.optString("moreApps");
			String serverConfiguration_feedback = app_conf.optString("feedback");
			
			// Flags arrive as strings, and anything starting with "1" maps to true: "1" gives
			// "true", while "0" or an empty string gives "false".
			final String serverConfiguration_feedback_renamed = serverConfiguration_feedback.startsWith("1") ? "true" : "false";
			final String serverConfiguration_moreApps_renamed = serverConfiguration_moreApps.startsWith("1") ? "true" : "false";;
			
			final String serverConfiguration_inbox = app_conf.optString("inbox");
			final String serverConfiguration_powered = app_conf.optString("powered");
			final String serverConfiguration_google_pid = app_conf.optString("google_pid");
			
			// This is only a warning; the value is stored as given even if it has non-digit
			// characters.
			if (!TextUtils.isDigitsOnly(serverConfiguration_google_pid)) {
				MelrerelLog.warning("Google Project Number is probably wrong, contains non-digit chars.");
				MelrerelLog.warning("This might cause GCM rejecting the token request.");
				MelrerelLog.warning("Check Melrerel Dashboard App Settings and Verify against your Google Account.");
			}

			
			final String serverConfiguration_sleep = app_conf.getString("sleep");
			
			final String serverConfiguration_timeout = app_conf.getString("timeout");
			final String serverConfiguration_customInbox = app_conf.getString("customInbox");
			
			// Storing the configuration
			SdkStateManager.setConfiguration("id", serverConfiguration_id);
			SdkStateManager.setConfiguration("mailboxTitle", serverConfiguration_mailboxTitle);
			// RTL counts as true only when the whole string equals "1". Unlike moreApps and
			// feedback, a value such as "10" gives false here.
			SdkStateManager.setConfiguration("RTL", Boolean.valueOf(serverConfiguration_RTL.equalsIgnoreCase("1")));
			SdkStateManager.setConfiguration("moreApps", Boolean.valueOf(Boolean.parseBoolean(serverConfiguration_moreApps_renamed)));
			SdkStateManager.setConfiguration("feedback", Boolean.valueOf(serverConfiguration_feedback_renamed));
			// inbox goes through Boolean.parseBoolean, so only "true" in any letter case stores
			// true; a server value of "1" stores false.
			SdkStateManager.setConfiguration("inbox", Boolean.valueOf(Boolean.parseBoolean(serverConfiguration_inbox)));
			SdkStateManager.setConfiguration("powered", serverConfiguration_powered);
			SdkStateManager.setConfiguration("google_pid", serverConfiguration_google_pid);
			SdkStateManager.setConfiguration("sleep", serverConfiguration_sleep);
			SdkStateManager.setConfiguration("timeout", serverConfiguration_timeout);
			SdkStateManager.setConfiguration("customInbox", serverConfiguration_customInbox);
			// Writes "deleted" as the string "false" on every successful configuration fetch.
			SdkStateManager.setConfiguration("deleted", "false");
			SdkStateManager.setConfiguration("api_link", api_link); 
			SdkStateManager.setConfiguration("default_values", default_values.toString());
			
			try {
			// display_last is optional. A missing or non-numeric value is caught below and stored
			// as -1 instead of failing the whole configuration.
			Long serverConfiguration_displayLast = app_conf.getLong("display_last");
			MelrerelLog.debug("numOfNotificationsToDisplay = " + serverConfiguration_displayLast);
			SdkStateManager.setConfiguration("display_last", serverConfiguration_displayLast);
			} catch (Exception e) {
				MelrerelLog.error("numOfNotificationsToDisplay Error, Goes to -1 = " + e.getMessage());
				SdkStateManager.setConfiguration("display_last", Long.valueOf(-1));//Default is -1
			}
			
			MelrerelLog.debug("getApplicationConfiguration_V3 serverConfiguration in Payload (getAppId_V3) : " + SdkStateManager.getStoredId());
				
			// Written last, so the timestamp marks the moment all fields above were stored
			// successfully.
			SdkStateManager.setConfiguration("configuration_values_timestamp", Long.valueOf((new Date()).getTime()));
			return app_conf;
		} catch (JSONException e) {
			MelrerelLog.debug("getApplicationConfiguration_V3 error: failed to retrieve payload");
			MelrerelLog.exception(e);
		}
		return null;
	}	
	
	/** 
	 * Convenience method - Calls {@link #requestTags(String, ArrayList)} with null array of values.
	 * 
	 */
	public JSONObject getTags(String key) {
		// Passing null selects the fetch branch of requestTags.
		return requestTags(key, null);
	}
	
	/**
	 * API for Setting Melrerel Tags / Fetching Server Stored Tags
	 * <br>
	 * In case of valuesArray null, the API makes a Fetch of Tags,
	 * Otherwise Makes a KEY/VALUES Set of Tags.
	 * 
	 * @param key Key of Tag
	 * @param valuesArray Array of values to be set under key
	 * @return the server response, or null on failure.
	 */
	public JSONObject requestTags(String key, ArrayList<String> valuesArray) {
		JSONObject requestParam = null;
		JSONObject actions = null;
		
		try {
			actions = new JSONObject();
			requestParam = new JSONObject();
			requestParam.put("key", SdkStateManager.getAndroidId());
			
			// in case of Values Array NULL, We use this method as Fetch Tags
			if(valuesArray == null){
				MelrerelLog.debug("Tags API: IF");
				
				// For "app_tags" the action value is an empty string, giving {"app_tags":""}. Any
				// other key is sent with a one-element array; for example, key "user" gives
				// {"user":["tags"]}.
				if(key.equalsIgnoreCase("app_tags")){
					actions.put(key, "");
					requestParam.put("actions", actions);
				}else{
					MelrerelLog.debug("Tags API: NOT APP_TAGS");
					JSONArray tags_array = new JSONArray();	
					tags_array.put("tags");
					
					actions.put(key, tags_array);
					requestParam.put("actions", actions);
				}
			// Values Array is not NULL, Set Operation
			}else{
				MelrerelLog.debug("Tags API: Else");
				// The set form nests the values under the key inside a "tags" action; for example,
				// key "color" with ["red","blue"] gives {"tags":{"color":["red","blue"]}}.
				JSONArray tags_array = new JSONArray(valuesArray);	
				
				JSONObject tagsObject = new JSONObject();
				tagsObject.put(key, tags_array); 
				
				actions.put("tags", tagsObject);
				requestParam.put("actions", actions);
			}
		} catch (JSONException e) {
			MelrerelLog.debug("Tags API: problem with creating request");
			MelrerelLog.exception(e);
			return null;
		}
		
		MelrerelLog.debug("Tags API: creating request = " + requestParam.toString());
		// On success the whole response is returned, so callers read the payload themselves; a
		// failed or null response gives null.
		JSONObject result = putJson(requestParam);
		
		if (isSuccess(result)){
			return result;
		}else {
			MelrerelLog.debug("Tags API: error: result is null");
			return null;
		}
    }
	
	/**
	 * Queries the server for messages after the given last message id.
	 * The messages of the payload come either as an array or as a single object.
	 * 
	 * @param lastID lastID
	 * @return A Map of Messages by id, or null
	 * @throws JSONException JSONException
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Long, Message2> getDeviceMessages(String lastID) throws JSONException {
		final JSONObject requestParams = new JSONObject();
		final JSONObject actions = new JSONObject();
		final JSONObject params = new JSONObject();
		JSONObject result = null;
		Message2 tmpMsg = null;
		HashMap<Long, Message2> messages = null;
		
		try {
			// last_id is sent exactly as given, and the last element of the returned array is
			// compared with it below.
			params.put("last_id", lastID);
			
			requestParams.put("key", SdkStateManager.getAndroidId());
			actions.put("messages", params);
			requestParams.put("actions", actions);
			
			MelrerelLog.debug("getDeviceMessages_V3 Params: " + requestParams.toString());
			result = putJson(requestParams);
			MelrerelLog.debug("" + result);
			
		} catch (JSONException e) {
			throw e;
		}
				
		// A failed request keeps messages null. Callers therefore see null for errors, but an
		// empty map when the response simply has no payload.
		if (!isSuccess(result)){
			MelrerelLog.debug("getDeviceMessages_V3 error: result is null");
		}else{
			MelrerelLog.debug("getDeviceMessages_V3 msg: result is not null");
			try {
			messages = new HashMap<Long,Message2>();
			if(result.has("payload")) {
				Object jsonObj = result.get("payload");
				// The payload is cast to JSONObject, and the type of its "messages" entry decides
				// which branch below parses it.
				jsonObj = ((JSONObject) jsonObj).get("messages");
				if (jsonObj instanceof JSONArray){
					final JSONArray msgs = (JSONArray) jsonObj;
					MelrerelLog.debug("getDeviceMessages_V3 messages array");
					if (msgs.length() == 0) {
						MelrerelLog.debug("getDeviceMessages_V3 Empty messages array");
						return null;
					} else {
						// Only the last array element is checked. If its id equals lastID, the
						// batch holds nothing new and an empty map is returned. For example,
						// lastID "42" with a last message id of 42 returns {}, while a last id of
						// 45 parses every element.
						Message2 newMsg = Message2.fromLegacyJson((JSONObject) msgs.get(msgs.length() -1));
						boolean isLong = false;
						// A non-numeric lastID, such as an empty string, leaves isLong false, so
						// every message in the array is taken.
						try {
							Long.parseLong(lastID);
							isLong = true;
						}
						catch (Exception e) {
							
						}
						if (isLong && newMsg != null && newMsg.getId() == Long.parseLong(lastID)) {
							MelrerelLog.debug("getDeviceMessages_V3 Nothing new in messages array");
						}
						else if (!isLong || newMsg == null || newMsg.getId() != Long.parseLong(lastID)) {
							MelrerelLog.debug("getDeviceMessages_V3 new messages in messages array");
							for (int i = 0; i < msgs.length(); i++) {
								if ((tmpMsg = Message2.fromLegacyJson((JSONObject)msgs.get(i))) != null){
									MelrerelLog.debug("getDeviceMessages_V3 putting into messages array");
									// Messages are keyed by id, so a repeated id keeps only the
									// later element; entries that fromLegacyJson turns into null
									// are skipped.
									messages.put(tmpMsg.getId(), tmpMsg);
								}
								else{
									MelrerelLog.debug("getDeviceMessages_V3 nothing to put into messages array");
								}
							}
						}
					}
				} else if (jsonObj instanceof JSONObject){ // Server can return JSONObject  
					MelrerelLog.debug("getDeviceMessages_V3 message Obj");
					try {
						JSONObject messageJson = (JSONObject)jsonObj;
						// A single-object payload is parsed with fromJson rather than
						// fromLegacyJson. Any failure here is logged, and the already created map
						// is still returned.
						tmpMsg = Message2.fromJson(messageJson);
						if (tmpMsg != null){
							messages.put(tmpMsg.getId(), tmpMsg);
						}
					}
					catch (Exception e) {
						MelrerelLog.error("getDeviceMessages_V3 JSONObject EXCEPTION :" + e.getMessage());
					}
				}
				else{
					MelrerelLog.error("getDeviceMessages_V3 error: result is not valid messages");
				}
			}
			
			} catch (JSONException e) {
				MelrerelLog.error("getDeviceMessages_V3 error: General JSONException : " + e.getMessage());
				MelrerelLog.exception(e);
			}
		}
		
		return messages;
	}
	
	/**
	 * Returns a list of Attributes Keys from Melrerel Server
	 * This method is used for Fetching the SERVER SIDE STORED KEY/VALUE ATTRIBUTES
	 * 
	 * @param attributesList Keys of Attributes to be Fetched off server
	 * @return 
	 * 	List<String> of Values Stored on Server for the <ATTRIBUTE> Keys that were Supplied to Method,
	 * 	or null on failure.
	 */
	
	public Object getAttributes(final ArrayList<String> attributesList) {	
		// Rejects null or empty input before any request is built, returning null.
		if (attributesList == null || attributesList.size() == 0){
			MelrerelLog.info("Attributes_V3 API: problem with creating request - attribute cannot be null or empty");
			return null;
		}
		
		JSONObject requestParams;
		JSONObject actions;
		Object ret = null;
		
		try {
			actions = new JSONObject();
			requestParams = new JSONObject();
			requestParams.put("key", SdkStateManager.getAndroidId());
			
			// The requested keys go out as a JSON array under the "get" action.
			actions.put("get", new JSONArray(attributesList));
			requestParams.put("actions", actions);
			
			JSONObject httpResp = putJson(requestParams);
	
			if(httpResp != null){
				MelrerelLog.debug("Attributes_V3 API: response : " + httpResp.toString());
				if(isSuccess(httpResp)){
					//Resp = {"payload":{"get":"X,Y"}}
					String[] strArr = httpResp.getJSONObject("payload").getString("get").split(",");
					ArrayList<String> attrs = new ArrayList<String>();
					for(int i = 0; i < strArr.length; i++){
						attrs.add(strArr[i]);
					}
					MelrerelLog.debug("Attributes_V3 API: error: result is not null");
					// On success ret is an ArrayList<String>, which callers receive typed as
					// Object; otherwise it stays null.
					ret = attrs;
				}else{
					MelrerelLog.debug("Attributes_V3 API: error: result is null");
				}
			}
		} catch (JSONException e) {
			MelrerelLog.debug("Attributes_V3 API: problem with creating request");
			MelrerelLog.exception(e);
		}
		
		return ret;
	}
	
	/**
	 * Sets a List of Attributes To Server for SERVER SIDE STORING of KEY/VALUE ATTRIBUTES
	 * 
	 * @param keyValuesJson key-values to set.
	 * @return true if the server reported success.
	 */
	
	public boolean setAttributes(JSONObject keyValuesJson) {	
	
		JSONObject requestParams = null;
		JSONObject actions = null;
		
		boolean result = false;
		
		try {
		actions = new JSONObject();
		requestParams = new JSONObject();
		requestParams.put("key", SdkStateManager.getAndroidId());
		
		// All given pairs go into one "set" action, and the object is passed through as is, so its
		// keys become the server field names.
		actions.put("set", keyValuesJson);
		requestParams.put("actions", actions);
			
		MelrerelLog.debug("setAttributesJSON SET API: action : " + requestParams.toString());
		JSONObject httpResp = putJson(requestParams);
		
		if(httpResp != null){
			MelrerelLog.debug("setAttributesJSON SET API: response : " + httpResp.toString());
		}
		
		// Returns true only when the server's metadata reports no error; a JSON building error
		// also leaves false.
		if(isSuccess(httpResp)){
			MelrerelLog.debug("Attributes_V3 SET API: error: result is not null");
			result = true;
		}else{
			MelrerelLog.debug("Attributes_V3 SET API: error: result is null");
		}
		} catch (JSONException e) {
			MelrerelLog.debug("Attributes_V3 SET API: problem with creating request");
			MelrerelLog.exception(e);
		}
		
		return result;
	}
	
	/**
	 * Reports the application going to the background together with the time spent.
	 * 
	 * @param timeSpent time spent in application
	 * @return true if reported successfully.
	 */
	public boolean reportApplicationToBackground(long timeSpent) {
		JSONObject requestParams; 
		JSONObject actions;
		JSONObject activation;
		JSONObject raw;
		
		boolean result = false;
		try {			
			raw = new JSONObject();
			actions = new JSONObject();
			activation = new JSONObject();	
			
			// timeSpent is sent as a number here, whereas reportApplicationActive sends a string.
			activation.put("timeSpent", timeSpent);
			
			actions.put("activation", activation);
			
			requestParams = new JSONObject();
			requestParams.put("key", SdkStateManager.getAndroidId());
			requestParams.put("actions", actions);
			
			MelrerelLog.debug("reportApplicationToBG_V3 Params: " + requestParams.toString());
			raw = putJson(requestParams);
			MelrerelLog.debug("" + raw);
			
			result = isSuccess(raw);
		} catch (JSONException e) {
			MelrerelLog.debug("reportApplicationToBG_V3 API: problem with creating request");
			MelrerelLog.exception(e);
		}
		
		return result;
	}
	
	/**
	 * Reports the application becoming active, along with the registration
	 * values that changed since they were last stored.
	 * 
	 * @param timeSpent time spent in application
	 * @return true if reported successfully.
	 */
	public boolean reportApplicationActive(long timeSpent) {
		JSONObject requestParams; 
		JSONObject actions;
		JSONObject activation;
		JSONObject raw;
		JSONObject changedParams;

		boolean result = false;
		try {			
			raw = new JSONObject();
			actions = new JSONObject();
			activation = new JSONObject();	
			
			// A fixed value is reported instead of timeSpent
			activation.put("timeSpent", "1");
			
			actions.put("activation", activation);
			// getChangedParams returns null when the device is not registered or on error.
			// JSONObject.put with a null value leaves "set" out of the request rather than sending
			// null.
			changedParams = getChangedParams();
			actions.put("set", changedParams);
			
			requestParams = new JSONObject();
			requestParams.put("key", SdkStateManager.getAndroidId());
			requestParams.put("actions", actions);
			
			MelrerelLog.debug("reportApplicationActive_V3 Params: " + requestParams.toString());
			raw = putJson(requestParams);
			MelrerelLog.debug("" + raw);
			result = isSuccess(raw);
			// Stored values are updated only after a successful report, so a failed call resends
			// the same differences on the next activation.
			if (result && changedParams != null) {
				storeChangedParams(changedParams);
			}
			
		} catch (JSONException e) {
			MelrerelLog.debug("reportApplicationActive_V3 API: problem with creating request");
			MelrerelLog.exception(e);
		}
		return result;
	}
	
	/**
	 * Reports Inbox Message ID which Was Opened.
	 * @param readMessageID id of the opened message
	 * @return true if reported successfully.
	 */
	public boolean reportMessageOpen(long readMessageID) throws JSONException {
		// JSON errors propagate to the caller; a null or error response gives false.
		JSONObject requestParams; 
		JSONObject actions;
		JSONObject openMessage;
		JSONObject result;
			
		openMessage = new JSONObject();
		actions = new JSONObject();
		
		openMessage.put("id", readMessageID);
		actions.put("rich_open", openMessage);
		requestParams = new JSONObject();
		requestParams.put("actions", actions);
		requestParams.put("key", SdkStateManager.getAndroidId());
		MelrerelLog.debug("reportDeviceMessageActionOpen_V3 Params: " + requestParams.toString());
		result = putJson(requestParams);
				
		return isSuccess(result);
	}
	
	/**
	 * Reports the opening of a push notification and removes it from the notification queue.
	 * 
	 * @param id the id of opened push message.
	 * @return true when push open was reported successfully.
	 */
	public boolean reportPushOpen(long id) throws JSONException {
		JSONObject actions;
		JSONObject pushOpen;
		JSONObject requestParams;
		JSONObject result;
			
		pushOpen = new JSONObject();
		actions = new JSONObject();
		
		pushOpen.put("id", id);
		actions.put("push_open", pushOpen);
		requestParams = new JSONObject();
		requestParams.put("actions", actions);
		requestParams.put("key", SdkStateManager.getAndroidId());
		MelrerelLog.debug("reportDevicePushOpen_V3 Params: " + requestParams.toString());
		result = putJson(requestParams); 
		
		boolean results = isSuccess(result);
		// The notification is removed from the queue whether or not the report succeeded, with the
		// id narrowed to int for that call.
		NotificationQueue.getInstance().removeNotification(null, (int) id);
		
		return results;
	}
	
	/**
	 * Builds the "register" payload from device, locale, time zone and display data, plus any
	 * extras from SdkStateManager. registerDevice stores the same values after the server accepts
	 * them.
	 */
	private JSONObject buildRegistrationParams(String pushToken) {
		String resolution;
		int density;
		DisplayMetrics metrics;
		TimeZone timeZone;
		Locale locale;
		WindowManager windowManager;
		
		metrics = new DisplayMetrics();
		
		timeZone = TimeZone.getDefault();
		locale = Locale.getDefault();
		
		JSONObject params = new JSONObject();
		// Without an app context, the metrics come from the system resources instead of the
		// default display.
		if (SdkStateManager.getAppContext() != null) {
			windowManager = (WindowManager) SdkStateManager.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
		} else {
			metrics = Resources.getSystem().getDisplayMetrics();
		}
		// Resolution is width by height in pixels; for example, a 1080 by 1920 display gives
		// "1080x1920".
		resolution = metrics.widthPixels + "x" + metrics.heightPixels;
		density = metrics.densityDpi;
		
		try {
			// Default Melrerel Params
			params.put("appID", SdkStateManager.getStoredId());
			params.put("realUDID", SdkStateManager.getAndroidId());
			params.put("pushToken", pushToken);
			params.put("appVersion", SdkStateManager.getAppVersion());
			params.put("clientVersion", SdkStateManager.getSdkVersion());
			params.put("hardwareType", Build.MODEL);
			params.put("osName", Build.VERSION.RELEASE);
			params.put("osNumber", Build.VERSION.SDK_INT);
			params.put("locale", locale.toString());
			params.put("timeZone", timeZone.getID());
			
			params.put("resolution", resolution);
			params.put("density", density);
			params.put("platform", "Android");
			
			// Custom fields to be sent with the registration
			Map<String,Object> customFieldsForRegistration = SdkStateManager.getExtras();
			if(customFieldsForRegistration != null) {
				// Extras are copied into a new JSONObject under "customFields"; registerDevice
				// later stores each extra under its own key.
				JSONObject customFieldsForRegistrationJson = new JSONObject(customFieldsForRegistration);
				MelrerelLog.debug("customFieldsForRegistration : " +customFieldsForRegistrationJson.toString());
				params.put("customFields", customFieldsForRegistrationJson);
			}else {
				MelrerelLog.debug("customFieldsForRegistration : Empty");
			}
		MelrerelLog.debug("prepareRegisterDevice Params : " +params.toString());
		} catch (JSONException e) {
			MelrerelLog.debug("prepareRegisterDevice JSONException - problem with parameters");
			MelrerelLog.exception(e);
		}
		return params;
	}
	
	/**
	 * API for registering the device to Melrerel. 
	 * @param pushToken Token that Was Returned From GCM Service - Null for Non Google Play Services Devices
	 * @return TRUE On Success - FALSE on Failure
	 */
	public boolean registerDevice(String pushToken) {	

		JSONObject requestParams = null;
		JSONObject params = null;
		JSONObject actions = null;
		JSONObject result = null;
		
		boolean isSuc = false;
		Date timestamp;
		
		String resolution;
		int density;
		DisplayMetrics metrics = new DisplayMetrics();
		TimeZone timeZone;
		Locale locale;
		
		timeZone = TimeZone.getDefault();
		locale = Locale.getDefault();
				
		// The metrics are read again here, separately from buildRegistrationParams, because they
		// are stored under registration_values_* once the server accepts the registration.
		if (SdkStateManager.getAppContext() != null) {
			WindowManager windowManager = (WindowManager) SdkStateManager.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
		} else {
			// Without an app context, the system resources' metrics are used.
			// buildRegistrationParams uses the same fallback.
			metrics = Resources.getSystem().getDisplayMetrics();
		}
		
		try {
			params = new JSONObject();	
			params = buildRegistrationParams(pushToken);
			
			actions = new JSONObject();
			requestParams = new JSONObject();	
			requestParams.put("key", SdkStateManager.getAndroidId());
			// "time" is requested with an empty value alongside "register". The server's answer is
			// read from payload.time below to compute the clock offset.
			actions.put("time", "");
			actions.put("register", params);
			requestParams.put("actions", actions);
			
			MelrerelLog.debug("registerDevice_V3 Params: " + requestParams.toString());
			result = putJson(requestParams);
			
			isSuc = isSuccess(result);
			
			if(isSuc){
				if (result != null){
					MelrerelLog.debug("registerDevice_V3 response : " + result.toString());
				}
								
				// getChangedParams later compares these registration_values_* entries against
				// current values. They must keep the same formats it uses: locale.toString(), the
				// time zone ID and the version strings.
				SdkStateManager.setConfiguration("registration_values_key", SdkStateManager.getAndroidId());
				SdkStateManager.setConfiguration("pushToken", pushToken);
				SdkStateManager.setConfiguration("registration_values_apv", SdkStateManager.getAppVersion());
				SdkStateManager.setConfiguration("registration_values_apcv", SdkStateManager.getSdkVersion());
				SdkStateManager.setConfiguration("registration_values_ht", Build.MODEL);
				SdkStateManager.setConfiguration("registration_values_onm", Build.VERSION.RELEASE);
				SdkStateManager.setConfiguration("registration_values_onu", Integer.valueOf(Build.VERSION.SDK_INT));
				SdkStateManager.setConfiguration("registration_values_cl", locale.toString());
				SdkStateManager.setConfiguration("registration_values_tzn", timeZone.getID());
				
				if(SdkStateManager.getExtras() != null) {
					Iterator<String> it = SdkStateManager.getExtras().keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						SdkStateManager.setConfiguration(key, SdkStateManager.getExtras().get(key));
					}
				}
				
				if (metrics != null) {
					resolution = metrics.widthPixels + "x" + metrics.heightPixels;
					SdkStateManager.setConfiguration("registration_values_resolution", resolution);
					density = metrics.densityDpi;
					SdkStateManager.setConfiguration("registration_values_density", Integer.valueOf(density));
				}else {
					MelrerelLog.warning("Cannot get Display DPI and Metrics for this Device, Setting Medium Default with 800x480");
					SdkStateManager.setConfiguration("registration_values_resolution", "480x800");
					SdkStateManager.setConfiguration("registration_values_density", Integer.valueOf(160));
				}
				
				// Clears the stored latest message id after each successful registration.
				SdkStateManager.setConfiguration("latestMessageID", "");
				
				timestamp = new Date();
				SdkStateManager.setConfiguration("registration_values_timestamp", Long.valueOf(timestamp.getTime()));
				
				// Server registration time, used to store the server/device time difference
				String registrationTime = null;
				try {
					// A missing payload or time leaves registrationTime null, which skips the
					// offset step without failing the registration.
					registrationTime = result.getJSONObject("payload").getString("time");
				}catch (Exception e) {
					if ((e.getMessage() != null)) {
						MelrerelLog.error("Registration Time Error: Exception:" + e.getMessage());	
						registrationTime = null;
					}else{
						MelrerelLog.error("Registration Time Error: Exception:" + e.toString());
						registrationTime = null;
					}
				}
				
				// Check That Registration Time isn't Null and that it is in the right Format
				if(registrationTime != null) {
					// The time is parsed in the device's default time zone, since the pattern has
					// no zone field. The stored difference is server minus device in milliseconds;
					// for example, a server time 30 seconds ahead of the device stores 30000.
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					try {
						Date serverDate = dateFormat.parse(registrationTime);
						Date deviceDate = new Date();
						SdkStateManager.setConfiguration("SERVER_DEVICE_TIME_DIFF", Long.valueOf(serverDate.getTime() - deviceDate.getTime()));
					} catch (ParseException e) {
						MelrerelLog.debug("registerDevice_V3 is not a valid time");						
					}
				}
				
				SdkStateManager.setConfiguration("geoVersion", Integer.valueOf(0));

			}else {
				MelrerelLog.debug("Registration Failed - Payload - Missing");
				isSuc = false;
			}
		} catch (Exception e) {
			if ((e.getMessage() != null)) {
				MelrerelLog.error("Registration Failed - Exception Message :" + e.getMessage());
			}else{
				MelrerelLog.error("Registration Failed - Exception toString :" + e.toString());
			}
			
			MelrerelLog.exception(e);
			isSuc = false;
		}
		return isSuc;
	}
	
	/**
	 * Checks the error flag in the metadata of a server response.
	 * 
	 * @param requestResult : JsonObject Given from Server Response
	 * @return true on Success, otherwise false 
	 */
	public boolean isSuccess(JSONObject requestResult){
		// Success requires a response whose metadata.error is false. A null response gives false,
		// and a missing metadata object or error flag also gives false after logging.
		boolean ret = false;
		
		if(requestResult != null){
			try {
				ret = !requestResult.getJSONObject("metadata").getBoolean("error");
			} catch (Exception e){
				MelrerelLog.error("Melrerel SDK response Error is : " + e.toString());
				MelrerelLog.exception(e);
			}
		}
		return ret;
	}
	
	/**
	 * Computes the last session length from the stored start and stop times and reports it through
	 * reportApplicationToBackground only when it is positive.
	 */
	public boolean reportTimeInApp() 
	{
		JSONObject sqsParams;
		boolean result = false;
		final long oldMostUpdateTime = 0;
		long mostUpdateTime = 0;
		try 
		{
			sqsParams = new JSONObject();
			SdkStateManager.loadTimeInApp();
			SdkStateManager.startTimeInApp();
			
			// delta is start minus stop, so it is negative when the stop time is later. For
			// example, start 5000 and stop 65000 give a delta of -60000 and 60 seconds. A zero
			// timestamp or a positive delta gives 0, and nothing is sent.
			final long delta = SdkStateManager.timeInAppStart - SdkStateManager.timeInAppStop;
			MelrerelLog.debug("Calculated time in app from : mOldTimeInAppT1 = " + SdkStateManager.timeInAppStop + ", mOldTimeInAppT0 = " + SdkStateManager.timeInAppStart + ", timeInApp = " + delta);
			mostUpdateTime =(SdkStateManager.timeInAppStop == 0 || SdkStateManager.timeInAppStart == 0 || delta > 0) ? 0 : Math.abs(delta) / 1000;
			
			if(mostUpdateTime > oldMostUpdateTime)
			{
				// sqsParams is used only for the debug log; the value actually sent is the one
				// passed to reportApplicationToBackground.
				sqsParams.put("timeSpent", mostUpdateTime);
				
				MelrerelLog.debug("reportApplicationToBG_SQS Params: " + sqsParams.toString());
				result = reportApplicationToBackground(mostUpdateTime);
			}
		} catch (Exception e) {
			MelrerelLog.debug("reportApplicationActive_SQS API: problem with creating request");
			MelrerelLog.exception(e);
			// After an exception, the report is still attempted with whatever mostUpdateTime held,
			// which is 0 if the failure came before it was computed.
			result = reportApplicationToBackground(mostUpdateTime);
		}
		return result;
	}
	
	/**
	 * <p>
	 * The updateDeviceField() method is used on all device fields which needs to be updated.
	 * "money_spent" values are sent as float, "num_of_purchases" values as integer.
	 * </p>
	 * @param action "set" or "unset"
	 * @param fieldValue fieldValue
	 * @param fieldName fieldName
	 * @return true on Success otherwise false
	 */
	public boolean updateDeviceField (String action, String fieldValue, String fieldName) {
		JSONObject sqsParams = null;
		JSONObject actionSettings = null;
		boolean result = false;
		
		try {
			sqsParams = new JSONObject();
			actionSettings = new JSONObject();
			
			// The field name decides the type: "money_spent" is parsed as float and
			// "num_of_purchases" as integer. A non-numeric value throws, is caught below and gives
			// false.
			if(fieldName.equalsIgnoreCase("money_spent")) {
				final Float fieldValueFloat= Float.parseFloat(fieldValue);
				sqsParams.put(fieldName, fieldValueFloat);
			} else if(fieldName.equalsIgnoreCase("num_of_purchases")) {
				final Integer fieldValueInteger = Integer.parseInt(fieldValue);
				sqsParams.put(fieldName, fieldValueInteger);
			}else {
				sqsParams.put(fieldName, fieldValue);
			}
	
			// actionSettings records the action only for the log line. The request itself goes
			// through setAttributes, which always wraps the fields in a "set" action.
			actionSettings.put(action, sqsParams);
			
			MelrerelLog.debug("updateDeviceFields_SQS Params: " + actionSettings.toString());
			// For pushToken, "unset" replaces the value with an empty string, while "set" adds an
			// empty "pushToken_bk" field next to the token. These edits come after the log line,
			// so the log does not show them.
			if(action.equalsIgnoreCase("unset") && fieldName.equals("pushToken")) {
				sqsParams.put(fieldName, "");
			}else if(action.equalsIgnoreCase("set") && fieldName.equals("pushToken")){
				sqsParams.put("pushToken_bk", "");
			}
			result = setAttributes(sqsParams);
			
		} catch (Exception e) {
			MelrerelLog.error("updateDeviceFields API: problem with request");
			MelrerelLog.exception(e);
		}
		return result;
	}
	
	/**
	 * Enables or disables the given key on the server. For "push" keys a new
	 * push token is requested when enabling.
	 * 
	 * @param key the opt out key for tracking differentiation. 
	 * @param isOptOut true to enable the key, false to disable it.
	 * @return true when the change was set successfully.
	 */
	public boolean setOptOut(String key, boolean isOptOut) {
		boolean isSucceess = false;
		
		if (key != null && key.length() != 0) {
			// Keys starting with "push" are handled through the push token. Any other key is sent
			// as "1" or "0" and mirrored locally as key + "Enabled".
			if (key.startsWith("push")){
					if (!isOptOut)
					{
							// Disabling clears the token via "unset" and stores pushEnabled as
							// false regardless of the server result.
							isSucceess = updateDeviceField("unset", "1", key);
							SdkStateManager.setConfiguration("pushEnabled", Boolean.valueOf(false));
					} else {
							try {
								// A result of 0, ConnectionResult.SUCCESS, means Play services are
								// usable; otherwise nothing is sent and the method returns false.
								if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(SdkStateManager.getAppContext()) == 0) {
									MelrerelLog.debug("OptOut : GooglePlayServicesUtil Exists, Chances are we have GooglePlayServices Integrated");
									try {
										String sender = SdkStateManager.getSenderId();
										if (sender != null) {
											// The token is requested from InstanceID for the
											// stored sender id. pushEnabled becomes true once
											// updateDeviceField returns, even if the server update
											// failed.
											String token = InstanceID.getInstance(SdkStateManager.getContext()).getToken(sender, "GCM", null);
											String gcmaction = "set";
											isSucceess = updateDeviceField(gcmaction, token, key);
											SdkStateManager.setConfiguration("pushEnabled", Boolean.valueOf(true));	
										}
										else {
											MelrerelLog.error("No GCM sender ID");
										}
										} catch (Exception e) {
											MelrerelLog.error("OptOut : Could not set pushToken enabled, Exception = " + e.getMessage());
											MelrerelLog.exception(e);
										}
							   }
						} catch (Exception e) {
							MelrerelLog.exception(e);
						}
				  }
			} else {
					// For example, key "location" uses "locationEnabled", and isOptOut true sends
					// "1" and stores true.
					final String enabledKey = key + "Enabled";
					
					if (!isOptOut) {
						isSucceess = updateDeviceField("set", "0", key);
						SdkStateManager.setConfiguration(enabledKey, Boolean.valueOf(false));
					} else {
						isSucceess = updateDeviceField("set", "1", key);
						SdkStateManager.setConfiguration(enabledKey, Boolean.valueOf(true));
					}
			}
		}
		else {
			MelrerelLog.error("No Key for OptOut (Empty/Null), returning false");
		}
			
		return isSucceess;
	}

	
	/**
	 * Collects the registration values that differ from the stored ones.
	 * 
	 * @return the changed values, or null when not registered or on error
	 */
	
	private JSONObject getChangedParams() {	
		// Returns null when not registered, so reportApplicationActive leaves out "set". An empty
		// object means the device is registered but nothing changed.
		JSONObject changedParams = null;
		
		try {
			changedParams = new JSONObject();		
			TimeZone timeZone;
			Locale locale;
			String clientVersion;
			String appVersion;
			
			timeZone = TimeZone.getDefault();
			locale = Locale.getDefault();
			clientVersion = SdkStateManager.getSdkVersion();
			appVersion = SdkStateManager.getAppVersion();
			SharedPreferences preferences = SdkStateManager.getPreferences();
			if (Melrerel.checkRegistration()) {
				String cl = preferences.getString("registration_values_cl", "");
				String tzn = preferences.getString("registration_values_tzn", "");
				Integer tzs = Integer.valueOf(preferences.getInt("registration_values_tzs", 0)); // Not in Use Anymore
				String apcv = preferences.getString("registration_values_apcv", "");
				String apv = preferences.getString("registration_values_apv", "");
				
				// The stored values are updated by reportApplicationActive only after the server
				// reports success.
				if (!cl.equals(locale.toString())) {
					// For example, a stored "en_US" with a current locale of "fr_FR" adds
					// {"locale":"fr_FR"}; fields that match are left out.
					changedParams.put("locale", locale.toString());
				}
				if (!clientVersion.equals(apcv)) {
					changedParams.put("clientVersion", clientVersion);
				}
				if (!appVersion.equals(apv)) {
					changedParams.put("appVersion", appVersion);
				}
				if (!tzn.equals(timeZone.getID())) {
					changedParams.put("timeZone", timeZone.getID());
				}
				MelrerelLog.debug("changed params: " + changedParams);
			} else {
				return null;
			}
		} catch (Exception e) {
			changedParams = null;
			Log.e("MelrerelSDK", "Cannot create setParams, Error Message : " + e.getMessage());
		}	
		return changedParams;
	}

	/**
	 * Writes back only the keys present in changedParams, so other stored values remain; commit
	 * writes synchronously before returning.
	 */
	private void storeChangedParams(JSONObject changedParams) {
		SharedPreferences.Editor editor = SdkStateManager.getPreferences().edit();
		if (changedParams.has("locale")) {
			editor.putString("registration_values_cl", changedParams.optString("locale"));
		}
		if (changedParams.has("clientVersion")) {
			editor.putString("registration_values_apcv", changedParams.optString("clientVersion"));
		}
		if (changedParams.has("appVersion")) {
			editor.putString("registration_values_apv", changedParams.optString("appVersion"));
		}
		if (changedParams.has("timeZone")) {
			editor.putString("registration_values_tzn", changedParams.optString("timeZone"));
		}
		editor.commit();
	}

}
