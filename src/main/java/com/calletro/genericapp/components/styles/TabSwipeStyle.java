package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of tab swipe components to layout names, for lookup by type name.
 */
public class TabSwipeStyle {

    public enum LayoutType {
        TAB_SWIPE_01
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.TAB_SWIPE_01.name(), "component_tab_swipe_01");
    }
}
