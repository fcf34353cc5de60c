/*
 * Describes a screen layout in the shape Gson reads and writes it. A screen holds an ordered list
 * of UI components, and each component has its own data source, rules and styles. The
 * SerializedName annotations tie fields and enum constants to JSON keys and values. The copy
 * constructors give each copy its own component list and DataSource objects, while the rules and
 * styles objects stay shared with the source.
 */
package com.calletro.genericapp.androidTv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TvZappScreen implements Serializable {

    @SerializedName("id")
    public String screenId;

    @SerializedName("name")
    public String screenName;

    @SerializedName("type")
    public ZappScreenType screenType;

    @SerializedName("rules")
    public ComponentRules rules;

    @SerializedName("styles")
    public Styles styles;

    @SerializedName("ui_components")
    public List<ZappUiComponent> uiComponents = new ArrayList<ZappUiComponent>();


    @SuppressWarnings("unused")
    public TvZappScreen() {
    }


    /**
     * Copies one level deep: components and their data sources are new objects, but a copy shares
     * its rules and styles objects with the source, so editing those on a copy changes the
     * template too. A null argument leaves every field null.
     */
    public TvZappScreen(TvZappScreen zappScreen) {
        if (zappScreen != null) {
            this.screenId = zappScreen.screenId;
            this.screenName = zappScreen.screenName;
            this.screenType = zappScreen.screenType;
            this.rules = zappScreen.rules;
            this.styles = zappScreen.styles;

            for (ZappUiComponent uiComponent : zappScreen.uiComponents) {
                ZappUiComponent elem = new ZappUiComponent(uiComponent);
                this.uiComponents.add(elem);
            }
        }
    }

    public static class ZappUiComponent implements Serializable {

        @SerializedName("component_type")
        public ZappComponentType type;

        @SerializedName("data")
        public DataSource dataSource = new DataSource();

        @SerializedName("rules")
        public ComponentRules rules;

        @SerializedName("styles")
        public Styles styles;


        @SuppressWarnings("unused")
        public ZappUiComponent() {
        }


        /**
         * Each copy gets its own DataSource, so clearing a copy's source, uiTag or type, as
         * getNewComponentCopy does, leaves the original intact.
         */
        public ZappUiComponent(ZappUiComponent elementToAdd) {
            this.dataSource.source = elementToAdd.dataSource.source;
            this.dataSource.uiTag = elementToAdd.dataSource.uiTag;
            this.dataSource.type = elementToAdd.dataSource.type;
            this.type = elementToAdd.type;
            this.rules = elementToAdd.rules;
            this.styles = elementToAdd.styles;
        }
    }

    /**
     * When uiTag is set, TvScreensManager resolves it through AppData into source; otherwise
     * source and type come from the model.
     */
    public static class DataSource implements Serializable {

        @SerializedName("type")
        public ZappDataSourceType type;

        @SerializedName("source")
        public String source;

        @SerializedName("ui_tag")
        public String uiTag;
    }

    public static class Styles implements Serializable {

        @SerializedName("layout")
        public String layout;
        @SerializedName("hide_tabs")
        public boolean hideTabs;

        @SerializedName("family")
        public String family;

        @SerializedName("cell_styles")
        public List<String> cellStyles;

        @SerializedName("cell_body_styles")
        public List<String> cellBodyStyles;

        @SerializedName("cell_body_component_type")
        public String cellBodyComponentType;

        @SerializedName("header")
        public ComponentHeader header;
    }

    public static class ComponentStyleOverride implements Serializable {

        @SerializedName("font")
        public String font;

        @SerializedName("color")
        public String color;

        @SerializedName("font_size")
        public String fontSize;
    }


    public static class ComponentHeader implements Serializable {

        @SerializedName("visible")
        public boolean isVisible;

        @SerializedName("clickable")
        public boolean isClickable;

        @SerializedName("style")
        public String style;
    }

    public static class ComponentRules implements Serializable {

        /**
         * When true, TvScreensManager replaces the component with one copy per child category or
         * collection result.
         */
        @SerializedName("load_children")
        public boolean loadChildren;

        /**
         * Numeric and boolean fields here stay 0 or false when the JSON omits them.
         */
        @SerializedName("repeat_count")
        public int repeatCount;

        @SerializedName("repeat_pattern")
        public ComponentRepeatCount repeatPattern;

        @SerializedName("item_dispatch_action")
        public ItemAction onItemClickAction;

        @SerializedName("item_limit")
        public String itemsLimit;

        @SerializedName("columns_num")
        public int numOfColumns;

        @SerializedName("rows_num")
        public int numOfRows;
    }

    public enum ZappComponentType {
        @SerializedName("list")
        LIST,
        @SerializedName("grid")
        GRID,
        @SerializedName("html_ticker")
        HTML_TICKER,
        @SerializedName("webview")
        WEB_VIEW,
        /**
         * The JSON value "hero" maps to CAROUSEL.
         */
        @SerializedName("hero")
        CAROUSEL,
        @SerializedName("tab_bar")
        TAB_BAR,
        @SerializedName("screen_picker")
        SCREEN_PICKER,
        @SerializedName("section_picker")
        SECTION_PICKER,
        @SerializedName("detail_view")
        DETAIL_VIEW
    }

    public enum ZappScreenType implements Serializable {
        @SerializedName("general_content")
        GENERAL,
        @SerializedName("favorites")
        FAVORITES
    }

    /**
     * TvScreensManager itself assigns only CATEGORY and COLLECTION; the other values come from the
     * JSON.
     */
    public enum ZappDataSourceType {
        @SerializedName("CALLETRO_COLLECTION")
        COLLECTION,
        @SerializedName("CALLETRO_CATEGORY")
        CATEGORY,
        @SerializedName("CALLETRO_ATOM_FEED")
        ATOM_FEED,
        @SerializedName("PRE_LOADED")
        PRE_LOADED
    }

    public enum ComponentRepeatCount {
        @SerializedName("FIRST")
        FIRST,
        @SerializedName("LAST")
        LAST
    }

    public enum ItemAction {
        @SerializedName("INTERNAL")
        INTERNAL,
        @SerializedName("NEW_SCREEN")
        NEW_SCREEN,
        @SerializedName("BROWSER")
        BROWSER;
    }

}
