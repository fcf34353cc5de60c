package com.calletro.stars.commons.model;

import java.util.HashMap;

/**
 * The look of a timeline's feed: named colors (for example "main_color" to "#FF0000").
 */
public class APFeedCustomization {

    private HashMap<String, String> colors;

    public HashMap<String, String> getColors() {
        return colors;
    }

    /**
     * True when the customization holds no color.
     */
    public boolean isEmpty() {
        return colors == null || colors.isEmpty();
    }
}
