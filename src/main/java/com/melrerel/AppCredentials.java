/*
 * Holds process-wide credentials and settings in static fields: a sender ID, a timeout, a lock
 * flag that starts set, and an app SDK key.
 */
package com.melrerel;

import com.melrerel.utils.MelrerelLog;

/**
 * 
 * Helper class
 *
 */
public class AppCredentials {

	public static String defaultKey = null;

	private static boolean locked = true;

	protected static long timeout = 1000l;

	private static String appSdkKey;

	private static String senderId;

	public static long getTimeout() {
		return timeout;
	}

	public static String getAppSdkKey() {
		return appSdkKey;
	}

	/**
	 * A null key is logged and ignored, so any earlier key stays in place. Any other key is stored
	 * with surrounding whitespace trimmed.
	 */
	public static void setAppSdkKey(String key) {
		if (key != null){
			appSdkKey = key.trim();
		} else {
			MelrerelLog.info("Invalid SetAppSDKKey");
		}
	}

	public static String getSenderId() {
		return senderId;
	}

	public static void setSenderId(String senderId) {
		AppCredentials.senderId = senderId;
	}

	/**
	 * @return true when not locked
	 */
	public static boolean isUnlocked() {
		return !locked;
	}
	
	

}
