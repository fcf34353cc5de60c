package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of selector components to layout names, for lookup by type name.
 */
public class SelectorlStyle {

    public enum LayoutType {
        SELECTOR_01
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.SELECTOR_01.name(), "component_selector_01");
    }
}
