/*
 * Drives a side drawer menu. configureContent inflates the drawer, optionally wires its search
 * box, and inflates one of three navigation list layouts chosen by the config flavor, feeding it
 * view holders built from the menu items. The list calls back with positions that index
 * navigationMenuItems. Selections update selectedNavigationMenuItem, notify the Listener and log
 * an area-switch event. configureContent must run before selectNavigationMenuItem or
 * onNavigationMenuChildrenLoaded, because both use the list it creates.
 */
package com.calletro.zapproot.internal.navigation.sidemenu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomEditText;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.analytics.AnalyticsConstants;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.internal.navigation.sidemenu.list.BaseNavigationList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SideMenu extends NavigationProvider implements BaseNavigationList.Listener {
    private Listener listener;
    private SideMenuConfig config;
    private BaseNavigationList list;

    /**
     * Only stores its inputs; no view or list exists until configureContent runs.
     */
    public SideMenu(SideMenuConfig configuration, List<NavigationMenuItem> navigationMenuItems,Listener listener) {
        this.listener = listener;
        this.config = configuration;
        this.navigationMenuItems = navigationMenuItems;
    }

    @Override
    public View configureContent(ViewStub stub, boolean selectFirstItem) {
        stub.setLayoutResource(AppResources.LayoutResources.side_menu);
        View inflated = stub.inflate();

        //Search handling
        final ViewGroup drawerSearchBox = (ViewGroup) inflated.findViewById(AppResources.IdResources.drawer_search_box);

        if (config.searchEnabled) {
            drawerSearchBox.setVisibility(View.VISIBLE);

            CustomEditText searchTextBox = (CustomEditText) inflated.findViewById(AppResources.IdResources.search_text_box);
            searchTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        AnalyticsAgentUtil.logEvent(AnalyticsConstants.SEARCH_FIELD_MENU_CLICKED_EVENT_NAME);
                        listener.onSearchFocus(SideMenu.this);
                        // Focus is dropped right after handling, so the box behaves like a button:
                        // every later tap gains focus again, logs again and notifies the listener
                        // again.
                        v.clearFocus();
                    }
                }
            });
        } else {
            // With search disabled, a layout without the search box is tolerated.
            if (drawerSearchBox != null) {
                drawerSearchBox.setVisibility(View.GONE);
            }
        }

        setupNavigationList(inflated, navigationMenuItems);
        return inflated;
    }

    @Override
    public void selectNavigationMenuItem(NavigationMenuItem item) {
        // item.position is used as the list's holder index, so it must equal the item's index in
        // navigationMenuItems.
        list.selectHolderAt(item.position);
    }

    @Override
    public void onNavigationMenuChildrenLoaded(NavigationMenuItem item, List<NavigationMenuItem> children) {
        list.updateHolderChildren(
                item.position,
                toViewHolders(children));
    }

    @Override
    public boolean shouldSelectHolderAt(int position) {
        // Returns false only for URL_SCHEME items; every other type may be marked selected.
        return navigationMenuItems.get(position).type != NavigationMenuItem.Type.URL_SCHEME;
    }

    @Override
    public void onHolderSelected(int position) {
        selectItem(navigationMenuItems.get(position));
    }

    @Override
    public void onChildHolderSelected(int position, int childPosition) {
        NavigationMenuItem item = navigationMenuItems.get(position);
        // Taps on children of an item whose children were never loaded are ignored.
        if (item.children != null) {
            selectItem(item.children.get(childPosition));
        }
    }

    @Override
    public void loadChildrenForHolder(int position) {
        listener.loadChildNavigationMenuItems(this, navigationMenuItems.get(position));
    }

    private void setupNavigationList(View parent, List<NavigationMenuItem> navigationMenuItems) {
        int resourceId;

        // default shares the SIMPLE branch, so any flavor without its own case gets the simple
        // list. A null flavor throws before reaching any case.
        switch (config.flavor) {
            default:
            case SIMPLE:
                resourceId = AppResources.LayoutResources.simple_navigation_list;
                break;
            case TWO_LEVEL:
                resourceId = AppResources.LayoutResources.two_level_navigation_list;
                break;
            case DRAG_AND_DROP:
                resourceId = AppResources.LayoutResources.drag_n_drop_navigation_list;
                break;
        }

        ViewStub stub = (ViewStub) parent.findViewById(AppResources.IdResources.navigation_list_stub);
        stub.setLayoutResource(resourceId);

        List<NavigationMenuViewHolder> viewHolders = toViewHolders(navigationMenuItems);

        BaseNavigationList.ConfigOptions options = new BaseNavigationList.ConfigOptions();
        // The list options take their values from differently named config fields: showArrows from
        // showIcons, and rtl from collapsible.
        options.showArrows = config.showIcons;
        options.rtl = config.collapsible;

        // Assigning list here is what the later selection and children calls depend on.
        list = (BaseNavigationList) stub.inflate();
        list.configure(parent.getContext(), viewHolders, options, this);
    }

    private List<NavigationMenuViewHolder> toViewHolders(List<NavigationMenuItem> menuItems) {
        List<NavigationMenuViewHolder> holders = new ArrayList<>();

        if (menuItems != null) {
            for (NavigationMenuItem menuItem : menuItems) {
                NavigationMenuViewHolder holder = listener.getNavigationMenuViewHolder(this, menuItem);
                // A missing holder is replaced by an empty one, so each item yields exactly one
                // holder and holder positions stay aligned with item positions.
                if (holder == null) {
                    holder = new NavigationMenuViewHolder();
                }

                String url;

                // The icon URL comes from the "menu_icon" image entry of the category or,
                // otherwise, of the collection.
                if (menuItem.isAPCategory()) {
                    url = menuItem.getCategory().getImage_json("menu_icon");
                } else {
                    url = menuItem.getCollection().getImage_json("menu_icon");
                }

                //Set default image holder from category if not exists
                if (holder.defaultImageHolder == null) {
                    // A newly created holder gets only the URL; the title is copied only onto a
                    // holder the listener supplied.
                    holder.defaultImageHolder = new ImageLoader.ImageHolder(url);
                } else {
                    holder.defaultImageHolder.setUrl(url);
                    holder.defaultImageHolder.setTitle(menuItem.title);
                }

                //In side menu we should mark icon show
                if (!StringUtil.isEmpty(url)) {
                    holder.defaultImageHolder.setExtension("show_icon", Boolean.toString(true));
                }

                // Only TWO_LEVEL menus flag items as expandable, and then only top-level
                // categories; collections never are.
                if (config.flavor == SideMenu.Flavor.TWO_LEVEL && menuItem.isAPCategory() && isTopLevel(menuItem.getCategory())) {
                    holder.defaultImageHolder.setExtension("is_expandable", Boolean.toString(true));
                }

                holders.add(holder);
            }
        }
        return holders;
    }

    private void selectItem(NavigationMenuItem item) {
        // The selection is stored before notifying, so the listener can read
        // selectedNavigationMenuItem during the callback.
        selectedNavigationMenuItem = item;
        listener.onNavigationMenuItemSelected(SideMenu.this, selectedNavigationMenuItem);

        Map<String, String> map = new HashMap<>();
        if (item.isAPCategory()) {
            map.put(AnalyticsConstants.SIDE_MENU_NEWLY_SELECTED_AREA_PARAM_NAME, item.getCategory().getName());
        } else {
            map.put(AnalyticsConstants.SIDE_MENU_NEWLY_SELECTED_AREA_PARAM_NAME, item.getCollection().getName());
        }

        AnalyticsAgentUtil.logEvent(AnalyticsConstants.SIDE_MENU_AREA_SWITCHED_EVENT_NAME, map);
    }

    private static boolean isTopLevel(APCategory category) {
        // Compares the nature by constant name rather than by reference.
        return APCategory.Natures.TopLevel.name().equals(category.getNature().name());
    }

    public enum Flavor {
        SIMPLE,
        TWO_LEVEL,
        DRAG_AND_DROP;

        /**
         * valueOf is case-sensitive, so "TWO_LEVEL" gives TWO_LEVEL while "two_level", an unknown
         * name or null all fall back to SIMPLE through the catch.
         */
        public static Flavor tryParse(String flavor) {
            Flavor value;
            try {
                value = Flavor.valueOf(flavor);
            } catch (Exception e) {
                value = SIMPLE;
            }
            return value;
        }
    }

    /**
     * Read by configureContent and toViewHolders: searchEnabled shows the search box, flavor picks
     * the list layout, and showIcons and collapsible feed the list options.
     */
    public static class SideMenuConfig {
        public Flavor flavor;
        public boolean showIcons;
        public boolean collapsible;
        public boolean searchEnabled;
        public String title;
    }

    /**
     * Adds the search-focus callback to the shared navigation listener.
     */
    public interface Listener extends NavigationProvider.Listener {
        void onSearchFocus(SideMenu navigation);
    }
}
