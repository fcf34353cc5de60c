package com.melrerel;

/**
 * 
 * The observer interface to implement by the app for registration callbacks
 *
 */
public interface RegistrationObserver {
	
	/**
	 * callback to the parent app after Melrerel is ready for work
	 */
	public void onRegistrationCompleted();
	
	/**
	 * callback to the parent app of an Melrerel registration failure
	 */
	public void onRegistrationFailure();
	
	/**
	 * callback to the parent app of a Geo registration failure
	 */
	public void onGeoRegistrationFailure();
	
	/**
	 * callback to the parent app when a messages update has completed
	 */
	public void onMessagesUpdateCompleted();


}
