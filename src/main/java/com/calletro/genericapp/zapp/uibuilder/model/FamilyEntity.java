/*
 * Maps a family's layout XML onto Java objects through Simple XML annotations. The root element
 * carries name, version and bottom-padding attributes, a Components list and a Screens element.
 * Components hold Cells, Cells hold DisplayRules and DisplayRules hold Views, and Components and
 * Cells may also hold their own Screens. Every list is a Dictionary, so lookups go by the name
 * each Entry returns from getName, and an unknown name yields null. Attributes marked
 * required=false keep their Java default when absent: null for String and Boolean, false for
 * boolean, 0 for numbers, or the field's initializer.
 */
package com.calletro.genericapp.zapp.uibuilder.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Dictionary;
import org.simpleframework.xml.util.Entry;

@Root
public class FamilyEntity {
    /**
     * These root attributes are required, so a family XML without name, version or
     * showBottomPadding fails to deserialize.
     */
    @Attribute
    private String name;

    @Attribute
    private Float version;

    /**
     * Keyed by each Component's name attribute; ComponentMetadataRepository looks components up
     * here by a component type name.
     */
    @ElementList(name="Components")
    private Dictionary<Component> componentList;

    @Attribute
    private boolean showBottomPadding;

    public Float getVersion() {
        return version;
    }

    @Element(name="Screens")
    private Screens screens;

    public String getName() {
        return name;
    }
    /**
     * Resolves by the Screen's type attribute and returns null when no Screen of that type is
     * listed.
     */
    public Screen getScreen(String screenName) {

        return screens.getScreen(screenName);
    }
    public Dictionary<Component> getComponentList() {
        return componentList;
    }

    public boolean showBottomPadding() {
        return showBottomPadding;
    }

    /**
     * One component definition, keyed by its name; its optional Cells are looked up by cell layout
     * name.
     */
    public static class Component implements Entry {

        @Attribute
        protected String name;

        @Element(name="Screens", required = false)
        protected Screens screens;

        @ElementList(inline = true, entry = "Cell", required = false)
        protected Dictionary<Cell> cellList;

        @Attribute(required = false)
        protected String cellPlaceholder;

        /**
         * Boolean rather than boolean, so an absent attribute reads as null and callers can tell
         * "not set" from false; setClipToPadding follows the same pattern.
         */
        @Attribute(required = false)
        protected Boolean isVertical;

        @Attribute(required = false)
        protected String imageJsonKey;

        @Attribute(required = false)
        protected boolean ignoreParentData;

        @Attribute(required = false)
        protected boolean showBottomPadding;

        @Attribute(required = false)
        protected Boolean setClipToPadding;

        /**
         * Stays 0 when the attribute is absent; it is read through getColumnsFromComponent, which
         * is separate from Screen's own columns value.
         */
        @Attribute(required = false)
        protected int columns;

        public String getImageJsonKey() {
            return imageJsonKey;
        }

        public boolean isIgnoreParentData() {
            return ignoreParentData;
        }


        public Boolean isVertical() {
            return isVertical;
        }

        public Boolean isSetClipToPadding() {
            return setClipToPadding;
        }

        public boolean showBottomPadding() {
            return showBottomPadding;
        }

        public int getColumnsFromComponent() {
            return columns;
        }

        public Screens getScreens() {
            return screens;
        }

        @Override
        public String getName() {
            return name;
        }


        /**
         * Looks up by the Cell's name attribute, returning null for an unknown name.
         */
        public Cell getCell(String name) {

            return cellList.get(name);
        }

        public String getCellPlaceholder() {
            return cellPlaceholder;
        }

    }

    /**
     * One cell layout inside a component, carrying its display rules, layout references and
     * per-screen settings.
     */
    public static class Cell implements Entry {


        @Attribute(required = false)
        private String name;

        @ElementList(name = "DisplayRules", required = false)
        private Dictionary<DisplayRule> displayRuleList;

        @Attribute(required = false)
        private String layout;

        @Attribute(required = false)
        private String layoutComponent;

        @Attribute(required = false)
        private String layoutId;

        /**
         * The initializer makes this default to true when the attribute is absent, unlike the
         * other booleans here, which default to false.
         */
        @Attribute(required = false)
        private boolean isWebScrollable = true;

        @Element(name = "Screens", required = false)
        private Screens screens;

        @Attribute(required = false)
        protected boolean clickable;

        public boolean isClickable() {
            return clickable;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getLayoutId() {
            return layoutId;
        }

        /**
         * Per-screen lookup by Screen type, the same way FamilyEntity.getScreen works.
         */
        public Screen getScreen(String screenName) {
            return screens.getScreen(screenName);
        }

        public Dictionary<DisplayRule> getDisplayRuleList() {
            return displayRuleList;
        }

        public String getLayout() {
            return layout;
        }

        public String getLayoutComponent() {
            return layoutComponent;
        }

        public boolean isWebScrollable() {
            return isWebScrollable;
        }
    }

    /**
     * A named set of Views for one item type, keyed by its type attribute. copyOf names another
     * rule to use in its place, and isGeneric marks a rule whose views are completed from the rule
     * keyed GENERIC; ComponentMetadataRepository resolves both.
     */
    public static class DisplayRule implements Entry {

        @Attribute
        private String type;

        @ElementList(inline = true, entry = "View", required = false)
        private Dictionary<View> viewList;

        @Attribute(required = false)
        private boolean  isGeneric;

        @Attribute(required = false)
        private String  copyOf;

        public String getType() {
            return type;
        }

        public Dictionary<View> getViewList() {
            return viewList;
        }

        /**
         * Lets the repository replace the views after merging in the generic rule's views.
         */
        public void setViewList(Dictionary<View> viewList) {
            this.viewList = viewList;
        }

        @Override
        public String getName() {
            return type;
        }

        public String getCopyOf() {
            return copyOf;
        }

        public boolean isGeneric() {
            return isGeneric;
        }
    }

    /**
     * One view setting inside a display rule, keyed by its name; value, drawable and visibility
     * stay null when their attributes are absent.
     */
    public static class View implements Entry {

        @Attribute
        private String name;

        @Attribute(required = false)
        private String value;

        @Attribute(required = false)
        private String drawable;

        @Attribute(required = false)
        private String visibility;

        @Attribute(required = false)
        private boolean  isNull;

        @Attribute(required=false)
        private boolean isTransparent;

        @Override
        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getDrawable() {
            return drawable;
        }

        public String getVisibility() {
            return visibility;
        }

        public boolean isNull() {
            return isNull;
        }

        public boolean isTransparent() { return isTransparent; }
    }

    /**
     * Plain wrapper for the inline Screen elements; it is not an Entry itself, so it is never
     * looked up by name.
     */
    public static class Screens {

        @ElementList(inline = true, entry = "Screen")
        private Dictionary<Screen> screenList;

        public Dictionary<Screen> getScreenList() {
            return screenList;
        }

        public Screen getScreen(String screenName) {
            return getScreenList().get(screenName);
        }
    }

    /**
     * Per-screen layout metrics keyed by the type attribute. Each optional number reads 0 when
     * absent, so callers cannot tell an explicit 0 from a missing value.
     */
    public static class Screen implements Entry{

        @Attribute
        private String type;

        @Attribute(required=false)
        private float aspectCellRatio;

        @Attribute(required=false)
        private int divider;

        @Attribute(required=false)
        private int innerSpacing;

        @Attribute(required=false)
        private int padding;

        @Attribute(required=false)
        private int paddingBottom;

        @Attribute(required=false)
        private int paddingSide;

        @Attribute(required=false)
        private int paddingTopBottom;


        @Attribute(required = false)
        protected int cellHeight;

        @Attribute(required = false)
        protected int cellWidth;

        @Attribute(required = false)
        protected int columns;

        @Attribute(required = false)
        private float aspectRatio;

        @Attribute(required = false)
        protected String imageJsonKey;

        public String getImageJsonKey() {
            return imageJsonKey;
        }

        public int getColumnsFromCell() {
            return columns;
        }

        public int getCellHeight() {
            return cellHeight;
        }

        public int getCellWidth() {
            return cellWidth;
        }

        public String getType() {
            return type;
        }

        public int getPadding() {
            return padding;
        }

        public int getDivider() {
            return divider;
        }

        public int getInnerSpacing() {
            return innerSpacing;
        }

        public float getAspectCellRatio() {
            return aspectCellRatio;
        }

        public int getTopBottomPadding() { return paddingTopBottom; }

        public float getAspectRatio() { return aspectRatio;}

        public int getSidePadding() { return paddingSide; }

        public int getBottomPadding() { return paddingBottom; }

        @Override
        public String getName() {
            return type;
        }
    }
}
