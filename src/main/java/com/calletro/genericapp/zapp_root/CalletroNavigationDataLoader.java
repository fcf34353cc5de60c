package com.calletro.genericapp.zapp_root;

import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.model.APModel;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.datatype.NavigationMenuItem;

/**
 * Navigation data from the content server. A menu is the collection whose id the app property
 * named by the request's ui tag holds (e.g. "side_menu_collection"); its results become the menu
 * items. A menu item's children are the children of its category, or the results of its
 * collection.
 */
public class CalletroNavigationDataLoader implements NavigationDataLoader {

    private static final String TAG = CalletroNavigationDataLoader.class.getSimpleName();

    @Override
    public void loadNavigationMenuItems(ParentRequest request, Listener listener) {
        String collectionId = request.uiTag != null ? AppData.getProperty(request.uiTag) : null;
        if (StringUtil.isEmpty(collectionId)) {
            listener.onNavigationMenuItemsLoadingFailure(
                    new IllegalArgumentException("No collection id for ui tag " + request.uiTag));
            return;
        }
        loadCollection(collectionId, listener);
    }

    @Override
    public void loadChildNavigationMenuItems(NavigationMenuItem parentItem, Listener listener) {
        if (parentItem.isAPCategory() && parentItem.getCategory() != null) {
            new APCategoryLoader(new MenuItemsListener(listener), parentItem.getCategory().getId(),
                    AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
        } else if (parentItem.getCollection() != null) {
            loadCollection(parentItem.getCollection().getId(), listener);
        } else {
            listener.onNavigationMenuItemsLoadingFailure(
                    new IllegalArgumentException("Menu item has neither category nor collection: " + parentItem.title));
        }
    }

    private void loadCollection(String collectionId, Listener listener) {
        new APCollectionLoader(AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"),
                collectionId, new MenuItemsListener(listener)).loadBean();
    }

    /**
     * Turns a loaded collection or category into menu items.
     */
    private static class MenuItemsListener implements AsyncTaskListener<APModel> {

        private final Listener listener;

        MenuItemsListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(APModel result) {
            listener.onNavigationMenuItemsLoaded(CalletroNavigationMenuItemParser.parseNavigationMenuItems(result));
        }

        @Override
        public void handleException(Exception e) {
            listener.onNavigationMenuItemsLoadingFailure(e);
        }
    }
}
