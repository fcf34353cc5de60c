/*
 * Sets up a WebView to run JavaScript and routes numbered messages from its page to a Listener.
 * After createInstance stores the activity, view and listener, setupWebOverlay makes the view
 * transparent and enables JavaScript. It also shows the view and sends analytics when a page
 * finishes loading, and exposes a JSInterface as ClientInterface backed by
 * PlayerJSHandlerCallback. PlayerJSHandlerCallback maps message codes to Listener methods. A
 * private widget setup path first hides the view, intercepts known URL schemes, and uses
 * WidgetJSHandlerCallback, which handles only code 13.
 */
package com.calletro.player.defaultplayer.gmf.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calletro.activities.OrientedWebView;
import com.calletro.analytics.AnalyticsUtils;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.javascript.JavaScriptChromeClient;

public class WebViewHandler {

	protected Activity mActivity;
	protected WebView mWebView;
	protected JSInterface mJSInterface;

	protected Listener mListener;


	/**
	 * Constructs a WebViewHandler object responsible for handling all the Javascript call backs from the appropriate web views.
	 * @param activity - the activity creating the handler.
	 * @param webView - the web view that the handler is going to handle JS call backs from.
	 * @param listener - the listener to all the relevant events to the created handler.
	 * @return the newly created handler.
	 */
	public static WebViewHandler createInstance(Activity activity, WebView webView, Listener listener) {
		return new WebViewHandler(activity, webView, listener);
	}

	/**
	 * mJSInterface stays null until one of the setup methods runs, so no page messages reach the
	 * listener before setup.
	 */
	private WebViewHandler(Activity activity, WebView webView, Listener listener) {
		mActivity = activity;
		mWebView = webView;

		mListener = listener;
	}

	/**
	 * Sets the web view responsible to deal with the widget web view layer
	 */
	private void setupWidgetWebView() {
		// The view is hidden first. onPageFinished makes it visible again, so the page is not seen
		// until it has loaded.
		removeWidgetWebView();
		// ARGB 0x00000000 has zero alpha, so it is fully transparent, the same as
		// Color.TRANSPARENT.
		mWebView.setBackgroundColor(0x00000000);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isHandled = false;
				// Returning true tells the WebView the URL was handled elsewhere, so the view does
				// not load it. Unknown schemes return false and load normally in the view.
				if (OrientedWebView.isKnownScheme(url)) {
					OrientedWebView.handleSpecialUrl(mActivity, url);
					isHandled = true;
				}

				return isHandled;
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				view.setBackgroundColor(0x00000000);
                view.setVisibility(View.VISIBLE);
            }
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);

		Handler.Callback widgetJSHandlerCallback = new WidgetJSHandlerCallback();
		// Each setup call replaces mJSInterface. The object is exposed to page scripts under the
		// name ClientInterface.
		mJSInterface = JSInterface.getInstance(mActivity, mWebView, widgetJSHandlerCallback);
		mWebView.addJavascriptInterface(mJSInterface, "ClientInterface");
		mWebView.setWebChromeClient(new JavaScriptChromeClient(mActivity));
	}


	/**
	 * Sets the web view responsible to deal with the custom web layer (Video player screen's layer)
	 */
	public void setupWebOverlay(){

		// A transparent background lets whatever is drawn behind the web view show through around
		// the page content.
		mWebView.setBackgroundColor(Color.TRANSPARENT);


		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mWebView.setBackgroundColor(Color.TRANSPARENT);
                view.setVisibility(View.VISIBLE);
				// Analytics is sent with the URL each time a page finishes loading, after the view
				// has been made visible.
				AnalyticsUtils.sendOpenWebViewAnalytics(url);

			}

		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);

		// Messages from this interface go through PlayerJSHandlerCallback, so only the codes it
		// lists reach the listener.
		Handler.Callback webViewJSHandlerCallback = new PlayerJSHandlerCallback();
		mJSInterface = JSInterface.getInstance(mActivity, mWebView, webViewJSHandlerCallback);
		mWebView.addJavascriptInterface(mJSInterface, "ClientInterface");
		mWebView.setWebChromeClient(new JavaScriptChromeClient(mActivity));
	}

	private void removeWidgetWebView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
	}


	private boolean isWidgetWebViewVisible() {
		// Gives false when there is no view, or when it is INVISIBLE or GONE.
		return mWebView != null && mWebView.getVisibility() == View.VISIBLE;
	}


	private class WidgetJSHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			boolean isHandled = false;

			Object msgObj = msg.obj;

			// Only code 13 is reported as handled, and nothing else happens for it. Every other
			// code returns false.
			switch (msg.what) {
			case 13:
				isHandled = true;
				break;
			}

			return isHandled;
		}

	}

	private class PlayerJSHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			boolean isHandled = false;

			Object msgObj = msg.obj;

			// Codes 2, 3, 4, 5, 7, 8 and 12 each call one Listener method and return true. Any
			// other code, such as 6 or 13, returns false. A null listener throws on the first
			// matched code.
			switch (msg.what) {
			case 2:
				mListener.onOpenFaceBook();
				isHandled = true;
				break;
            case 3:
				mListener.onToggleFavorites();
				isHandled = true;
				break;

            case 4:
				mListener.onClickThrough();
				isHandled = true;
				break;
            case 5:
				mListener.onGetFaceBookToken();
				isHandled = true;
				break;
            case 7:
				mListener.onTweet();
				isHandled = true;
				break;

            case 8:
				mListener.onToggleFaceBookPost();
				isHandled = true;
				break;

            case 12:
				mListener.onLaunchWebView();
				isHandled = true;
				break;

			}

			return isHandled;
		}

	}


	/**
	 * A class rather than an interface: every event method is an empty default, so subclasses
	 * override only the events they need. onToggleFaceBookChat and onDismissWebView are not called
	 * from PlayerJSHandlerCallback.
	 */
	public static class Listener{

		/**
		 * Subclasses read this through getMessageObject. Because setMessageObject is private, only
		 * code inside WebViewHandler can set it.
		 */
		private Object mJsMessage;

		private void setMessageObject(Object messageObject){
			mJsMessage = messageObject;
		}

		protected Object getMessageObject(){
			return mJsMessage;
		}

		public void onOpenFaceBook(){}
		public void onToggleFavorites(){}
		public void onClickThrough(){}
		public void onGetFaceBookToken(){}
		public void onTweet(){}
		public void onToggleFaceBookPost(){}
		public void onToggleFaceBookChat(){}
		public void onLaunchWebView(){}
		public void onDismissWebView(){}

	}

}
