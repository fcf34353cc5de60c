package com.calletro.genericapp.zapp.uibuilder.mapper;

/**
 * Names the screen size that family XML Screen entries are keyed by ("smartphone" or "tablet").
 */
public class ScreenSizeHelper {

    public static final String SMARTPHONE = "smartphone";
    public static final String TABLET = "tablet";

    private final boolean isTablet;

    public ScreenSizeHelper(boolean isTablet) {
        this.isTablet = isTablet;
    }

    /**
     * The type attribute of the family Screen entry for this device.
     */
    public String getName() {
        return isTablet ? TABLET : SMARTPHONE;
    }

    public boolean isTablet() {
        return isTablet;
    }
}
