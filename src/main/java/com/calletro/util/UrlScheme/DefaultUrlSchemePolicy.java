package com.calletro.util.UrlScheme;

import android.content.Context;

import com.calletro.activities.OrientedWebView;
import com.calletro.util.OSUtil;
import com.calletro.util.UrlSchemeUtil;

/**
 * The url scheme policy an app starts with: it knows no special schemes, opens no category or
 * player screens of its own, and opens web links in the browser or in an OrientedWebView. An app
 * extends it to handle its own schemes and screens.
 */
public class DefaultUrlSchemePolicy {

    /**
     * True when the url is one of the policy's special schemes; the default policy has none.
     */
    public boolean isSpecialUrlScheme(String urlString) {
        return false;
    }

    /**
     * Handles a special scheme and tells whether it did; the default policy handles none.
     */
    public boolean handleSpecialScheme(Context context, String urlString) {
        return false;
    }

    /**
     * Opens the category the scheme names and tells whether it did; the default policy has no
     * category screen.
     */
    public boolean launchCategory(Context context, UrlSchemeUtil.UrlScheme urlSchemeObject) {
        return false;
    }

    /**
     * Plays the channel or VOD item the scheme names and tells whether it did; the default policy
     * has no player.
     */
    public boolean launchPlayer(Context context, UrlSchemeUtil.UrlScheme urlSchemeObject, boolean isFullScreen) {
        return false;
    }

    /**
     * Opens the url in the browser, or inside the app when openInBrowser is false.
     */
    public void launchWebViewActivity(Context context, String urlToOpen, boolean openInBrowser, boolean showNavigation, String largeTitle) {
        if (openInBrowser) {
            OSUtil.launchBrowswer(context, urlToOpen);
        } else {
            OrientedWebView.launchOrientedWebView(context, urlToOpen,
                    new OrientedWebView.OrientedWebViewOptions(OrientedWebView.Orientation.AUTO, false, -1, largeTitle));
        }
    }
}
