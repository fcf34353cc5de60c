/*
 * Defines the common base for navigation UIs such as the side menu and the tab bar. Subclasses
 * hold the menu items and the current selection, and build their view in configureContent. They
 * talk back through Listener, which supplies per-item view holders, receives selections and is
 * asked to load an item's children. Those children are later handed back via
 * onNavigationMenuChildrenLoaded.
 */
package com.calletro.zapproot.internal.navigation;

import android.view.View;
import android.view.ViewStub;

import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;

import java.util.List;

public abstract class NavigationProvider {

    public List<NavigationMenuItem> navigationMenuItems;
    public NavigationMenuItem selectedNavigationMenuItem;

    public abstract void selectNavigationMenuItem(NavigationMenuItem item);

    public abstract void onNavigationMenuChildrenLoaded(NavigationMenuItem item, List<NavigationMenuItem> children);

    public abstract View configureContent(ViewStub stub, boolean selectFirstItem);


    public interface Listener {

        NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationProvider provider, NavigationMenuItem item);

        void onNavigationMenuItemSelected(NavigationProvider provider, NavigationMenuItem item);

        void loadChildNavigationMenuItems(NavigationProvider provider, NavigationMenuItem item);

    }
}
