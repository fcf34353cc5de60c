/*
 * Loads the SDK's more-apps page for the registered id in a WebView, with a progress bar until the
 * page finishes and an error panel if loading fails. Back, or close from the layout, finishes the
 * activity.
 */
package com.melrerel.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.ResourceIds;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;

@SuppressLint("SetJavaScriptEnabled")
public class MoreApps extends MelrerelBaseActivity {

	ProgressBar progressBar;
	WebView webView;
	RelativeLayout errorMessageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout mainLayout = (RelativeLayout) getLayoutInflater().inflate(ResourceIds.Layout.melrerel_default_moreapps_layout, null);
		webView = (WebView) mainLayout.findViewById(ResourceIds.Id.melrerel_default_moreapps_webview);
		progressBar = (ProgressBar) mainLayout.findViewById(ResourceIds.Id.melrerel_default_moreapps_progress_bar);
		errorMessageLayout = (RelativeLayout) mainLayout.findViewById(ResourceIds.Id.melrerel_default_moreapps_error_message);

		// setContentView runs only when the WebView is found, so without it the activity shows no
		// layout.
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			// The registered id is appended directly to the more-apps URL, with no separator added
			// here.
			webView.loadUrl(SdkStateManager.getMoreAppsUrl() + SdkStateManager.getRegisteredId());
			webView.getSettings().setAppCacheEnabled(false);
			setContentView(mainLayout);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Hidden on every finished load, error pages included.
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					MelrerelLog.debug("MoreApps error, error code:" + errorCode);
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Replaces the page with the error panel after the default handling has run.
					showErrorMessage();
				}
			});
		}
	}

	private void showErrorMessage() {
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorMessageLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly, with no step back through the page history.
		close(null);
	}

	public void close(View v) {
		finish();
	}
}
