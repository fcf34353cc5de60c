package com.calletro.genericapp.components.model;

/**
 * Describes the header shown above a component: its layout, title and what a tap opens.
 */
public class ComponentHeaderMetaData {

    private String title;
    private String actionTitle;
    private String componentLayout;
    private String backgroundColor;
    private String targetScreen;
    private int sidePadding;
    private float aspectRatio;
    private boolean showTitle = true;
    private boolean showActionImage;
    private boolean clickable;
    private boolean genericScreen;

    public String getTitle() {
        return title;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public String getComponentLayout() {
        return componentLayout;
    }

    public void setComponentLayout(String componentLayout) {
        this.componentLayout = componentLayout;
    }

    /**
     * The name of a colour resource.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTargetScreen() {
        return targetScreen;
    }

    public void setTargetScreen(String targetScreen) {
        this.targetScreen = targetScreen;
    }

    public int getSidePadding() {
        return sidePadding;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean shouldShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean shouldShowActionImage() {
        return showActionImage;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * True when a tap opens the component's own screen id instead of the header's target screen.
     */
    public boolean isGenericScreen() {
        return genericScreen;
    }
}
