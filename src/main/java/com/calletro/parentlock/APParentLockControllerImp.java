/*
 * Starts a parent-lock verification flow supplied by a plugin and handles its activity result.
 * openParentLockIfNeeded finds the plugin, stores the trigger extra and calls the plugin class's
 * static launcher through reflection. handleActivityResult later reads that stored extra, so both
 * calls must go to the same instance, in that order.
 */
package com.calletro.parentlock;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calletro.activities.base.behaviours.APBaseActivityBehaviour;
import com.calletro.msgbroker.APBrokerNotificationTypes;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;
import java.util.Map;

public class APParentLockControllerImp implements APParentLockControllerI {

	/**
	 * Set by openParentLockIfNeeded and added as the "Trigger" extra to a successful result.
	 */
	private String triggerExtra;

	@Override
	public void openParentLockIfNeeded(Activity activity, Fragment fragment,
			String triggerExtra) {
		try {
			Plugin plugin = PluginManager.getInstance().getPlugin(
					Plugin.Type.ROOT_ACTIVITY_MANAGER,
					"ParentLock-Android");
			if (plugin == null) {
				APLogger.warn("APParentLockControllerImp",
						"There is no validation flow plugin configured");
			} else {
				String className = plugin.className;
				this.triggerExtra = triggerExtra;
				if (!StringUtil.isEmpty(className)) {
					// The plugin class must declare launchVerificationFlowActivity(Activity,
					// Fragment, Map, int). It is invoked with a null receiver, so it must be
					// static, and it is passed the plugin's configuration map and the parent-lock
					// request code.
					Class<?> playerClazz = Class.forName(className);
					Method m = playerClazz.getMethod(
							"launchVerificationFlowActivity",
							Activity.class, Fragment.class, Map.class, int.class);
					m.invoke(null, activity, fragment, plugin.configuration,
							APBaseActivityBehaviour.PARENT_LOCK_REQUEST_CODE);
				}
			}

		} catch (Throwable e) {
			// Any failure, such as a missing class or method, is only printed, and no flow starts.
			ThrowableExtension.printStackTrace(e);
		}

	}

	@Override
	public boolean handleActivityResult(Activity activity, int resultCode,
			Intent data, final int requestCode) {
		boolean handleActivityResult = false;
		// Returns true only for PARENT_LOCK_REQUEST_CODE, so the caller can route other request
		// codes elsewhere.
		switch (requestCode) {
		case APBaseActivityBehaviour.PARENT_LOCK_REQUEST_CODE:
			handleActivityResult = true;
			// Any result other than RESULT_OK, cancel included, fires AP_BROKER_STOREFRONT_CLOSED,
			// sets it as the result code and finishes the activity.
			if (resultCode != Activity.RESULT_OK) {
				APMessageBroker.getInstance().fireNotificationsByType(
						APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED,
						null);
				activity.setResult(
						APBrokerNotificationTypes.AP_BROKER_STOREFRONT_CLOSED,
						null);
				finishActivity(activity);
			} else {
				// On success, a stored trigger is passed along as a "Trigger" extra, with a new
				// Intent created when the result came without data.
				if (triggerExtra != null) {
					if (data == null) {
						data = new Intent();
					}
					data.putExtra("Trigger", triggerExtra);
				}
				// The result, with the extra added if there was one, is then handed to the shared
				// base behaviour.
				APBaseActivityBehaviour.onActivityResult(activity, requestCode, resultCode, data);
			}
			break;
		}
		return handleActivityResult;
	}

	private void finishActivity(Activity activity) {
		// The isFinishing check keeps an activity that is already closing from being finished
		// again.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

}
