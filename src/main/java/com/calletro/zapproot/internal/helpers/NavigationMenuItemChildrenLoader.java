package com.calletro.zapproot.internal.helpers;

import com.calletro.util.APLogger;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.internal.navigation.NavigationProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the children of one menu item, keeps them on the item and hands them to the provider
 * that shows the item. A failed load hands over an empty list, so the provider stops waiting.
 */
public class NavigationMenuItemChildrenLoader implements NavigationDataLoader.Listener {
    private static final String TAG = NavigationMenuItemChildrenLoader.class.getSimpleName();

    private final NavigationDataLoader navigationDataLoader;
    private final NavigationMenuItem menuItem;
    private final NavigationProvider navigationProvider;

    public NavigationMenuItemChildrenLoader(NavigationDataLoader navigationDataLoader, NavigationMenuItem menuItem,
                                            NavigationProvider navigationProvider) {
        this.navigationDataLoader = navigationDataLoader;
        this.menuItem = menuItem;
        this.navigationProvider = navigationProvider;
    }

    /**
     * Starts loading the children.
     */
    public void load() {
        navigationDataLoader.loadChildNavigationMenuItems(menuItem, this);
    }

    @Override
    public void onNavigationMenuItemsLoaded(List<NavigationMenuItem> navigationMenuItems) {
        List<NavigationMenuItem> children = navigationMenuItems != null ? navigationMenuItems : new ArrayList<NavigationMenuItem>();
        menuItem.children = children;
        navigationProvider.onNavigationMenuChildrenLoaded(menuItem, children);
    }

    @Override
    public void onNavigationMenuItemsLoadingFailure(Exception e) {
        APLogger.error(TAG, "loading the children of " + menuItem.title + " failed", e);
        List<NavigationMenuItem> children = new ArrayList<>();
        menuItem.children = children;
        navigationProvider.onNavigationMenuChildrenLoaded(menuItem, children);
    }
}
