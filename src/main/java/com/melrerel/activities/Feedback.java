/*
 * Shows a web-based feedback page in a WebView, loading the SDK base URL with the registered app
 * ID and the device's Android ID added as query parameters. A custom WebViewClient routes
 * navigation: store links leave the app through an intent, a special close URL finishes the
 * activity, and other URLs stay in the view. The progress bar hides when a page finishes. A load
 * error for a non-store URL replaces the page with the error view.
 */
package com.melrerel.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.ResourceIds.Id;
import com.melrerel.ResourceIds.Layout;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;

@SuppressLint("SetJavaScriptEnabled")
public class Feedback extends MelrerelBaseActivity {
	ProgressBar progressBar;
	WebView webView;
	RelativeLayout errorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout feedbackLayout = (RelativeLayout) getLayoutInflater().inflate(Layout.melrerel_default_feedback_layout, null);
		webView = (WebView)feedbackLayout.findViewById(Id.melrerel_default_feedback_webview);
		progressBar = (ProgressBar)feedbackLayout.findViewById(Id.melrerel_default_feedback_progress_bar);
		errorView = (RelativeLayout)feedbackLayout.findViewById(Id.melrerel_default_feedback_error_message);

		// The content view is set only inside this branch, so if the layout has no WebView the
		// activity shows no layout at all.
		if (webView != null ){
			webView.getSettings().setJavaScriptEnabled(true);
			Long appID = SdkStateManager.getRegisteredId();
			String key = SdkStateManager.getAndroidId();
			String fullURL = SdkStateManager.getBaseUrl()+"?appID="+appID+"&key="+key;
			webView.loadUrl(fullURL);
			setContentView(feedbackLayout); 
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells the WebView the URL was handled here; only the fallback
					// branch returns false.
					boolean retVal = true;
					
					if (url.startsWith("market://")) {
						openMarket(url);
					}else{
						if (url.compareTo("melrerel://closeWindow")==0)
						{
							close(null);
						}else
						{
							view.loadUrl(url);
							retVal = false;
						}
					}
					return retVal;
				}
				private void openMarket(String url) {
					try {
						Intent marketIntent = new Intent(
								  Intent.ACTION_VIEW,Uri.parse(url));
								// Any failure to start the activity, such as no app handling
								// market links, is logged and swallowed so the feedback page stays
								// open.
								startActivity(marketIntent);
					} catch (Exception e) {
						MelrerelLog.debug(e);
					}
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (progressBar!=null) {
						progressBar.setVisibility(View.GONE);
					}
				}// PageFinished
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if (failingUrl.startsWith("market://")) {
						
					} else {
						MelrerelLog.info("Feedback error, error code:" + errorCode);
						super.onReceivedError(view, errorCode, description, failingUrl);
						showError();
					}
				}
			});// WebViewClient

		}
	}

	/**
	 * Assumes all three views were found in the layout; a missing progress bar or error view would
	 * throw here.
	 */
	private void showError() {
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed(){
		close(null);
	}
	public void close(View v){
		finish();
	}
}
