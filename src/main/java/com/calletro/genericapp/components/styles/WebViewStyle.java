package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of web view components to layout names, for lookup by type name.
 */
public class WebViewStyle {

    public enum LayoutType {
        WEB_VIEW_01
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.WEB_VIEW_01.name(), "component_webview_01");
    }
}
