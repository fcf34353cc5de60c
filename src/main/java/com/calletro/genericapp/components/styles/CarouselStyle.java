package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of carousel components to layout names, for lookup by type name.
 */
public class CarouselStyle {

    public enum LayoutType {
        CAROUSEL_01,
        CAROUSEL_02
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.CAROUSEL_01.name(), "component_carousel_01");
        layouts.put(LayoutType.CAROUSEL_02.name(), "component_carousel_02");
    }
}
