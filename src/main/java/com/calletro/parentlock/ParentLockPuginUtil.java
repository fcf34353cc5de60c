/*
 * Creates a parent-lock controller from a class name through reflection. Its first public
 * constructor is called with no arguments. The result is null when the name is empty or when any
 * step throws, for example when the class is missing or has no public constructor; such failures
 * are logged.
 */
package com.calletro.parentlock;

import android.util.Log;

import com.calletro.util.StringUtil;

import java.lang.reflect.Constructor;

public class ParentLockPuginUtil {
	private static final String TAG = ParentLockPuginUtil.class.getSimpleName();

	public static APParentLockControllerI getGenericParentLockConroller() {
		// Uses a fixed plugin class name; callers must handle a null result when that class is
		// absent.
		return getParentLockController("com.calletro.parentlockplugin.APParentLockControllerImp");
	}

	public static APParentLockControllerI getParentLockController(String className) {
		APParentLockControllerI versionsController = null;
		try {
			if (!StringUtil.isEmpty(className)) {
				Class<?> parentLockClazz = Class.forName(className);
				Constructor<?>[] parentLockConstructor = parentLockClazz.getConstructors();
				versionsController = (APParentLockControllerI) parentLockConstructor[0]
						.newInstance();
			}
		} catch (Throwable e) {
			Log.e(TAG, "getPlayerClass: ", e);
		}
		return versionsController;
	}
}
