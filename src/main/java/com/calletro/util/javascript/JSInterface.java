/*
 * Bridges web content and native code. The page calls handleCommand with a command name and a JSON
 * options string, and the command goes to BridgeCommands along with a NativeToExternalBridge built
 * for that call. That bridge answers in one of two ways: it runs a named JavaScript callback in
 * the web view on the UI thread, or it sends a Message through the handler. The handler opens or
 * dismisses web views itself and leaves other codes to the Handler.Callback given to getInstance.
 * getInstance sets the web view, density, handler and the -1 size markers; the single-Context
 * constructor alone leaves them unset.
 */
package com.calletro.util.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calletro.activities.OrientedWebView;
import com.calletro.app.CustomApplication;
import com.calletro.bridge.BridgeCommands;
import com.calletro.bridge.NativeToExternalBridge;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.facebook.permissions.APFBPermissions;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * JSInterface || communication between web content and native APP
 */
public class JSInterface {

	static final String TAG = JSInterface.class.getSimpleName();
	public static final String INTERFACE_NAME = "ClientInterface";
	private static final String CALLBACK_PREFIX = "javascript:jQuery.calletro.core.run_callback";
	private static final String pushPrefix = "push.";
	/**
	 * Package-private so JSInterface_MembersInjector can assign it; each constructor fills it
	 * through getAnalyticsStorageComponent().inject(this) before returning.
	 */
	AnalyticsStorage analyticsStorage;
	/*
	 * Bridge Interface
	 */
	protected Context context;
	protected WebView webView;
	protected Handler handler;
	protected float density;
	/**
	 * A value of -1 means not measured yet, as set by getInstance. calculateViewSize replaces only
	 * negative values, so a size already measured or set by a caller is kept.
	 */
	public int screenWidth;
	public int screenHeight;
	OSUtil.ScreenSizes physicalSize = null;


	/*
	 * Constructors + Init Instance
	 */
	public JSInterface(JSInterface jsInterface) {
		this.context 		= jsInterface.context;
		this.webView 		= jsInterface.webView;
		this.handler 		= jsInterface.handler;

		this.density 		= jsInterface.density;
		this.screenWidth 	= jsInterface.screenWidth;
		this.screenHeight 	= jsInterface.screenHeight;

		((CustomApplication) context.getApplicationContext()).getAnalyticsStorageComponent().inject(this);
	}

	public JSInterface(Context context) {
		this.context = context;
		((CustomApplication) context.getApplicationContext()).getAnalyticsStorageComponent().inject(this);
	}

	public static JSInterface getInstance(Context context, WebView webview, Handler.Callback handlerCallback){
		JSInterface jsInterface		= new JSInterface(context);
		jsInterface.context 		= context ;
		jsInterface.webView 		= webview ;
		jsInterface.density			= OSUtil.getScreenDensity(jsInterface.context);
		jsInterface.screenWidth 	= -1;
		jsInterface.screenHeight 	= -1;
        Log.d("JsInterface", "jsInterface");
		jsInterface.handler = getDefaultHandler(context, handlerCallback, webview);
		return jsInterface;
	}

	/*
	 * Bridge Functions
	 */
	@JavascriptInterface
	public void handleCommand(String command, String options) {
		Log.d(TAG, "cmd:" + command + "\noptions: " + options);
		try {
			// Malformed JSON, a failing command or any other exception lands in the catch below,
			// which only logs, so the page gets no error callback.
			JSONObject optionsObj = new JSONObject(options);
			final String callbackName = getCallbackName(optionsObj);
			NativeToExternalBridge bridge = getNativeToExternalBridge(callbackName);
			BridgeCommands.getInstance().handleCommand(command, bridge, optionsObj, context);
		} catch (Exception e) {
			APLogger.error(TAG, "Something went wrong. Command:"
					+ command
					+ "\n options: "
					+ options
					+ "\n error message: "
					+ e.getMessage());
		}
	}

	private NativeToExternalBridge getNativeToExternalBridge(final String callbackName) {
		return new NativeToExternalBridge() {
			@Override
			public void invokeExternalCallback(String text) {
				// Without a callback_name in the options the result is dropped; a callback runs
				// only for a name that StringUtil.isNotEmpty accepts.
				if(StringUtil.isNotEmpty(callbackName)){
					callJavaScriptCallback(callbackName, text);
				}
			}

			@Override
			public void invokeExternalErrorHandler(Throwable throwable) {
                //TODO: implement
			}

			@Override
			public void invokeInternalHandler(int what, Object obj) {
				postMessage(what, obj);
			}
		};
	}

	private String getCallbackName(JSONObject options) {
        String callbackName = null;
        try {
            // getString throws when the key is missing, so the name then stays null.
            callbackName = options.getString("callback_name");
        } catch (JSONException ignored) {}
        return callbackName;
    }

    public void handleFBTokenRequest(String command, final String callbackName, boolean reauthorize, APFBPermissions apFbPermissions) {
        BridgeCommands.getInstance().handleFBTokenRequest(command, getNativeToExternalBridge(callbackName), reauthorize, apFbPermissions, context);
    }


	/*
	 * Specific Callback Functions
	 */


	private void postMessage(final int what, final Object obj) {
		// dispatchMessage handles the message at once on the calling thread instead of queueing it
		// on the handler's looper.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.dispatchMessage(msg);
	}


	/*
	 * JS CALLBACK FUNCTION
	 */

	/**
	 * Method calls a Callback JavaScript function
	 * 
	 * @param callbackName
	 *            is a String name of the JavaScript callback function
	 * @param result
	 *            to be used in the callback function called
	 */
	@JavascriptInterface
	public void callJavaScriptCallback(final String callbackName, final String result)
	{
		Log.d(TAG, "callJavaScriptCallback: " + callbackName);

		// JSONObject.quote makes the name a quoted, escaped string. Example: cb1 becomes "cb1",
		// and the loaded URL is javascript:jQuery.calletro.core.run_callback("cb1",{...}).
		final String callbackLiteral = toJsStringLiteral(callbackName);

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(result == null)
				{
					webView.loadUrl(CALLBACK_PREFIX + "(" + callbackLiteral + ")");
				}
				else
				{
					Log.d(TAG, "callJavaScriptCallback: " + result);
					// result is inserted verbatim as the second argument, so it must already be a
					// valid JavaScript expression such as JSON text; a null result calls with the
					// name alone.
					webView.loadUrl(CALLBACK_PREFIX + "(" + callbackLiteral + "," + result + ")");
					System.out.println(CALLBACK_PREFIX +"(" + callbackLiteral + "," + result + ")");
				}
			}
		});

	}

	private static String toJsStringLiteral(String value) {
		// String.valueOf turns a null name into the text null, and % becomes %25 so that decoding
		// the javascript: URL yields a literal percent sign.
		return JSONObject.quote(String.valueOf(value)).replace("%", "%25");
	}

	/*
	 * Screen Params
	 */
	public String getScreenParams() {
		// Example result: &density=2.0&screenWidth=1080&screenHeight=1920&physicalSize= followed
		// by the text of the ScreenSizes value. The leading & lets it be appended to an existing
		// query string.
		calculateViewSize();
		String params = "&density=" + density + "&screenWidth=" + screenWidth
				+ "&" + "screenHeight=" + screenHeight + "&physicalSize=" + physicalSize;
		return params;
	}

	private static Handler getDefaultHandler(final Context context, Handler.Callback handlerCallback, final WebView webView){

		// Handler runs the given callback first and reaches this handleMessage only when that
		// callback is null or returns false; the default branch then does nothing more, because
		// Handler.handleMessage is empty.
		return new Handler(handlerCallback){
			@Override
			public void handleMessage(Message inputMessage) {
				switch (inputMessage.what) {
					case LAUNCH_WEBVIEW: {
						JSIntefaceOpenWebViewObject jsIntefaceOpenWebViewObject = (JSIntefaceOpenWebViewObject) inputMessage.obj;

                        // A null obj passes the cast but fails instanceof, so no activity is
                        // started.
                        if (jsIntefaceOpenWebViewObject instanceof JSIntefaceOpenWebViewObject) {
                            Intent intent = new Intent(context, OrientedWebView.class);
                            intent.putExtra("url", jsIntefaceOpenWebViewObject.url);
                            intent.putExtra("orientation", jsIntefaceOpenWebViewObject.isPortrait);
                            context.startActivity(intent);
                        }
                        break;
					}
					case DISMISS_WEBVIEW: {
						closeView();
						break;
					}
					default: {
						super.handleMessage(inputMessage);
					}
				}
			}

			protected void closeView() {
				// Inside an Activity the whole screen closes; for any other context only the web
				// view is hidden.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}else {
					webView.setVisibility(View.GONE);
				}
			}
		};
	}

	private void calculateViewSize() {
		if (context instanceof Activity) {
			// Activity contexts use the activity's display height, other contexts the full screen
			// height; physicalSize is refreshed on every call.
			screenHeight = screenHeight < 0 ? OSUtil.getActivityDisplayHeight(((Activity) context)) : screenHeight;
		} else {
			screenHeight = screenHeight < 0 ? OSUtil.getScreenHeight(context): screenHeight;
		}
		screenWidth = screenWidth < 0 ? OSUtil.getScreenWidth(context) : screenWidth;
		physicalSize = OSUtil.getScreenSize(context);

	}

	public static class JSIntefaceMessage {
		public String objectId;
		public String subject;
		public String body;
		public String name;
		public int duration;
		public int left;
		public int top;
		public boolean animate;
		public String originalTweet;
		public boolean isAdded;
		public boolean forced;
		public String link;
		public String picture;
		public String caption;
		public String description;
		public String callback;
	}

	/**
	 * Expected as obj for LAUNCH_WEBVIEW; url and isPortrait become the url and orientation extras
	 * of the OrientedWebView intent.
	 */
	public static class JSIntefaceOpenWebViewObject {
		public String url;
		public boolean isPortrait;
	}

	/*
	 * Constants
	 */
	public static final int SET_EPG_FRAME = 1;
	/**
	 * Message what codes sent through invokeInternalHandler. Every code reaches the
	 * Handler.Callback first, and this class acts itself only on LAUNCH_WEBVIEW and
	 * DISMISS_WEBVIEW.
	 */
	public static final int TELL_A_FRIEND = 0;
	public static final int GET_FB_TOKEN = 5;
	public static final int IS_FB_TOKEN_VALID = 6;
	public static final int TWEET = 7;
	public static final int TOGGLE_FB_POSTS = 8;
	public static final int TOGGLE_FB_CHAT = 9;
	public static final int SCREEN_ON = 10;
	public static final int SCREEN_OFF = 11;
	public static final int LAUNCH_WEBVIEW = 12;
	public static final int CLOSE_REACT_PARENT_ACTIVITY = 14;
	public static final int DISMISS_WEBVIEW = 13;
	public static final int OPEN_FACEBOOK = 2;
	public static final int TOGGLE_FAVORITES = 3;
	public static final int CLICK_THROUGH = 4;
}
