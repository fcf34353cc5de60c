package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of grid components to layout names, for lookup by type name.
 */
public class GridStyle {

    public enum LayoutType {
        GRID_01
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.GRID_01.name(), "component_grid_01");
    }
}
