package com.calletro.genericapp.configuration.urlscheme;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A url scheme of the generic app, e.g. {@code myapp://presentlayout?screenname=home&dsid=12}:
 * the host names the action and the query parameters are its data.
 */
public class SpecialUrlScheme {

    /**
     * Actions named by the url host. Matching ignores case.
     */
    public enum SpecialAction {
        present,
        presentLayout,
        audioPlayer,
        audioPlaylist,
        plugin,
        playAll,
        youtube;

        /**
         * Returns the action whose name equals the given one ignoring case, or null.
         */
        public static SpecialAction fromName(String name) {
            if (name != null) {
                for (SpecialAction action : values()) {
                    if (action.name().equalsIgnoreCase(name)) {
                        return action;
                    }
                }
            }
            return null;
        }
    }

    public SpecialAction action;
    public Map<String, String> data;
    public Uri originalUri;

    /**
     * Parses the uri. Returns null for a null uri or a host that names no SpecialAction; the
     * query parameters (decoded, first value of each name) become the data.
     */
    public static SpecialUrlScheme parseData(Uri uri) {
        if (uri == null) {
            return null;
        }
        SpecialAction action = SpecialAction.fromName(uri.getHost());
        if (action == null) {
            return null;
        }
        SpecialUrlScheme scheme = new SpecialUrlScheme();
        scheme.action = action;
        scheme.originalUri = uri;
        scheme.data = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                scheme.data.put(name, uri.getQueryParameter(name));
            }
        }
        return scheme;
    }
}
