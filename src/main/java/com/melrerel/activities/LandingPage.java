/*
 * Shows the page named by the "url" extra in a full-screen WebView with JavaScript on and file
 * access off. Links load inside the same view, and back finishes the activity.
 */
package com.melrerel.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.melrerel.ResourceIds;
import com.melrerel.utils.MelrerelLog;

public class LandingPage extends Activity {

    Bundle extras;
    private WebView webView;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Read once; onResume takes "url" from these each time, so the page reloads whenever the
        // activity comes back to the foreground, and the launching intent has to carry extras.
        extras = getIntent().getExtras();

        RelativeLayout mainLayout = (RelativeLayout) getLayoutInflater().inflate(ResourceIds.Layout.melrerel_default_landing_page, null);

        setContentView(mainLayout);

        webView = (WebView) mainLayout.findViewById(ResourceIds.Id.melrerel_default_landing_page_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView rather than handing it to another
                // app.
                webView.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A missing "url" key gives null, which is passed straight to loadUrl.
        String urlToOpen = extras.getString("url");

        webView.loadUrl(urlToOpen);

    }

    @Override
    public void onBackPressed() {
        try {
            close(null);
        } catch (Exception e) {
            MelrerelLog.logException(e);
        }
    }

    public void close(View v) {
        finish();
    }
}
