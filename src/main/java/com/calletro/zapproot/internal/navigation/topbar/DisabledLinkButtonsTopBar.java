/*
 * Outside the main activity, this top bar drops items whose category is a link before the base
 * class builds view holders, so such link buttons never appear there. Inside the main activity the
 * full list passes through unchanged.
 */
package com.calletro.zapproot.internal.navigation.topbar;

import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.navigation.NavigationProvider;

import java.util.ArrayList;
import java.util.List;

public class DisabledLinkButtonsTopBar extends DefaultTopBar {
    public DisabledLinkButtonsTopBar(Configuration configuration, List<NavigationMenuItem> navigationMenuItems, NavigationProvider.Listener listener) {
        super(configuration, navigationMenuItems, listener);
    }

    @Override
    protected List<NavigationMenuViewHolder> getNavigationMenuViewHolders(List<NavigationMenuItem> navigationMenuItems) {
        // Relies on isInsideMainActivity, which configureContent sets before calling this.
        return super.getNavigationMenuViewHolders( !isInsideMainActivity ? filterNavigationMenuViewHolders(navigationMenuItems) : navigationMenuItems);
    }

    /**
     * Filters the navigation menu items containing the link button category.
     * @param navigationMenuItems List of NavigationMenuItem to filter
     * @return List of NavigationMenuItem without the navigation menu items of link category
     */
    protected List<NavigationMenuItem> filterNavigationMenuViewHolders(List<NavigationMenuItem> navigationMenuItems) {
        List<NavigationMenuItem> filteredNavigationMenuItems = new ArrayList<>();
        for (NavigationMenuItem navigationMenuItem : navigationMenuItems) {
            // Keeps every item that is not a category, or is a category that is not a link;
            // getCategory is reached only when isAPCategory is true.
            if (!(navigationMenuItem.isAPCategory() && navigationMenuItem.getCategory().isLink())) {
                filteredNavigationMenuItems.add(navigationMenuItem);
            }
        }
        return filteredNavigationMenuItems;
    }
}
