package com.calletro.genericapp.components.styles;

import java.util.HashMap;

/**
 * Maps the layout types of image view components to layout names, for lookup by type name.
 */
public class ImageViewStyle {

    public enum LayoutType {
        IMAGE_VIEW_01
    }

    /**
     * Keyed by LayoutType.name(); an unknown name gives null.
     */
    public static HashMap<String, String> layouts;

    static {
        layouts = new HashMap<String, String>();
        layouts.put(LayoutType.IMAGE_VIEW_01.name(), "component_image_view_01");
    }
}
