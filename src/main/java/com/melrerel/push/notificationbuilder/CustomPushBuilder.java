/*
 * Plain holder of the layout, view and icon resource ids, the priority and the sound that a fully
 * custom notification reads.
 */
package com.melrerel.push.notificationbuilder;

import android.net.Uri;

public class CustomPushBuilder{
	
	public int 			layoutId;
	public int 			subjectViewId;
	public int 			messageViewId;
	public int 			iconViewId;
	public int 			iconId;
	public int 			statusBarIconId;
	public int 			priority;
	public Uri 			soundUri;
	
}
