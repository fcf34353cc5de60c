/*
 * Shows the link passed in the launching intent inside a JavaScript-enabled web view, held in a
 * layout inflated from the inbox message layout. onCreate reads the intent extras, finds the web
 * view, progress bar and close icon, and attaches a WebViewClient. onResume then sizes the web
 * view and its layout to the display width and a height of 100 pixels and loads the link. If the
 * link is empty, onResume finishes the activity instead; that is the case when the intent has no
 * extras. close finishes the activity for the clicked view.
 */
package com.melrerel.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.ResourceIds;
import com.melrerel.utils.MelrerelLog;

/**
 * Shows the 'Splash Screen' notification in a web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SplashScreen extends MelrerelBaseActivity
{
	WebView			webView			= null;
	ProgressBar		progressBar		= null;
	RelativeLayout layout;
	ImageView		closeIcon		= null;

	/**
	 * These defaults stay in place when the intent carries no extras, so link remains empty and
	 * onResume finishes the activity.
	 */
	long			messageId		= -1;
	String			link			= "";
	String			postDate		= "";
	int				timeout			= -1;
	int				location		= -1;
	int				closeFlag		= 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MelrerelLog.debug("SplashScreen onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout is inflated without a parent, and nothing below runs when inflation gives
		// null.
		layout = (RelativeLayout) getLayoutInflater().inflate(ResourceIds.Layout.melrerel_default_inbox_message, null);
		if (layout != null)
		{
			Bundle args = getIntent().getExtras();
			if (args != null)
			{
				// Bundle getters return 0 for absent numeric keys, so an intent without "close"
				// gives closeFlag 0 and hides the icon.
				messageId = args.getLong("id");
				link = args.getString("link");
				postDate = args.getString("postDate");
				timeout = args.getInt("timeout");
				location = args.getInt("location");
				closeFlag = args.getInt("close");
			}

			webView = (WebView) layout.findViewById(ResourceIds.Id.melrerel_default_inbox_message_webview);
			WebSettings settings = webView.getSettings();
			// Overview mode together with a wide viewport zooms the page out so it fits the view's
			// width.
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			
			progressBar = (ProgressBar) layout.findViewById(ResourceIds.Id.melrerel_default_inbox_message_progress_bar);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			closeIcon = (ImageView) layout.findViewById(ResourceIds.Id.melrerel_default_inbox_message_close_icon);
			if (closeIcon != null)
			{
				// Only the value 1 shows the icon; INVISIBLE hides it but keeps its space in the
				// layout.
				if (closeFlag == 1)
					closeIcon.setVisibility(View.VISIBLE);
				else
					closeIcon.setVisibility(View.INVISIBLE);
			}

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					// The page is revealed only once it has finished loading.
					webView.setVisibility(View.VISIBLE);
					MelrerelLog.debug("SplashScreen onPageFinished");
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					MelrerelLog.debug("SplashScreen onReceivedError");
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
				}
			});
			// The content view is set only after every listener is attached, so no load can start
			// before the client is in place.
			setContentView(layout);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		String startupLink = link;
		// An empty link, for example when there were no extras, closes the splash instead of
		// loading anything.
		if (!startupLink.equalsIgnoreCase(""))
		{
			Display display = getWindowManager().getDefaultDisplay();
			// The web view gets the full display width and a fixed height of 100 pixels.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(display.getWidth(), 100);
			webView.setLayoutParams(params);
			webView.postInvalidate();

			// FrameLayout parameters are used because the activity's content frame holds the
			// inflated layout.
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(display.getWidth(), 100);
			layout.setLayoutParams(fParams);
			layout.postInvalidate();

			// The URL is loaded only after both views are resized.
			webView.loadUrl(startupLink);	
		}
		else
			finish();
	}

	/**
	 * This method provides close button feature
	 * 
	 * @param view
	 *            view object (the one that has been clicked)
	 */
	public void close(View view)
	{
		finish();
	}
}
