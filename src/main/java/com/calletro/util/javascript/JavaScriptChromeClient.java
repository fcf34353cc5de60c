/*
 * Base WebChromeClient for the app's web views. It logs page console output, hands console
 * messages that are URL schemes to native handling, and hides a progress bar in the web view's
 * parent once loading passes 25 percent. The isHidden flag makes that hide happen at most once per
 * client, so later progress events leave the bar alone.
 */
package com.calletro.util.javascript;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calletro.util.OSUtil;
import com.calletro.util.UrlSchemeUtil;

public class JavaScriptChromeClient extends WebChromeClient {

	static final String TAG = JavaScriptChromeClient.class.getSimpleName();
	private final Context context;
	private boolean isHidden = false;

	public JavaScriptChromeClient(Context context) {
		super();
		this.context = context;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(TAG, "Console Message: " + consoleMessage.message());

		// A URL scheme written to the console is handled natively; when it
		// was handled, the hosting activity is closed
		if (UrlSchemeUtil.isUrlScheme(consoleMessage.message())) {
			if (UrlSchemeUtil.handleInternalUrlScheme(context,
					consoleMessage.message())) {
				((Activity) context).finish();
				return true;
			}
		}
		// Returning true in every case marks each console message as handled here.
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		ViewParent viewParent = view.getParent();
		if (shouldHideProgressBar(viewParent, newProgress)) {
			hideProgressBar(viewParent);
			isHidden = true;
		}
	}

	private void hideProgressBar(ViewParent viewParent) {
		View progressBar = ((ViewGroup) viewParent)
				.findViewById(OSUtil.getResourceId("progressbar"));
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	boolean shouldHideProgressBar(ViewParent viewParent, int newProgress) {
		// Example: progress 20 gives false, while 30 with a ViewGroup parent gives true once;
		// instanceof already rejects a null parent.
		return (!isHidden && viewParent != null && viewParent instanceof ViewGroup && newProgress > 25) ? true
				: false;
	}
}
