package com.calletro.genericapp.utils;

import android.text.TextUtils;

/**
 * Text helpers for the generic app's HTML share content.
 */
public class TextUtil {

    /**
     * Returns an HTML link that shows the title and points at the url, e.g.
     * {@code <a href="http://x">Title</a>}. Both are HTML-escaped.
     */
    public static String getHtmlSmartLink(String title, String url) {
        return "<a href=\"" + TextUtils.htmlEncode(url != null ? url : "") + "\">"
                + TextUtils.htmlEncode(title != null ? title : "") + "</a>";
    }
}
