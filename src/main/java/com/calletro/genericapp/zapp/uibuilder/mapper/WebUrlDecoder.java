package com.calletro.genericapp.zapp.uibuilder.mapper;

import android.net.Uri;

/**
 * Turns the source of a WEB_URL component into the URL the web view loads. The screen JSON sends
 * it URL-encoded, e.g. "https%3A%2F%2Fexample.com%2Fa%3Fb%3Dc".
 */
public class WebUrlDecoder {

    public WebUrlDecoder() {
    }

    /**
     * Trims the source and decodes it; a source that is not encoded comes back unchanged.
     */
    public String parseAndDecode(String source) {
        return Uri.decode(source.trim());
    }
}
