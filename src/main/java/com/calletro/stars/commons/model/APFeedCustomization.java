package com.calletro.stars.commons.model;

import java.util.HashMap;

/**
 * The look of a timeline's feed: named colors (for example "main_color" to "#FF0000") and icons.
 */
public class APFeedCustomization {

    private HashMap<String, String> colors;
    private HashMap<String, String> icons;

    public HashMap<String, String> getColors() {
        return colors;
    }

    /**
     * Icon name (for example "like", "liked", "retweet", "share", "comment") to image URL; null
     * when the customization has none.
     */
    public HashMap<String, String> getIcons() {
        return icons;
    }

    /**
     * True when the customization holds no color.
     */
    public boolean isEmpty() {
        return colors == null || colors.isEmpty();
    }
}
