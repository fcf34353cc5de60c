/*
 * Gives scripts in a JSContext a global getToken function: getApplicationInteraction installs the
 * function that getLoginToken builds, and each JS call asks LoginManager for the current login
 * plugin's token.
 */
package com.calletro.jspipes;

import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.util.APLogger;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;

public class ApplicationInteractionBridge {

	static String TAG = ApplicationInteractionBridge.class.getSimpleName();

	/**
	 * Sets JS interactions with the application.
	 */
	public static void getApplicationInteraction(JSContext jsContext) {
		jsContext.property("getToken", getLoginToken(jsContext));
	}

	/**
	 * Get logged in user token.
	 * @return JSFunction that connects to JS
     */
	public static JSFunction getLoginToken(JSContext jsContext) {
		// JSFunction runs the Java method named "getToken" in this anonymous subclass when JS
		// calls it, so the name string and the method name must match.
		JSFunction function  = new JSFunction(jsContext, "getToken") {
			public String getToken() {
				// Stays null when no login plugin is registered; the log line records only whether
				// a token exists, not the token itself.
				String token = null;
				LoginContract loginContract = LoginManager.getLoginPlugin();
				if (loginContract != null) {
					token = loginContract.getToken();
				}

				APLogger.debug(TAG, "login token request, token present = " + (token != null));
				return token;
			}
		};

		return function;
	}
}
