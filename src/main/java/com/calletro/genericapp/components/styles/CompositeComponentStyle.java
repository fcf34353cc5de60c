package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of composite and dynamic component lists to layout names, for lookup by type name.
 */
public class CompositeComponentStyle {

    public enum LayoutType {
        COMPOSITE_LIST_01,
        DYNAMIC_LIST_01
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.COMPOSITE_LIST_01.name(), "component_composite_list_default");
        layouts.put(LayoutType.DYNAMIC_LIST_01.name(), "component_dynamic_list_01");
    }
}
