package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of double column components to layout names, for lookup by type name.
 */
public class DoubleColumnStyle {

    public enum LayoutType {
        DOUBLE_COLUMN_01
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.DOUBLE_COLUMN_01.name(), "component_double_column_01");
    }
}
