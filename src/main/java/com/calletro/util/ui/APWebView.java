package com.calletro.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view of the web components. Pages, and the links followed from them, load inside the view
 * with JavaScript on.
 */
public class APWebView extends WebView {

    public APWebView(Context context) {
        super(context);
    }

    public APWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the url, with pinch zoom when zoomEnabled is true.
     */
    public void loadUrl(Context context, String url, boolean zoomEnabled) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(zoomEnabled);
        getSettings().setBuiltInZoomControls(zoomEnabled);
        getSettings().setDisplayZoomControls(false);
        setWebViewClient(new WebViewClient());
        loadUrl(url);
    }
}
