/*
 * Maps each layout type to a layout name string, keyed by the constant's name() so callers can
 * look up a layout from a plain string. The static block fills the map once, when the class is
 * loaded. Each of the eighteen constants gets exactly one entry, and several constants share a
 * target.
 */
package com.calletro.genericapp.zapp.model;

import java.util.HashMap;

public class ZappCellStyle {
    public enum LayoutType{
        COMPOSITE_LIST_01,
        HORIZONTAL_LIST_01,
        HERO_1,
        HERO_2,
        HERO_3,
        HERO_4,
        HERO_5,
        WEB_VIEW_01,
        TAB_SWIPE_03,
        TAB_SWIPE_06,
        HERO_6,
        HERO_7,
        HERO_8,
        BUTTON_1,
        STANDINGS,
        FIXTURES,
        LAYOUT_07_HORIZONTAL_LIST_01,
        LAYOUT_07_HORIZONTAL_LIST_02
    }

    /**
     * A string that is not one of the constant names, or that differs in case, gets null back from
     * HashMap.get rather than a default layout.
     */
    public static HashMap<String, String> layouts = new HashMap<>();
    static {
        layouts.put(LayoutType.COMPOSITE_LIST_01.name(), "component_composite_list_default");
        layouts.put(LayoutType.HORIZONTAL_LIST_01.name(), "component_horizontal_list_default");
        layouts.put(LayoutType.HERO_1.name(), "layout_01_component_carousel_01");
        layouts.put(LayoutType.HERO_2.name(), "layout_01_component_carousel_02");
        // HERO_3 reuses HERO_2's carousel, and HERO_4 reuses HERO_1's, so two hero types render
        // alike.
        layouts.put(LayoutType.HERO_3.name(), "layout_01_component_carousel_02");
        layouts.put(LayoutType.HERO_4.name(), "layout_01_component_carousel_01");
        layouts.put(LayoutType.HERO_5.name(), "layout_01_component_carousel_05");
        layouts.put(LayoutType.WEB_VIEW_01.name(), "component_webview_01");
        layouts.put(LayoutType.TAB_SWIPE_03.name(), "layout_01_component_tab_swipe_01");
        layouts.put(LayoutType.TAB_SWIPE_06.name(), "layout_06_component_tab_swipe_01");
        layouts.put(LayoutType.HERO_6.name(), "layout_04_component_carousel_01");
        layouts.put(LayoutType.HERO_7.name(), "layout_04_component_carousel_02");
        layouts.put(LayoutType.HERO_8.name(), "layout_03_component_carousel_01");
        layouts.put(LayoutType.BUTTON_1.name(), "component_button_01");
        // STANDINGS and FIXTURES both resolve to the same container name, so the layout name alone
        // cannot tell them apart.
        layouts.put(LayoutType.STANDINGS.name(), "react_native_container");
        layouts.put(LayoutType.FIXTURES.name(), "react_native_container");
        layouts.put(LayoutType.LAYOUT_07_HORIZONTAL_LIST_01.name(), "layout_07_component_horizontal_list_01");
        layouts.put(LayoutType.LAYOUT_07_HORIZONTAL_LIST_02.name(), "layout_07_component_horizontal_list_02");
    }
}
