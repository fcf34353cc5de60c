package com.calletro.util.push;

import android.content.Context;
import android.content.Intent;

import com.calletro.identityservice.AISUtil;

public class DefaultPushEventsHandler implements PushEventsHandlerI {

	/**
	 * By default, it registers the device token on the push server if not registered yet.
	 * You can change the behavior by an extended handler.
	 */
	@Override
	public void onRegistered(Context context, String deviceToken) {
		if (!PushUtil.isRegisterOnServer()) {
			AISUtil.registerOnPushServer(deviceToken);
		}
	}

	/**
	 * Unregistration and incoming messages are ignored by default. Subclasses override these to
	 * act on them.
	 */
	@Override
	public void onUnregistered(Context context, String deviceToken) {

	}

	@Override
	public void onMessage(Context context, Intent intent) {

	}
}
