package com.calletro.zapproot;

import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.List;

/**
 * Source of navigation menu items for the root managers. The app supplies the implementation
 * through {@link RootActivityManager#setNavigationDataLoader(NavigationDataLoader)}.
 */
public interface NavigationDataLoader {

    /**
     * One request for the items under a parent. uiTag names the parent (the key of the app
     * property that holds its id), and dataTag tells the results of several requests apart.
     */
    class ParentRequest {
        public final String uiTag;
        public final String dataTag;

        public ParentRequest(String uiTag, String dataTag) {
            this.uiTag = uiTag;
            this.dataTag = dataTag;
        }
    }

    /**
     * Receives the result of one load.
     */
    interface Listener {
        /**
         * Called with the loaded items, in menu order.
         */
        void onNavigationMenuItemsLoaded(List<NavigationMenuItem> navigationMenuItems);

        /**
         * Called when the load failed.
         */
        void onNavigationMenuItemsLoadingFailure(Exception e);
    }

    /**
     * Loads the items under the parent that the request names.
     */
    void loadNavigationMenuItems(ParentRequest request, Listener listener);

    /**
     * Loads the child items of a menu item (a second menu level).
     */
    void loadChildNavigationMenuItems(NavigationMenuItem parentItem, Listener listener);
}
