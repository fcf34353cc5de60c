package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of sticky tab selector components to layout names, for lookup by type name.
 */
public class TabSelectorStyle {

    public enum LayoutType {
        TAB_SELECTOR_STICKY_HORIZONTAL,
        TAB_SELECTOR_STICKY_DYNAMIC_HORIZONTAL
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.TAB_SELECTOR_STICKY_HORIZONTAL.name(), "component_tab_selector_sticky_horizontal");
        layouts.put(LayoutType.TAB_SELECTOR_STICKY_DYNAMIC_HORIZONTAL.name(), "component_tab_selector_sticky_dynamic_horizontal");
    }
}
