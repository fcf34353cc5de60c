package com.calletro.util.push;

import com.calletro.util.APLogger;
import com.melrerel.RegistrationObserver;

/**
 * Passed as the observer to the task started in PushUtil.launchMelrerel. Every callback only logs.
 */
public class APMelrerelObserver implements RegistrationObserver {
	private static String TAG = "MelrerelObserver";
	
	@Override
	public void onRegistrationCompleted() {
		APLogger.debug(TAG, "onRegistrationCompleted");
	}
	
	@Override
	public void onRegistrationFailure() {
		APLogger.error(TAG, "onRegistrationFailure");
	}

	@Override
	public void onGeoRegistrationFailure() {
		APLogger.error(TAG, "onGeoRegistrationFailure");
	}

	@Override
	public void onMessagesUpdateCompleted() {
		APLogger.debug(TAG, "onMessagesUpdateCompleted");
	}
}
