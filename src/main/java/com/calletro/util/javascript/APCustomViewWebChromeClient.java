/*
 * Shows a page's full-screen custom view inside a container supplied by the caller, and removes it
 * again. It builds on the console and progress handling of JavaScriptChromeClient. The show and
 * hide overrides share the customView and customViewCallback fields, so only one custom view is
 * held at a time.
 */
package com.calletro.util.javascript;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class APCustomViewWebChromeClient extends
		JavaScriptChromeClient {

	 private final ViewGroup fullscreenViewContainer;
	 private View customView;
	 private CustomViewCallback customViewCallback;

	public APCustomViewWebChromeClient(Context context, ViewGroup fullscreenViewContainer) {
		super(context);
		this.fullscreenViewContainer = fullscreenViewContainer;
	}
	
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
	    // The requested orientation is ignored, and both show overloads take the same path.
	    onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		fullscreenViewContainer.addView(customView);
		customViewCallback = callback;
	}

	@Override
	public void onHideCustomView() {
		if (customView != null) {
			fullscreenViewContainer.removeView(customView);
			// The view is detached from the container before the page is told it is hidden.
			customViewCallback.onCustomViewHidden();
			// Hide the custom view.
			customView = null;
		}		
	}
		
}
