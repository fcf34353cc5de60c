/*
 * Loads the navigation menu items and turns them into Android TV browse rows. setConfiguration
 * fills sideMenuConfig from the string map, and it must run first because preloadContent and the
 * loading callback read its title. preloadContent queues one or two tagged parent requests. The
 * synchronizer then calls onAllNavigationDataLoadingFinished, which keeps one result list in
 * navigationMenuItems and tells preloadListener that loading is done. Later, configureContent
 * finds the BrowseFragment and adds one page row per item. saveState and
 * restoreNavigationDataState carry navigationMenuItems across activity recreation.
 */
package com.calletro.zapproot.root_managers;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.APHeaderItem;
import com.calletro.zapproot.datatype.APPageRow;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;
import com.calletro.zapproot.internal.navigation.sidemenu.SideMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TvBrowseManager extends RootActivityManager implements NavigationDataLoadingSynchronizer.Listener {

    /**
     * Stays null until setConfiguration runs, so preloadContent and
     * onAllNavigationDataLoadingFinished must not run before it.
     */
    private SideMenuConfig sideMenuConfig;
    /**
     * Replaced with a new adapter each time populateRows runs.
     */
    ArrayObjectAdapter rowsAdapter;
    /**
     * Set by the loading callback or by restore. populateRows iterates over it, so it must be
     * non-null by then or a NullPointerException is thrown.
     */
    List<NavigationMenuItem> navigationMenuItems;

    @Override
    public void restoreNavigationDataState(Bundle savedInstanceState) {
        navigationMenuItems = savedInstanceState.getParcelableArrayList("SIDE_MENU_DATA_TAG");
        // saveState writes the same list under both keys, and this later read decides the value
        // kept.
        navigationMenuItems = savedInstanceState.getParcelableArrayList("HOME_COLLECTION_DATA_TAG");
    }

    @Override
    public void saveState(Bundle outState) {
        // putParcelableArrayList takes an ArrayList, hence the copy. new ArrayList<>(null) throws,
        // so items must be loaded before state is saved.
        outState.putParcelableArrayList("SIDE_MENU_DATA_TAG", new ArrayList<>(navigationMenuItems));
        outState.putParcelableArrayList("HOME_COLLECTION_DATA_TAG", new ArrayList<>(navigationMenuItems));
    }

    @Override
    public void setConfiguration(Map<String, String> rootConfig) {
        // A new config on each call, so settings missing from the map drop back to null or false.
        this.sideMenuConfig = new SideMenuConfig();
        this.sideMenuConfig.sideMenu.title = rootConfig.get(ConfigurationKeys.SIDE_MENU_UI_TAG);
        // Boolean.parseBoolean gives true only for "true" in any case, so "TRUE" gives true while
        // "yes" or a missing key gives false.
        this.sideMenuConfig.sideMenu.searchEnabled = Boolean.parseBoolean(rootConfig.get(ConfigurationKeys.SIDE_MENU_DISPLAY_SEARCH));
        this.sideMenuConfig.sideMenu.showIcons = Boolean.parseBoolean(rootConfig.get(ConfigurationKeys.SIDE_MENU_SHOW_ICONS));
        this.sideMenuConfig.sideMenu.collapsible = Boolean.parseBoolean(rootConfig.get(ConfigurationKeys.SIDE_MENU_RTL));
    }


    @Override
    public void preloadContent(PreloadListener preloadListener)
    {
        this.preloadListener = preloadListener;

        // Each preload gets its own synchronizer, which both callbacks set to null when loading
        // ends.
        navigationDataLoadingSynchronizer = new NavigationDataLoadingSynchronizer();

        // The side menu is requested only when a title is configured. The home collection is
        // always requested, so the result list holds one or two entries.
        if (this.sideMenuConfig.sideMenu.title != null)
        {
            navigationDataLoadingSynchronizer.addRequest(new NavigationDataLoader.ParentRequest(this.sideMenuConfig.sideMenu.title, "SIDE_MENU_DATA_TAG"));
        }
        // The key constant's own value is sent as the request value, not looked up in the
        // configuration map.
        navigationDataLoadingSynchronizer.addRequest(new NavigationDataLoader.ParentRequest(ConfigurationKeys.HOME_COLLECTION_UI_TAG, "HOME_COLLECTION_DATA_TAG"));

        // Results come back through this object's Listener methods.
        navigationDataLoadingSynchronizer.loadAll(navigationDataLoader, this);
    }


    @Override
    public ContentConfigurator getContentConfigurator(NavigationListener navigationListener) {
        return new ContentConfigurator(navigationListener) {
            @Override
            public int getContentViewResourceId() {
                // No layout resource is supplied for the content view.
                return 0;
            }

            @Override
            public void setTitle(String title) {
            }

            @Override
            public void configureContent(Activity rootActivity, boolean restoredFromSavedInstanceState, FragmentManager fragmentManager, LayoutInflater layoutInflater, View contentView, NavigationMenuItem.Type requestedNavigationMenuItemType) {
                // BrowseFragment is a platform fragment, so it is found through the activity's
                // platform fragment manager rather than the support fragmentManager parameter. The
                // cast throws if content_frame holds another fragment type.
                BrowseFragment rowsFragment = (BrowseFragment) rootActivity.getFragmentManager().findFragmentById(AppResources.IdResources.content_frame);
                populateRows(rowsFragment);
            }

            @Override
            public void addBackButton() {

            }

            @Override
            public void addHomeButton() {

            }

            @Override
            public void handleBackPress() {

            }

            @Override
            public void addFragment(Fragment attachedFragment, int containerID, boolean shouldAddToBackStack, NavigationMenuItem.Type navigationMenuItemType) {

            }

            /**
             * Invoked during activity creation - converts the navigation menu items
             * from Zapp's format to Android TV Framework format, so the Android TV Framework could understand it
             */
            private void populateRows(BrowseFragment rowsFragment) {
                ListRowPresenter headersRowPresenter = new ListRowPresenter();
                // Every row shares one ListRowPresenter. Three menu items, for example, give three
                // rows in the same order.
                rowsAdapter = new ArrayObjectAdapter(headersRowPresenter);
                rowsFragment.setAdapter(rowsAdapter);

                for (NavigationMenuItem navigationMenuItem : navigationMenuItems) {

                    // The header and the page row are built from the same model, so each row's
                    // header label and content match.
                    APHeaderItem header = new APHeaderItem(navigationMenuItem.getAPModel());

                    APPageRow apPageRow = new APPageRow(header, navigationMenuItem.getAPModel());

                    rowsAdapter.add(apPageRow);
                }
            }
        };
    }

    @Override
    public void onAllNavigationDataLoadingFinished(ArrayList<NavigationDataLoadingSynchronizer.Result> result) {
        for (NavigationDataLoadingSynchronizer.Result r : result)
        {
            // The result tagged "SIDE_MENU_DATA_TAG" is stored, or the home collection result when
            // no side menu title is configured. These tags must match the ones given in
            // preloadContent, and if no such result arrives, navigationMenuItems keeps
            // its earlier value.
            if (r.dataTag.equals("SIDE_MENU_DATA_TAG")
                    || (this.sideMenuConfig.sideMenu.title == null && r.dataTag.equals("HOME_COLLECTION_DATA_TAG")))
            {
                this.navigationMenuItems = r.navigationMenuItems;
            }
        }

        // The finished synchronizer is dropped before the listener is notified.
        navigationDataLoadingSynchronizer = null;
        this.preloadListener.onPreloadReady();
    }

    @Override
    public void onNavigationDataLoadingFailure(Exception e) {
        // Cleared on failure too, and the exception goes to the preload listener.
        navigationDataLoadingSynchronizer = null;
        this.preloadListener.handleException(e);
    }

    /**
     * Holds the side menu settings read by setConfiguration.
     */
    private class SideMenuConfig {
        public SideMenu.SideMenuConfig sideMenu = new SideMenu.SideMenuConfig();
    }


    /**
     * Keys read from the root configuration map.
     */
    public interface ConfigurationKeys extends RootActivityManagerConfigurationKeys {

        String SIDE_MENU_UI_TAG = "side-menu-ui-tag";
        String SIDE_MENU_DISPLAY_SEARCH = "display-side-menu-search";
        String SIDE_MENU_SHOW_ICONS = "side-menu-show_icons";
        String SIDE_MENU_RTL = "side-menu-rtl";
        String HOME_COLLECTION_UI_TAG = "tv_home_collection";
    }


    /**
     * Watches the BrowseFragment showing or hiding its headers panel.
     */
    public static class BrowseTransitionListener extends BrowseFragment.BrowseTransitionListener {

        /**
         * The start of a transition is ignored.
         */
        @Override
        public void onHeadersTransitionStart(boolean withHeaders) {
        }

        /**
         * Analytics event of Menu opened
         */
        @Override
        public void onHeadersTransitionStop(boolean withHeaders) {
            // Logged only when the transition stops with the headers shown.
            if (withHeaders) {
                AnalyticsAgentUtil.logEvent("Menu: Open Menu");
            }
        }
    }
}
