/*
 * Gathers the R resource ids used by the navigation screens into nested holder classes, one per
 * resource kind. Each constant has the value of the R entry it names, so
 * AppResources.LayoutResources.tab_bar is the same id as R.layout.tab_bar. Nothing here loads or
 * resolves a resource.
 */
package com.calletro.zapproot;

import com.calletro.R;

/**
 * The resources of the navigation screens (side menu, top bars, tab bar), gathered by kind so the
 * navigation code names them in one place.
 */
public final class AppResources {

    /**
     * Private, so the class is only a namespace and is never instantiated; the nested holders
     * carry no instance state either.
     */
    private AppResources() {
    }

    /**
     * Layouts of the root screens and their parts.
     */
    public static final class LayoutResources {
        /**
         * Layout ids for inflating. If a layout file is renamed, only the R name on the right-hand
         * side changes here, and callers keep using the constant.
         */
        public static final int side_menu_base_layout = R.layout.side_menu_base_layout;
        public static final int side_menu = R.layout.side_menu;
        public static final int default_top_bar = R.layout.default_top_bar;
        public static final int two_sided_top_bar = R.layout.two_sided_top_bar;
        public static final int two_sided_top_bar_base_layout = R.layout.two_sided_top_bar_base_layout;
        public static final int tab_bar = R.layout.tab_bar;
        public static final int tab_bar_base_layout = R.layout.tab_bar_base_layout;
        public static final int simple_navigation_list = R.layout.simple_navigation_list;
        public static final int two_level_navigation_list = R.layout.two_level_navigation_list;
        public static final int drag_n_drop_navigation_list = R.layout.drag_n_drop_navigation_list;
        public static final int drawer_list_item = R.layout.drawer_list_item;
    }

    /**
     * View ids inside those layouts; top_bar also keys the menu item tag of a top bar button.
     */
    public static final class IdResources {
        /**
         * View ids, looked up with findViewById in a view inflated from one of the layouts above;
         * an id the inflated layout lacks gives null there.
         */
        public static final int content_frame = R.id.content_frame;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int side_menu_stub = R.id.side_menu_stub;
        public static final int top_bar = R.id.top_bar;
        public static final int top_bar_stub = R.id.top_bar_stub;
        public static final int top_bar_toggle_button = R.id.top_bar_toggle_button;
        public static final int top_bar_title = R.id.top_bar_title;
        public static final int top_bar_icon = R.id.top_bar_icon;
        public static final int top_bar_back_container = R.id.top_bar_back_container;
        public static final int top_bar_buttons_container = R.id.top_bar_buttons_container;
        public static final int left_top_bar_buttons_container = R.id.left_top_bar_buttons_container;
        public static final int right_top_bar_buttons_container = R.id.right_top_bar_buttons_container;
        public static final int two_sided_top_bar_back_image = R.id.two_sided_top_bar_back_image;
        public static final int drawer_search_box = R.id.drawer_search_box;
        public static final int search_text_box = R.id.search_text_box;
        public static final int navigation_list_stub = R.id.navigation_list_stub;
        public static final int drawer_list_item_icon = R.id.drawer_list_item_icon;
        public static final int drawer_list_item_title = R.id.drawer_list_item_title;
        public static final int drawer_list_item_arrow = R.id.drawer_list_item_arrow;
        public static final int drawer_item_progress_bar = R.id.drawer_item_progress_bar;
        /**
         * tap_bar is spelled differently from the tab_bar layout constant and points at R.id, so
         * it is a view id and cannot stand in for that layout.
         */
        public static final int tap_bar = R.id.tap_bar;
    }

    /**
     * Drawables of the navigation buttons and lists.
     */
    public static final class DrawableResources {
        /**
         * Drawable ids, to be resolved through Resources or passed to setImageResource, not used
         * as images directly.
         */
        public static final int icon_default_button = R.drawable.icon_default_button;
        public static final int navigation_drawer_selector = R.drawable.navigation_drawer_selector;
        public static final int generic_list_item_arrow_down = R.drawable.generic_list_item_arrow_down;
        public static final int generic_list_item_arrow_up = R.drawable.generic_list_item_arrow_up;
    }

    /**
     * Colours of the top bar and the drawer items.
     */
    public static final class ColorResources {
        /**
         * Colour resource ids, not ARGB values: passing one straight to setBackgroundColor would
         * paint the wrong colour, so resolve it first with getColor, as Toaster does.
         */
        public static final int top_bar_background = R.color.top_bar_background;
        public static final int navigation_drawer_background = R.color.navigation_drawer_background;
        public static final int navigation_drawer_item_selected_background = R.color.navigation_drawer_item_selected_background;
        public static final int navigation_drawer_item_selected_color = R.color.navigation_drawer_item_selected_color;
        public static final int navigation_drawer_item_unselected_color = R.color.navigation_drawer_item_unselected_color;
    }

    /**
     * Sizes of the navigation lists.
     */
    public static final class DimenResources {
        /**
         * A dimension resource id, not a pixel count; getDimensionPixelSize or a similar Resources
         * call turns it into pixels for the screen's density.
         */
        public static final int navigation_list_child_icon_width = R.dimen.navigation_list_child_icon_width;
    }

    /**
     * Accessibility texts of the drawer toggle.
     */
    public static final class StringResources {
        /**
         * String ids for the drawer's open and closed descriptions, resolved with getString or
         * passed where an id is accepted.
         */
        public static final int drawer_open = R.string.drawer_open;
        public static final int drawer_closed = R.string.drawer_closed;
    }
}
