/*
 * Builds a root screen with a tab bar. preloadContent always queues one request for the
 * "side_menu_collection" parent under the tab bar data tag, and stores the result in tabBarItems
 * when loading finishes. The inner configurator builds a TabNavigationProvider from those items,
 * selects the HOME item, and swaps fragments into the tab content container. setConfiguration must
 * run before configureContent, which reads configuration.tabBarConfig.
 */
package com.calletro.zapproot.root_managers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.helpers.BackNavigationHelper;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.internal.navigation.tabs.TabNavigationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabBarRootActivityManager extends RootActivityManager implements NavigationDataLoadingSynchronizer.Listener {

    protected class DataTags {
    }

    protected class UITags {
    }

    private class Configuration {
        TabNavigationProvider.TabConfig tabBarConfig = new TabNavigationProvider.TabConfig();
    }

    private Configuration              configuration;
    private List<NavigationMenuItem>   tabBarItems;

    /**
     * There is no containsKey check, so a missing key leaves tabBarItems null rather than an empty
     * list.
     */
    @Override
    public void restoreNavigationDataState(Bundle bundle) {
        tabBarItems = bundle.getParcelableArrayList("TAB_BAR_DATA_TAG");
    }

    /**
     * tabBarItems must be non-null here, because the ArrayList copy constructor throws on a null
     * collection.
     */
    @Override
    public void saveState(Bundle bundle) {
        bundle.putParcelableArrayList("TAB_BAR_DATA_TAG",new ArrayList<NavigationMenuItem>(tabBarItems));
    }

    /**
     * Only show-tab-icons is read; a missing or non-"true" value leaves the tab config disabled.
     */
    @Override
    public void setConfiguration(Map<String, String> configuration) {

        this.configuration = new Configuration();
        this.configuration.tabBarConfig.enabled =
                Boolean.parseBoolean(configuration.get("show-tab-icons"));
    }

    /**
     * Unlike the side-menu manager, this always issues exactly one request, whatever the
     * configuration holds.
     */
    @Override
    public void preloadContent(PreloadListener preloadListener) {
        this.preloadListener = preloadListener;
        this.navigationDataLoadingSynchronizer = new NavigationDataLoadingSynchronizer();
        this.navigationDataLoadingSynchronizer.addRequest(
                new NavigationDataLoader.ParentRequest("side_menu_collection","TAB_BAR_DATA_TAG"));
        navigationDataLoadingSynchronizer.loadAll(navigationDataLoader,this);
    }

    @Override
    public ContentConfigurator getContentConfigurator(NavigationListener navigationListener) {
        return new TabBarContentConfigurator(navigationListener);
    }

    /**
     * Only the tab bar tag is kept. If it is missing from the results, tabBarItems keeps its
     * earlier value.
     */
    @Override
    public void onAllNavigationDataLoadingFinished(ArrayList<NavigationDataLoadingSynchronizer.Result> result) {
        for (NavigationDataLoadingSynchronizer.Result r : result) {
            if (r.dataTag.equals("TAB_BAR_DATA_TAG")) {
                tabBarItems = r.navigationMenuItems;
            }
        }

        navigationDataLoadingSynchronizer = null;
        preloadListener.onPreloadReady();
    }

    @Override
    public void onNavigationDataLoadingFailure(Exception error) {
        navigationDataLoadingSynchronizer = null;
        preloadListener.handleException(error);
    }

    private class TabBarContentConfigurator extends ContentConfigurator implements NavigationProvider.Listener{

        private FragmentManager fragmentManager;
        private TabNavigationProvider tabBarNavigator;

        public TabBarContentConfigurator(NavigationListener navigationListener) {
            super(navigationListener);
        }

        @Override
        public int getContentViewResourceId() {
            return AppResources.LayoutResources.tab_bar_base_layout;
        }

        @Override
        public void setTitle(String title) {
            // the tab bar shows no title
        }

        @Override
        public void configureContent(Activity activity, boolean splashAnimation, FragmentManager fragmentManager,
                                     LayoutInflater layoutInflater, View inflatedContent, NavigationMenuItem.Type screenType) {

            // Stored for handleBackPress and addFragment, which dereference it and so must run
            // after this method.
            this.fragmentManager = fragmentManager;

            ViewStub tabBarStub =
                    (ViewStub) inflatedContent.findViewById(AppResources.IdResources.tap_bar);

            // The provider receives this configurator as listener, so tab selections come back
            // through onNavigationMenuItemSelected.
            tabBarNavigator =
                    new TabNavigationProvider(configuration.tabBarConfig,tabBarItems,this);
            tabBarNavigator.configureContent(tabBarStub,splashAnimation);

            // The HOME-type item, not the first one, is selected as the starting tab.
            NavigationMenuItem navigationMenuItem =
                    NavigationMenuItem.getNavigationMenuItemByType(tabBarNavigator.navigationMenuItems, NavigationMenuItem.Type.HOME) ;
            tabBarNavigator.selectNavigationMenuItem(navigationMenuItem);
        }

        @Override
        public void addBackButton() {
        }

        @Override
        public void addHomeButton() {
        }

        /**
         * The fragment in the container may consume the press first. Otherwise an inner screen
         * reselects the current tab, and a root screen, or a missing tab navigator, finishes the
         * activity.
         */
        @Override
        public void handleBackPress() {

            int backstackCount = fragmentManager.getBackStackEntryCount();

            if (!BackNavigationHelper.handleBackPressedInFragmentIfNeeded(fragmentManager, navigationListener.getFragmentContainerID())) {

                if (backstackCount  > 0 && tabBarNavigator != null) {
                    tabBarNavigator.selectNavigationMenuItem(tabBarNavigator.selectedNavigationMenuItem);
                } else {
                    // Back pressed on root, call finish
                    navigationListener.finishActivity();
                }
            }
        }

        /**
         * Same back stack handling as the side-menu version, with no button, drawer or
         * visibility-hint changes; a top-level replace pops one existing entry first.
         */
        @Override
        public void addFragment(Fragment fragment, int targetContainerId, boolean addToBackStack, NavigationMenuItem.Type navigationMenuItemType) {

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.setTransition( FragmentTransaction.TRANSIT_NONE);
            if (addToBackStack) {
                transaction.addToBackStack((String) null);
            } else {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
            }

            // A container id of 0 means the platform's tab content container.
            transaction.replace(targetContainerId == 0 ? android.R.id.tabcontent : targetContainerId ,fragment);
            transaction.commit();
        }

        @Override
        public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem) {
            // No custom view holder is supplied for tab items.
            return null;
        }

        @Override
        public void loadChildNavigationMenuItems(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem) {
        }

        @Override
        public void onNavigationMenuItemSelected(NavigationProvider provider, NavigationMenuItem navigationMenuItem) {
            // Each tab selection is passed straight to the navigation listener.
            navigationListener.handleNavigationMenuItemSelection(navigationMenuItem);
        }
    }

}
