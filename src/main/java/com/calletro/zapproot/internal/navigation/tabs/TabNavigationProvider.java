/*
 * Shows navigation items as a TabHost tab bar. configureContent inflates the bar, wraps each item
 * in a view holder, and adds one tab per holder, tagged with the item's position and holding a
 * blank view as content. When the tab changes, the tag is parsed back to an index, which updates
 * selectedNavigationMenuItem and notifies the Listener. Loaded children are ignored.
 */
package com.calletro.zapproot.internal.navigation.tabs;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TabHost;

import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.navigation.NavigationProvider;

import java.util.ArrayList;
import java.util.List;

public class TabNavigationProvider extends NavigationProvider implements TabHost.OnTabChangeListener {

    private Listener listener;
    private TabConfig config;
    private TabHost tabHost;

    public TabNavigationProvider(TabConfig configuration, List<NavigationMenuItem> navigationMenuItems, Listener listener) {
        this.listener = listener;
        this.config = configuration;
        this.navigationMenuItems = navigationMenuItems;
    }

    @Override
    public void selectNavigationMenuItem(NavigationMenuItem item) {
        int position = item.position;
        // Goes through TabHost, whose change callback (onTabChanged) records the selection and
        // notifies the listener. tabHost is set only once configureContent has run.
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onNavigationMenuChildrenLoaded(NavigationMenuItem item, List<NavigationMenuItem> children) {}

    @Override
    public View configureContent(ViewStub stub, boolean selectFirstItem) {
        stub.setLayoutResource(AppResources.LayoutResources.tab_bar);
        tabHost = (TabHost) stub.inflate();

        List<NavigationMenuViewHolder> viewHolders = toViewHolders(navigationMenuItems);
        setupTabs(stub.getContext(), viewHolders, tabHost);
        return tabHost;
    }

    private List<NavigationMenuViewHolder> toViewHolders(List<NavigationMenuItem> items) {
        List<NavigationMenuViewHolder> holders = new ArrayList<>();

        if (items != null) {
            for (NavigationMenuItem item : items) {
                NavigationMenuViewHolder holder = listener.getNavigationMenuViewHolder(this, item);
                if (holder == null) {
                    holder = new NavigationMenuViewHolder();
                }
                // Unlike the side menu, the tab code reads position and title from the holder, so
                // each holder is linked back to its item.
                holder.navigationMenuItem = item;
                holders.add(holder);
            }
        }
        return holders;
    }

    private void setupTabs(final Context context, List<NavigationMenuViewHolder> viewHolders, TabHost tabHost) {
        // setup() has to precede addTab for a TabHost inflated from a layout rather than hosted by
        // a TabActivity.
        tabHost.setup();
        tabHost.setOnTabChangedListener(this);

        for (NavigationMenuViewHolder holder : viewHolders) {

            // Check if number of tabs exceeded then break out of loop
            if (tabHost.getTabWidget().getTabCount() > 4) {
                break;
            }

            // The tag is the position as a string, which onTabChanged parses back into an index
            // into navigationMenuItems. Position therefore has to match the item's list index.
            TabHost.TabSpec newTab = tabHost.newTabSpec(String.valueOf(holder.navigationMenuItem.position));
            newTab.setIndicator(holder.navigationMenuItem.title);
            newTab.setContent(new TabHost.TabContentFactory() {

                @Override
                public View createTabContent(String tag) {
                    return new View(context);
                }
            });
            tabHost.addTab(newTab);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        try {
            // Tags that are not numbers are silently ignored by the catch below.
            int index = Integer.parseInt(tabId);
            selectedNavigationMenuItem = navigationMenuItems.get(index);
            listener.onNavigationMenuItemSelected(this, selectedNavigationMenuItem);
        } catch (NumberFormatException ignored) {
        }
    }

    public static class TabConfig {
        public boolean enabled;
    }
}
