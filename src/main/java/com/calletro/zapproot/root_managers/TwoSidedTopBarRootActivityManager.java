/*
 * Loads the navigation items for a top bar with two sides, then builds that bar and runs fragment
 * navigation and back handling. setConfiguration reads the settings, preloadContent asks for up to
 * two tagged item lists, and onAllNavigationDataLoadingFinished puts each result on its side of
 * topBarItems. getContentConfigurator returns a TopBarContentConfigurator. Its configureContent
 * creates the TwoSidedTopBar over the shared topBarItems and selects a home item. Selections go to
 * navigationListener, addFragment swaps the fragments in, and handleBackPress steps back through
 * the back stack, then to the home item, then finishes the activity.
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

import com.calletro.util.ui.CustomTextView;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.helpers.BackNavigationHelper;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.internal.navigation.topbar.TwoSidedTopBar;

import java.util.ArrayList;
import java.util.Map;

/**
 This manager encapsulates the logic for apps having navigation menu displayed on top of the screen
 - the manager presents 2 navigation menus side by side on the top of the screen
 */
public class TwoSidedTopBarRootActivityManager extends RootActivityManager implements NavigationDataLoadingSynchronizer.Listener
{
    /**
     * Set by setConfiguration. preloadContent and the configurator both read it, so configuration
     * must come first.
     */
    private TopBarConfig topBarConfig;

    /**
     * Created up front but its lists start null until loading or restore fills them. The same
     * object is handed to TwoSidedTopBar.
     */
    private TwoSidedTopBar.NavigationMenuItemsPackage topBarItems = new TwoSidedTopBar.NavigationMenuItemsPackage();

    @Override
    public void restoreNavigationDataState(Bundle savedInstanceState)
    {
        // A missing key gives an empty list, so both sides are non-null after a restore.
        if (savedInstanceState.containsKey("TOP_BAR_LEFT_SIDE_DATA_TAG"))
        {
            topBarItems.leftSideNavigationMenuItems = savedInstanceState.getParcelableArrayList("TOP_BAR_LEFT_SIDE_DATA_TAG");
        }
        else
        {
            topBarItems.leftSideNavigationMenuItems = new ArrayList<>();
        }


        if (savedInstanceState.containsKey("TOP_BAR_RIGHT_SIDE_DATA_TAG"))
        {
            topBarItems.rightSideNavigationMenuItems = savedInstanceState.getParcelableArrayList("TOP_BAR_RIGHT_SIDE_DATA_TAG");
        }
        else
        {
            topBarItems.rightSideNavigationMenuItems = new ArrayList<>();
        }
    }

    @Override
    public void saveState(Bundle outState)
    {
        // A null side is not written. For example, if only the left side loaded, only the left key
        // is saved, and restore gives an empty right side.
        if (topBarItems.leftSideNavigationMenuItems != null)
        {
            outState.putParcelableArrayList("TOP_BAR_LEFT_SIDE_DATA_TAG", new ArrayList<>(topBarItems.leftSideNavigationMenuItems));
        }
        if (topBarItems.rightSideNavigationMenuItems != null)
        {
            outState.putParcelableArrayList("TOP_BAR_RIGHT_SIDE_DATA_TAG", new ArrayList<>(topBarItems.rightSideNavigationMenuItems));
        }
    }

    @Override
    public void setConfiguration(Map<String, String> rootConfig)
    {
        this.topBarConfig = new TopBarConfig();

        // parseBoolean gives false for a missing key or any value other than "true".
        this.topBarConfig.topBarSettings.shouldShowInnerscreenTitleInsteadOfIcon = Boolean.parseBoolean(rootConfig.get("show-innerscreen-title-instead-of-icon"));
        this.topBarConfig.topBarSettings.primaryValue = rootConfig.get(ConfigurationKeys.TOP_BAR_LEFT_UI_TAG);
        this.topBarConfig.topBarSettings.secondaryValue = rootConfig.get(ConfigurationKeys.TOP_BAR_RIGHT_UI_TAG);
        this.topBarConfig.topBarSettings.isLiveEnabled = Boolean.parseBoolean(rootConfig.get("enable-top-bar-live-button"));
    }

    @Override
    public void preloadContent(PreloadListener preloadListener)
    {
        this.preloadListener = preloadListener;

        navigationDataLoadingSynchronizer = new NavigationDataLoadingSynchronizer();

        // Each side is requested only when its value is configured.
        if (this.topBarConfig.topBarSettings.primaryValue != null)
        {
            navigationDataLoadingSynchronizer.addRequest(new NavigationDataLoader.ParentRequest(this.topBarConfig.topBarSettings.primaryValue, "TOP_BAR_LEFT_SIDE_DATA_TAG"));
        }
        if (this.topBarConfig.topBarSettings.secondaryValue != null)
        {
            navigationDataLoadingSynchronizer.addRequest(new NavigationDataLoader.ParentRequest(this.topBarConfig.topBarSettings.secondaryValue, "TOP_BAR_RIGHT_SIDE_DATA_TAG"));
        }
        navigationDataLoadingSynchronizer.loadAll(navigationDataLoader, this);
    }

    @Override
    public ContentConfigurator getContentConfigurator(NavigationListener navigationListener)
    {
        return new TopBarContentConfigurator(navigationListener);
    }
    protected class DataTags {
    }

    @Override
    public void onAllNavigationDataLoadingFinished(ArrayList<NavigationDataLoadingSynchronizer.Result> result)
    {
        // The tags must match the ones given in preloadContent. Other tags are skipped, and a side
        // with no result keeps its earlier list.
        for (NavigationDataLoadingSynchronizer.Result r : result)
        {
            if (r.dataTag.equals("TOP_BAR_LEFT_SIDE_DATA_TAG"))
            {
                this.topBarItems.leftSideNavigationMenuItems = r.navigationMenuItems;
            }
            else if (r.dataTag.equals("TOP_BAR_RIGHT_SIDE_DATA_TAG"))
            {
                this.topBarItems.rightSideNavigationMenuItems = r.navigationMenuItems;
            }
        }
        this.preloadListener.onPreloadReady();
    }

    @Override
    public void onNavigationDataLoadingFailure(Exception e)
    {
        this.preloadListener.handleException(e);
    }


    public interface ConfigurationKeys extends RootActivityManagerConfigurationKeys
    {
        public String TOP_BAR_LEFT_UI_TAG = "top-bar-left_ui-tag";
        public String TOP_BAR_RIGHT_UI_TAG = "top-bar-right_ui-tag";
    }

    private class TopBarConfig
    {
        public TwoSidedTopBar.TwoSidedTopBarConfiguration topBarSettings = new TwoSidedTopBar.TwoSidedTopBarConfiguration();
    }

    /**
     * Builds the top bar and also listens to it as a NavigationProvider.Listener. It keeps the
     * state that addFragment and handleBackPress share.
     */
    private class TopBarContentConfigurator extends ContentConfigurator implements NavigationProvider.Listener
    {
        private TwoSidedTopBar topBar;
        /**
         * homeItem is the item back navigation returns to. selectedItem is the last item picked,
         * and addFragment makes it activeItem once its fragment is added.
         */
        private NavigationMenuItem homeItem;
        private NavigationMenuItem activeItem;
        private NavigationMenuItem selectedItem;
        private CustomTextView titleView;
        private FragmentManager fragmentManager;

        public TopBarContentConfigurator(NavigationListener navigationListener)
        {
            super(navigationListener);
        }

        @Override
        public int getContentViewResourceId()
        {
            return AppResources.LayoutResources.two_sided_top_bar_base_layout;
        }

        @Override
        public void setTitle(String title)
        {
            // titleView stays null until configureContent runs, so calls made before that do
            // nothing.
            if (titleView != null)
                titleView.setText(title);
        }

        @Override
        public void configureContent(Activity rootActivity, boolean restoredFromSavedInstanceState, FragmentManager fragmentManager, LayoutInflater layoutInflater, View contentView, NavigationMenuItem.Type requestedNavigationMenuItemType)
        {
            this.fragmentManager = fragmentManager;
            // Passing this sets the configurator as the bar's listener for selection and view
            // holder calls.
            this.topBar = new TwoSidedTopBar(topBarConfig.topBarSettings, topBarItems, this);

            ViewStub topBarStub = (ViewStub) contentView.findViewById(AppResources.IdResources.top_bar_stub);
            View topBarLayout = topBar.configureContent(topBarStub, restoredFromSavedInstanceState);
            titleView = (CustomTextView) topBarLayout.findViewById(AppResources.IdResources.top_bar_title);

            // The on-screen back button follows the same path as the hardware back press.
            topBar.setBackButtonClickListener(backClickListener);

            // Runs last, after fragmentManager and topBar are set, because the selection is handed
            // to navigationListener.
            this.selectHomeItem(requestedNavigationMenuItemType);
        }

        @Override
        public void addBackButton()
        {
            this.topBar.presentBackButton();

            // The title appears only when the setting is on and the view exists.
            if (topBarConfig.topBarSettings.shouldShowInnerscreenTitleInsteadOfIcon && titleView != null)
            {
                titleView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void addHomeButton()
        {

        }


        @Override
        public void handleBackPress()
        {
            // The count is read before the inner helper runs, so the branches below use the count
            // from before any inner handling.
            int fragmentManagerBackStackEntryCount = this.fragmentManager.getBackStackEntryCount();

            // The fragment in the container gets the first chance to handle back.
            boolean didHandleInnerFragmentBackNavigation = BackNavigationHelper.handleBackPressedInFragmentIfNeeded(this.fragmentManager, this.navigationListener.getFragmentContainerID());
            if (didHandleInnerFragmentBackNavigation == false)
            {
                // The order is: pop this manager's back stack, else go home if another item is
                // active, else finish. For example, with no entries and a non-home item active,
                // back shows home, and a second back with home active finishes. Items are compared
                // by reference.
                if (fragmentManagerBackStackEntryCount > 0)
                {
                    this.fragmentManager.popBackStack();
                }
                else if (this.activeItem != null)
                {
                    if (this.homeItem != this.activeItem)
                    {
                        this.selectedItem = this.homeItem;
                        this.navigationListener.handleNavigationMenuItemSelection(this.homeItem);
                    }
                    else
                    {
                        this.navigationListener.finishActivity();
                    }
                }
                else
                {
                    this.navigationListener.finishActivity();
                }

                // The inner-screen title is hidden after any back step not handled inside the
                // fragment.
                if (topBarConfig.topBarSettings.shouldShowInnerscreenTitleInsteadOfIcon && titleView != null)
                {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void addFragment(Fragment attachedFragment, int containerID, boolean shouldAddToBackStack, NavigationMenuItem.Type navigationMenuItemType)
        {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            // 0 means no transition animation.
            fragmentTransaction.setTransition(0);

            if (shouldAddToBackStack)
            {
                // homeItem must be set here, and selectHomeItem leaves it null when the bar has no
                // items. Flag 1 pops inclusively, clearing the whole back stack so home sits at
                // the root.
                if (navigationMenuItemType.equals(this.homeItem.type))
                {
                    fragmentManager.popBackStack(null, 1);
                }
                else
                {
                    // Any other item is pushed so back can return from it, and the back button is
                    // shown.
                    fragmentTransaction.addToBackStack(null);
                    addBackButton();
                }
            }
            else
            {
                // A non-stacked add first removes one entry, if there is one.
                int backStackEntryCount = this.fragmentManager.getBackStackEntryCount();
                if (backStackEntryCount > 0)
                    this.fragmentManager.popBackStack();
            }
            // The item picked before this add becomes the active one that back handling checks.
            setActiveItem(selectedItem);

            // 0 means the caller gave no container, so content_frame is used.
            if (containerID == 0)
            {
                containerID = AppResources.IdResources.content_frame;
            }

            fragmentTransaction.replace(containerID, attachedFragment);
            fragmentTransaction.commit();
        }

        @Override
        public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationProvider forNavigationProvider, NavigationMenuItem navigationMenuItem)
        {
            // The view holder comes from the navigation listener whichever provider asks.
            return this.navigationListener.getNavigationMenuViewHolder(navigationMenuItem);
        }

        @Override
        public void loadChildNavigationMenuItems(NavigationProvider forNavigationProvider, NavigationMenuItem parentItem)
        {

        }

        @Override
        public void onNavigationMenuItemSelected(NavigationProvider forNavigationProvider, NavigationMenuItem selectedItem)
        {
            // Picking the item already shown is ignored. selectedItem changes only when a
            // different item is chosen.
            if (selectedItem != activeItem)
            {
                this.selectedItem = selectedItem;
                this.navigationListener.handleNavigationMenuItemSelection(selectedItem);
            }
        }

        private void selectHomeItem(NavigationMenuItem.Type requestedNavigationMenuItemType)
        {
            // A null type means the home type.
            if (requestedNavigationMenuItemType == null)
            {
                requestedNavigationMenuItemType = NavigationMenuItem.Type.HOME;
            }

            // If the bar has no items, nothing is selected and homeItem stays null.
            if (this.topBar.navigationMenuItems != null)
            {
                this.homeItem = NavigationMenuItem.getNavigationMenuItemByType(this.topBar.navigationMenuItems, requestedNavigationMenuItemType);
                if (this.homeItem == null)
                {
                    // If no item of that type exists, a bare item of the type is made so back
                    // navigation still has a target.
                    this.homeItem = new NavigationMenuItem(requestedNavigationMenuItemType);
                }
                this.selectedItem = this.homeItem;
                this.navigationListener.handleNavigationMenuItemSelection(this.homeItem);
            }
        }

        private void setActiveItem(NavigationMenuItem activeItem)
        {
            this.activeItem = activeItem;
        }

        /**
         * A field initializer, so the listener exists before configureContent passes it to the
         * bar.
         */
        private final View.OnClickListener backClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TopBarContentConfigurator.this.handleBackPress();
            }
        };

    }

}
