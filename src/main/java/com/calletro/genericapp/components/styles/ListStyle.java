package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of list and recycler view components to layout names, for lookup by type name.
 */
public class ListStyle {

    public enum LayoutType {
        LIST_01,
        HORIZONTAL_LIST_01
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.LIST_01.name(), "component_list_01");
        layouts.put(LayoutType.HORIZONTAL_LIST_01.name(), "component_horizontal_list_default");
    }
}
