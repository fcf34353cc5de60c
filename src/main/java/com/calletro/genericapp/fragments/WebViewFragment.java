package com.calletro.genericapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calletro.genericapp.R;
import com.calletro.model.APCategory;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.javascript.APCustomViewWebChromeClient;
import com.calletro.util.javascript.JSInterface;

/**
 * Shows a web page, or a piece of HTML, in a WebView. Links of the page's own site open inside
 * the same view, others in the browser, so that only the given site reaches the app through the
 * web bridge (ClientInterface); the page's full-screen video shows over the fragment's container.
 */
public class WebViewFragment extends Fragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();

    private static final String URL_KEY = "web_view_url";
    private static final String HTML_KEY = "web_view_html";
    private static final String ZOOM_KEY = "web_view_zoom";

    private WebView webView;

    /**
     * Shows the link of a link category, zoomable as the link says.
     */
    public static WebViewFragment newInstance(APCategory category) {
        String url = category.getLink() != null ? category.getLink().getUrl() : category.getLink_url();
        boolean zoom = category.getLink() != null && category.getLink().isZoomEnabled();
        return newInstance(url, zoom, category);
    }

    public static WebViewFragment newInstance(String url, boolean zoomEnabled) {
        return newInstance(url, zoomEnabled, null);
    }

    /**
     * @param category the category the link belongs to (may be null); the page is shown the same
     *                 way with or without it.
     */
    public static WebViewFragment newInstance(String url, boolean zoomEnabled, APCategory category) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        bundle.putBoolean(ZOOM_KEY, zoomEnabled);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the given HTML text.
     */
    public static WebViewFragment newHTMLInstance(String html) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(HTML_KEY, html);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_view_fragment_layout, container, false);
        webView = (WebView) rootView.findViewById(R.id.web_view);
        final String site = getArguments() != null && getArguments().getString(URL_KEY) != null
                ? Uri.parse(getArguments().getString(URL_KEY)).getHost() : null;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (site != null && site.equals(Uri.parse(url).getHost())) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        webView.setWebChromeClient(new APCustomViewWebChromeClient(getActivity(), container));
        webView.addJavascriptInterface(JSInterface.getInstance(getActivity(), webView, null), JSInterface.INTERFACE_NAME);

        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        boolean zoom = arguments.getBoolean(ZOOM_KEY, false);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);

        String html = arguments.getString(HTML_KEY);
        String url = arguments.getString(URL_KEY);
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else if (StringUtil.isNotEmpty(url)) {
            webView.loadUrl(url);
        } else {
            APLogger.warn(TAG, "Nothing to show: no url and no html");
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
