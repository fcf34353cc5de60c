/*
 * Maps each header layout type to the name of its layout resource. The static block fills layouts
 * once, when the class is first initialised, with one entry for each LayoutType constant. Each
 * entry is keyed by the constant's name() string, so callers look up a header layout by that
 * string rather than by the enum value.
 */
package com.calletro.genericapp.components.styles;

import java.util.HashMap;

public class HeaderStyle {

    /**
     * A new constant has no layout until a matching put is added in the static block. Without one,
     * a lookup by its name gets null from HashMap.get.
     */
    public enum LayoutType {
        HEADER_01,
        HEADER_02,
        HEADER_03,
        LAYOUT_01_HEADER_01,
        LAYOUT_01_HEADER_02,
        LAYOUT_01_HEADER_03,
        LAYOUT_02_HEADER_01,
        LAYOUT_03_HEADER_01,
        LAYOUT_03_HEADER_02,
        LAYOUT_04_HEADER_01,
        LAYOUT_04_HEADER_03,
        LAYOUT_05_HEADER_01,
        LAYOUT_05_HEADER_02,
        LAYOUT_06_HEADER_01,
        LAYOUT_06_HEADER_02,
        LAYOUT_06_HEADER_03,
        LAYOUT_06_HEADER_04,
        LAYOUT_06_HEADER_05,
        LAYOUT_06_HEADER_06,
        LAYOUT_07_HEADER_01,
        LAYOUT_07_HEADER_02,
        LAYOUT_07_HEADER_03,
        LAYOUT_07_HEADER_04,
        LAYOUT_07_HEADER_05,
        LAYOUT_07_HEADER_06,
        LAYOUT_07_HEADER_07,
        LAYOUT_07_HEADER_08,
        LAYOUT_07_HEADER_09
    }

    /**
     * Public and static, so any class can read it directly. Keys are plain strings:
     * "LAYOUT_06_HEADER_04", or LayoutType.LAYOUT_06_HEADER_04.name(), gives
     * "layout_06_component_header_04".
     */
    public static HashMap<String, String> layouts;

    static {
        // A HashMap keeps no insertion order, and get returns null for a key that was never put.
        layouts = new HashMap<String, String>();
        // The three plain HEADER_0N types map to "component_header_0N". Every LAYOUT_NN type adds
        // the "layout_NN_" prefix to its name.
        layouts.put(LayoutType.HEADER_01.name(), "component_header_01");

        layouts.put(LayoutType.HEADER_02.name(), "component_header_02");

        layouts.put(LayoutType.HEADER_03.name(), "component_header_03");

        layouts.put(LayoutType.LAYOUT_01_HEADER_01.name(), "layout_01_component_header_01");

        layouts.put(LayoutType.LAYOUT_01_HEADER_02.name(), "layout_01_component_header_02");

        layouts.put(LayoutType.LAYOUT_01_HEADER_03.name(), "layout_01_component_header_03");

        layouts.put(LayoutType.LAYOUT_02_HEADER_01.name(), "layout_02_component_header_01");

        layouts.put(LayoutType.LAYOUT_03_HEADER_01.name(), "layout_03_component_header_01");

        layouts.put(LayoutType.LAYOUT_03_HEADER_02.name(), "layout_03_component_header_02");

        layouts.put(LayoutType.LAYOUT_04_HEADER_01.name(), "layout_04_component_header_01");

        layouts.put(LayoutType.LAYOUT_04_HEADER_03.name(), "layout_04_component_header_03");

        layouts.put(LayoutType.LAYOUT_05_HEADER_01.name(), "layout_05_component_header_01");

        layouts.put(LayoutType.LAYOUT_05_HEADER_02.name(), "layout_05_component_header_02");

        layouts.put(LayoutType.LAYOUT_06_HEADER_01.name(), "layout_06_component_header_01");

        layouts.put(LayoutType.LAYOUT_06_HEADER_02.name(), "layout_06_component_header_02");

        layouts.put(LayoutType.LAYOUT_06_HEADER_03.name(), "layout_06_component_header_03");

        layouts.put(LayoutType.LAYOUT_06_HEADER_04.name(), "layout_06_component_header_04");

        layouts.put(LayoutType.LAYOUT_06_HEADER_05.name(), "layout_06_component_header_05");

        layouts.put(LayoutType.LAYOUT_06_HEADER_06.name(), "layout_06_component_header_06");

        layouts.put(LayoutType.LAYOUT_07_HEADER_01.name(), "layout_07_component_header_01");

        layouts.put(LayoutType.LAYOUT_07_HEADER_02.name(), "layout_07_component_header_02");

        layouts.put(LayoutType.LAYOUT_07_HEADER_03.name(), "layout_07_component_header_03");

        layouts.put(LayoutType.LAYOUT_07_HEADER_04.name(), "layout_07_component_header_04");

        layouts.put(LayoutType.LAYOUT_07_HEADER_05.name(), "layout_07_component_header_05");

        layouts.put(LayoutType.LAYOUT_07_HEADER_06.name(), "layout_07_component_header_06");

        layouts.put(LayoutType.LAYOUT_07_HEADER_07.name(), "layout_07_component_header_07");

        layouts.put(LayoutType.LAYOUT_07_HEADER_08.name(), "layout_07_component_header_08");

        layouts.put(LayoutType.LAYOUT_07_HEADER_09.name(), "layout_07_component_header_09");

    }

}
