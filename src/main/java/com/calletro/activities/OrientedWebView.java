package com.calletro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calletro.model.APCategory;
import com.calletro.model.APLink;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;

import java.io.Serializable;

/**
 * Full-screen web page in a chosen orientation. Links in the app's own url scheme are handed to
 * the app instead of the page.
 */
public class OrientedWebView extends Activity {

    private static final String URL_KEY = "url";
    private static final String ORIENTATION_KEY = "orientation";
    private static final String ZOOM_KEY = "zoom_enabled";
    private static final String TITLE_KEY = "title";

    /**
     * Orientation of the page; AUTO follows the device.
     */
    public enum Orientation {
        PORTRAIT,
        LANDSCAPE,
        AUTO;

        /**
         * The orientation with the given name, in any case; AUTO for null or an unknown name.
         */
        public static Orientation getTypeByName(String name) {
            if (name != null) {
                for (Orientation orientation : values()) {
                    if (orientation.name().equalsIgnoreCase(name)) {
                        return orientation;
                    }
                }
            }
            return AUTO;
        }
    }

    /**
     * How the page opens: orientation, zoom, the request code to start it with (negative for
     * none) and the title.
     */
    public static class OrientedWebViewOptions implements Serializable {
        private final Orientation orientation;
        private final boolean zoomEnabled;
        private final int requestCode;
        private final String title;

        public OrientedWebViewOptions(Orientation orientation, boolean zoomEnabled, int requestCode, String title) {
            this.orientation = orientation;
            this.zoomEnabled = zoomEnabled;
            this.requestCode = requestCode;
            this.title = title;
        }

        public boolean isZoomEnabled() {
            return zoomEnabled;
        }
    }

    /**
     * Opens the url with the given options.
     */
    public static void launchOrientedWebView(Context context, String url, OrientedWebViewOptions options) {
        Intent intent = new Intent(context, OrientedWebView.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(ORIENTATION_KEY, options.orientation);
        intent.putExtra(ZOOM_KEY, options.zoomEnabled);
        intent.putExtra(TITLE_KEY, options.title);
        if (context instanceof Activity && options.requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, options.requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Opens the link of a category, in the link's orientation and zoom, under the category name.
     */
    public static void launchOrientedWebView(Context context, APCategory category) {
        APLink link = category.getLink();
        OrientedWebViewOptions options = new OrientedWebViewOptions(
                Orientation.getTypeByName(link != null ? link.getOrientation() : null),
                link != null && link.isZoomEnabled(), -1, category.getName());
        launchOrientedWebView(context, link != null ? link.getUrl() : null, options);
    }

    /**
     * True when the url is in the app's own url scheme.
     */
    public static boolean isKnownScheme(String url) {
        return url != null && UrlSchemeUtil.isUrlScheme(url);
    }

    /**
     * Hands a url of the app's own scheme to the app.
     */
    public static void handleSpecialUrl(Activity activity, String url) {
        UrlSchemeUtil.handleUrlSchemeData(activity, UrlSchemeUtil.parseData(Uri.parse(url)), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        setRequestedOrientation(toActivityOrientation(intent.getSerializableExtra(ORIENTATION_KEY)));

        String title = intent.getStringExtra(TITLE_KEY);
        if (!StringUtil.isEmpty(title)) {
            setTitle(title);
        }

        boolean zoomEnabled = intent.getBooleanExtra(ZOOM_KEY, false);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isKnownScheme(url)) {
                    handleSpecialUrl(OrientedWebView.this, url);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);

        String url = intent.getStringExtra(URL_KEY);
        if (!StringUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * The orientation extra is an Orientation, or a Boolean telling portrait (true) or landscape.
     */
    private static int toActivityOrientation(Object orientationExtra) {
        Orientation orientation = Orientation.AUTO;
        if (orientationExtra instanceof Orientation) {
            orientation = (Orientation) orientationExtra;
        } else if (orientationExtra instanceof Boolean) {
            orientation = ((Boolean) orientationExtra) ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
        }
        switch (orientation) {
            case PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
