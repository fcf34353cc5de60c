/*
 * Gives scripts a console object whose log, warn and error functions send every argument to
 * APLogger. getConsole creates the object, binds it as the global "console" and attaches the three
 * functions. Each function passes its level name to printMessages, which looks up the APLogger
 * method of that name by reflection and calls it once per argument with this class's tag.
 */
package com.calletro.jspipes;

import com.calletro.util.APLogger;

import java.lang.reflect.Method;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

public class ConsoleBridge {

    static String TAG = "JS CONSOLE:: ";

	public static JSObject getConsole(JSContext jsContext) {
		JSObject console = new JSObject(jsContext);
		jsContext.property("console", console);
		console.property("log", getLog(jsContext));
		console.property("warn", getWarn(jsContext));
		console.property("error", getError(jsContext));
		return console;
	}

	/**
	 * level must name a public APLogger method taking (String, String); "debug", "warn" and
	 * "error" are the ones used here. If the lookup fails, the error is logged and no message is
	 * printed. Each JSValue becomes text through String.valueOf, so a null entry prints "null".
	 */
	private static void printMessages(JSValue[] messages, String level) {
		Method logMethod = null;
		try {
			logMethod = APLogger.class.getMethod(level, String.class, String.class);
		} catch (Exception e) {
			APLogger.error(TAG, "", e);
		}

		if (messages != null) {
			for (JSValue message : messages) {
				if (logMethod != null) {
					try {
						// The receiver is null, so this relies on the looked-up method being
						// static.
						logMethod.invoke(null, TAG, String.valueOf(message));
					} catch (Exception e) {
						APLogger.error(TAG, "", e);
					}
				}
			}
		}
	}

	public static JSFunction getLog(JSContext jsContext) {
		JSFunction function  = new JSFunction(jsContext, "log") {
			public void log(JSValue...messages) {
				printMessages(messages, "debug");
			}
		};

		return function;
	}

	public static JSFunction getWarn(JSContext jsContext) {
		JSFunction function  = new JSFunction(jsContext, "warn") {
			public void warn(JSValue...messages) {
				printMessages(messages, "warn");
			}
		};

		return function;
	}

	public static JSFunction getError(JSContext jsContext) {
		JSFunction function  = new JSFunction(jsContext, "error") {
			public void error(JSValue...messages) {
				printMessages(messages, "error");
			}
		};

		return function;
	}
}
