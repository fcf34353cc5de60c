/*
 * Gson-mapped model of one screen: an id, name, type, screen styles and an ordered list of UI
 * components. Each component carries its own type, styles, data source and display rules. The
 * enums and fields take their wire names from SerializedName, so JSON keys and values can differ
 * from the Java names. DataSource also offers a custom deserializer that changes how its type is
 * read, but only when it is registered with the Gson instance doing the parsing. Every class
 * implements Serializable, so a parsed screen can be passed around whole.
 */
package com.calletro.genericapp.zapp.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ZappScreen implements Serializable {

    /**
     * Wire values are lower case, and "hero" is read as CAROUSEL rather than under a matching
     * name.
     */
    public enum ZappComponentType {

        @SerializedName("list")
        LIST,

        @SerializedName("grid")
        GRID,

        @SerializedName("horizontal_list")
        HORIZONTAL_LIST,

        @SerializedName("button")
        BUTTON,

        @SerializedName("html_ticker")
        HTML_TICKER,

        @SerializedName("webview")
        WEB_VIEW,

        @SerializedName("hero")
        CAROUSEL,

        @SerializedName("tab_bar")
        TAB_BAR,

        @SerializedName("screen_picker")
        SCREEN_PICKER,

        @SerializedName( value = "section_picker", alternate = "tab_bar")
        SECTION_PICKER,

        @SerializedName("standings")
        STANDINGS,

        @SerializedName("fixtures")
        FIXTURES,

        @SerializedName("banner")
        BANNER
    }
    public enum ZappComponentBannerType {

        @SerializedName("BANNER")
        BANNER,

        @SerializedName("SMART_BANNER")
        SMART_BANNER,

        @SerializedName("BOX_BANNER")
        BOX_BANNER
    }

    public enum ComponentRepeatCount {

        @SerializedName("FIRST")
        FIRST,

        @SerializedName("LAST")
        LAST
    }

    /**
     * Each wire value here is a constant name with a prefix added. The deserializer below depends
     * on the names matching once that prefix is removed.
     */
    public enum ZappDataSourceType {

        @SerializedName("CALLETRO_COLLECTION")
        COLLECTION,

        @SerializedName("CALLETRO_CATEGORY")
        CATEGORY,

        @SerializedName("CALLETRO_ATOM_FEED")
        ATOM_FEED,

        @SerializedName("WEB_URL")
        WEB_URL
    }

    public enum ItemAction {
        @SerializedName("INTERNAL")
        INTERNAL,
        @SerializedName("NEW_SCREEN")
        NEW_SCREEN,
        @SerializedName("BROWSER")
        BROWSER
    }

    public enum ZappScreenType implements Serializable {
        @SerializedName("general_content")
        GENERAL,

        @SerializedName("favorites")
        FAVORITES
    }

    @SerializedName("id")
    public String screenId;

    @SerializedName("name")
    public String screenName;

    @SerializedName("type")
    public ZappScreenType screenType;

    @SerializedName("styles")
    public Styles styles;

    /**
     * The list order is the order of the JSON array. If the key is absent, the field stays null
     * rather than becoming an empty list.
     */
    @SerializedName("ui_components")
    public List<ZappUiComponent> uiComponents;

    public static class ZappUiComponent implements Serializable {

        @SerializedName("component_type")
        public ZappComponentType type;

        @SerializedName("styles")
        public Styles styles;

        @SerializedName("data")
        public DataSource dataSource;

        @SerializedName("rules")
        public ComponentRules rules;
    }

    public static class DataSource implements Serializable {

        @SerializedName("source")
        public String source;

        @SerializedName("type")
        public ZappDataSourceType type;

        @SerializedName("target")
        public String targetScreen;

        @SerializedName("ad_provider")
        public String ad_provider;

        @SerializedName("ad_unit_id")
        public String ad_unit_id;

        /**
         * Gson applies this only to a DataSource read by a Gson that has this class registered as
         * its adapter.
         */
        public static class UiComponentDataSourceDeserializer implements JsonDeserializer<DataSource> {

            @Override
            public DataSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                // A JSON value that is not an object makes this throw, so the parse fails before
                // any fallback is applied.
                JsonObject jsonObject = json.getAsJsonObject();

                JsonElement type = jsonObject.get("type");
                // A fresh Gson has no custom adapters, so this fills every field without calling
                // this deserializer again. Its own reading of type is then overwritten below.
                DataSource dataSource = new Gson().fromJson(jsonObject, typeOfT);

                try {
                    // A missing or JSON-null type leaves type null. Otherwise, the prefix is
                    // stripped before valueOf: the prefixed category value becomes CATEGORY, and
                    // WEB_URL passes through unchanged.
                    if(type == null || type.isJsonNull()) {
                        dataSource.type = null;
                    } else {
                        // unknown type names fall back to an atom feed
                        dataSource.type = ZappDataSourceType.valueOf(type.getAsString().replace("CALLETRO_", ""));
                    }
                }
                catch (IllegalArgumentException e) {
                    // valueOf throws IllegalArgumentException for a name that matches no constant.
                    // The wrong case, for example "web_url", also lands here.
                    dataSource.type = ZappDataSourceType.ATOM_FEED;
                }

                return dataSource;
            }
        }
    }

    public static class ComponentRules implements Serializable {

        @SerializedName("repeat_pattern")
        public ComponentRepeatCount repeatPattern;

        /**
         * A primitive int, so when the key is absent it stays 0 and cannot be told apart from an
         * explicit 0.
         */
        @SerializedName("repeat_count")
        public int repeatCount;

        /**
         * The limit is kept as a string, so any numeric parsing is left to whoever reads it.
         */
        @SerializedName("item_limit")
        public String itemsLimit;

        @SerializedName("item_dispatch_action")
        public ItemAction onItemClickAction;

        /**
         * With no annotation, Gson matches this field by its Java name "numOfColumns" under the
         * default naming policy.
         */
        public int numOfColumns;
    }

    public static class Styles implements Serializable {

        @SerializedName("cell_styles")
        public List<String> cellStyles;

        @SerializedName("cell_body_styles")
        public List<String> cellBodyStyles;

        @SerializedName("cell_body_component_type")
        public String cellBodyComponentType;

        @SerializedName("background_color")
        public String backgroundColor;

        @SerializedName("layout")
        public String layout;

        @SerializedName("banner_type")
        public ZappComponentBannerType bannerType;

        @SerializedName("family")
        public String family;

        @SerializedName("background_label_text")
        public String backgroundLabelText;

        @SerializedName("background_label_color")
        public String backgroundLabelColor;

        @SerializedName("android_background_label_font")
        public String backgroundLabelFont;

        @SerializedName("smartphone_background_label_font_size")
        public String backgroundPhoneFontSize;

        @SerializedName("tablet_background_label_font_size")
        public String backgroundTabletFontSize;

        /**
         * A primitive boolean, so an absent key means false and the tabs are shown.
         */
        @SerializedName("hide_tabs")
        public boolean hideTabs;

        @SerializedName("header")
        public ComponentHeader header;
    }

    public static class ComponentHeader implements Serializable{
        @SerializedName("data")
        public HeaderDataSource headerDataSource;
        @SerializedName("clickable")
        public boolean isClickable;
        @SerializedName("visible")
        public boolean isVisible;

        @SerializedName("style")
        public String style;
    }

    public static class HeaderDataSource implements Serializable{
        @SerializedName("target")
        public String targetScreen;
    }

    public static class ComponentStyleOverride implements Serializable{
        @SerializedName("color")
        public String color;

        @SerializedName("font")
        public String font;
        @SerializedName("font_size")
        public String fontSize;
    }
}
