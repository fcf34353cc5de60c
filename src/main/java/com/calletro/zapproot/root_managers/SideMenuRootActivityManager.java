/*
 * Builds a root screen with an optional top bar and a drawer side menu. setConfiguration turns a
 * string map into a Configuration. preloadContent then queues one load request for each configured
 * UI tag and, when all finish, stores the results in sideMenuItems and topBarItems before
 * notifying the preload listener. The inner configurator builds the top bar and side menu from
 * those lists, swaps fragments in the content frame, and switches between back and toggle buttons
 * and drawer lock modes. setConfiguration must run before preloadContent and configureContent,
 * because both dereference configuration. saveState and restoreNavigationDataState carry the two
 * lists across recreation under fixed bundle keys.
 */
package com.calletro.zapproot.root_managers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.ui.CustomTextView;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.NavigationDataLoader;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.toolbar.ToolbarLayoutHelper;
import com.calletro.zapproot.internal.helpers.BackNavigationHelper;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;
import com.calletro.zapproot.internal.helpers.NavigationMenuItemChildrenLoader;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.internal.navigation.sidemenu.SideMenu;
import com.calletro.zapproot.internal.navigation.topbar.DefaultTopBar;
import com.calletro.zapproot.internal.navigation.topbar.DisabledLinkButtonsTopBar;
import com.calletro.zapproot.internal.navigation.topbar.base.TopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SideMenuRootActivityManager extends RootActivityManager implements NavigationDataLoadingSynchronizer.Listener{

    /**
     * setConfiguration reads these keys, and Boolean.parseBoolean turns any missing value into
     * false, so absent "hide" keys leave the top bar and its toggle shown.
     */
    public interface ConfigurationKeys extends RootActivityManagerConfigurationKeys {
        String TOP_BAR_UI_TAG               = "top-bar-ui-tag";
        String HIDE_TOP_BAR                 = "hide-top-bar";
        String HIDE_TOP_BAR_TOGGLE          = "hide-top-bar-toggle";
        String SIDE_MENU_SHOW_ICONS         = "side-menu-show_icons";
        String SIDE_MENU_DISPLAY_SEARCH     = "display-side-menu-search";
        String SIDE_MENU_FLAVOR             = "side-menu-flavor";
        String SIDE_MENU_RTL                = "side-menu-rtl";
        String SIDE_MENU_UI_TAG             = "side-menu-ui-tag";
        /** "true": inner screens show the top bar without link buttons (DisabledLinkButtonsTopBar). */
        String TOP_BAR_DISABLE_LINK_BUTTONS = "disable-top-bar-link-buttons";
    }

    /**
     * Rebuilt from scratch on every setConfiguration call, so no flag from an earlier map
     * survives.
     */
    private class Configuration {

        public boolean                          showTopBar;
        public boolean                          disableLinkButtons;
        public DefaultTopBar.Configuration      topBarConfiguration  = new DefaultTopBar.Configuration();
        public SideMenu.SideMenuConfig          sideMenuConfiguration = new SideMenu.SideMenuConfig();
    }

    /**
     * Set either by the load callback or by restoreNavigationDataState, and handed to SideMenu in
     * configureContent.
     */
    private List<NavigationMenuItem>    sideMenuItems;
    private List<NavigationMenuItem>    topBarItems;

    /**
     * Created by the inner configurator only while the top bar is shown, so it stays null when
     * HIDE_TOP_BAR is true, and every use checks for null.
     */
    private ToolbarLayoutHelper         topBarController;

    private Configuration               configuration;

    /**
     * The last fragment passed to addFragment, kept so its menu visibility and user-visible hint
     * can be switched off when another fragment replaces it.
     */
    private Fragment                    currentFragment;

    /**
     * A list is copied into an ArrayList because putParcelableArrayList takes that type; a null
     * list writes no key, and restore then falls back to an empty list.
     */
    @Override
    public void saveState(Bundle bundle) {
        if (sideMenuItems != null) {
            bundle.putParcelableArrayList("SIDE_MENU_DATA_TAG",new ArrayList<NavigationMenuItem>(sideMenuItems));
        }
        if (topBarItems != null) {
            bundle.putParcelableArrayList("TOP_BAR_DATA_TAG",new ArrayList<NavigationMenuItem>(topBarItems));
        }
    }

    /**
     * A missing key gives an empty list rather than null, so SideMenu and the top bar always
     * receive a list after a restore.
     */
    @Override
    public void restoreNavigationDataState(Bundle bundle) {
        if (bundle.containsKey("SIDE_MENU_DATA_TAG")) {
            sideMenuItems = bundle.getParcelableArrayList("SIDE_MENU_DATA_TAG");
        }
        else {
            sideMenuItems = new ArrayList<NavigationMenuItem>();
        }
        if (bundle.containsKey("TOP_BAR_DATA_TAG")) {
            topBarItems = bundle.getParcelableArrayList("TOP_BAR_DATA_TAG");
        }
        else {
            topBarItems = new ArrayList<NavigationMenuItem>();
        }
    }

    /**
     * parseBoolean is true only for "true" in any letter case, so {"hide-top-bar":"TRUE"} gives
     * showTopBar false, while "yes" or a missing key leaves it true.
     */
    @Override
    public void setConfiguration(Map<String, String> configuration) {
        this.configuration = new Configuration();
        this.configuration.showTopBar = !Boolean.parseBoolean(configuration.get(ConfigurationKeys.HIDE_TOP_BAR));
        this.configuration.disableLinkButtons = Boolean.parseBoolean(configuration.get(ConfigurationKeys.TOP_BAR_DISABLE_LINK_BUTTONS));

        this.configuration.topBarConfiguration.uiTag = configuration.get(ConfigurationKeys.TOP_BAR_UI_TAG);

        this.configuration.topBarConfiguration.hasToggleButton =
                !Boolean.parseBoolean(configuration.get(ConfigurationKeys.HIDE_TOP_BAR_TOGGLE));

        // These two keys are read as literals rather than through ConfigurationKeys.
        this.configuration.topBarConfiguration.isLiveEnabled =
                Boolean.parseBoolean(configuration.get("enable-top-bar-live-button"));

        this.configuration.topBarConfiguration.shouldShowInnerscreenTitleInsteadOfIcon =
                Boolean.parseBoolean(configuration.get ("show-innerscreen-title-instead-of-icon"));

        this.configuration.sideMenuConfiguration.title = configuration.get(ConfigurationKeys.SIDE_MENU_UI_TAG);

        this.configuration.sideMenuConfiguration.searchEnabled = Boolean.parseBoolean(configuration.get(ConfigurationKeys.SIDE_MENU_DISPLAY_SEARCH));

        this.configuration.sideMenuConfiguration.showIcons =
                Boolean.parseBoolean(configuration.get(ConfigurationKeys.SIDE_MENU_SHOW_ICONS));

        this.configuration.sideMenuConfiguration.collapsible = Boolean.parseBoolean(configuration.get(ConfigurationKeys.SIDE_MENU_RTL));

        this.configuration.sideMenuConfiguration.flavor =
                SideMenu.Flavor.tryParse(configuration.get(ConfigurationKeys.SIDE_MENU_FLAVOR));
    }

    /**
     * Needs configuration to be set already; a request is added only for each UI tag that is
     * non-null. The data tag strings must match those checked in
     * onAllNavigationDataLoadingFinished and used by saveState.
     */
    @Override
    public void preloadContent(PreloadListener preloadListener) {

        // Stored so the asynchronous callbacks below can report success or failure.
        this.preloadListener = preloadListener;

        navigationDataLoadingSynchronizer = new NavigationDataLoadingSynchronizer();

        // register this request because we have a top bar that wants content
        if (configuration.topBarConfiguration.uiTag != null) {
            navigationDataLoadingSynchronizer.addRequest(
                    new NavigationDataLoader.ParentRequest(configuration.topBarConfiguration.uiTag, "TOP_BAR_DATA_TAG"));
        }

        // register this because we have a side menu that wants content
        if (configuration.sideMenuConfiguration.title != null) {
                navigationDataLoadingSynchronizer.addRequest(
                        new NavigationDataLoader.ParentRequest(configuration.sideMenuConfiguration.title, "SIDE_MENU_DATA_TAG"));
        }

        // This object is passed as the listener, so the results arrive in
        // onAllNavigationDataLoadingFinished or onNavigationDataLoadingFailure.
        navigationDataLoadingSynchronizer.loadAll(navigationDataLoader,this);


    }

     @Override
    public ContentConfigurator getContentConfigurator(NavigationListener navigationListener) {
        return new SideMenuContentConfigurator(navigationListener);
    }

    /**
     * Each result is matched by its data tag, and unknown tags are ignored. A list with no
     * matching result keeps its earlier value, which may be null.
     */
    @Override
    public void onAllNavigationDataLoadingFinished(ArrayList<NavigationDataLoadingSynchronizer.Result> result) {
        for (NavigationDataLoadingSynchronizer.Result r : result) {
            if (r.dataTag.equals("SIDE_MENU_DATA_TAG")) {
                sideMenuItems = r.navigationMenuItems;
            }
            else if (r.dataTag.equals("TOP_BAR_DATA_TAG")) {
                topBarItems = r.navigationMenuItems;
            }
        }

        // The synchronizer reference is dropped on both success and failure before the listener is
        // called.
        navigationDataLoadingSynchronizer = null;
        preloadListener.onPreloadReady();
    }

    @Override
    public void onNavigationDataLoadingFailure(Exception error) {
        navigationDataLoadingSynchronizer = null;
        preloadListener.handleException(error);
    }

    //// Private Content Configurator
    private class SideMenuContentConfigurator extends ContentConfigurator implements SideMenu.Listener {

        /**
         * Stored in configureContent; handleBackPress and addFragment dereference it, so they must
         * only be called after configureContent.
         */
        private FragmentManager   fragmentManager;

        private TopBar  topBar;
        private SideMenu        sideMenu;
        /**
         * Updated only by the ActionBarDrawerToggle callbacks, so it stays false when
         * setupDrawerToggle never ran.
         */
        private boolean         drawerOpen = false;
        /**
         * The type of the first side-menu item at setup. A back press on the root screen returns
         * to it before it finishes the activity.
         */
        private NavigationMenuItem.Type     selectedType;

        /**
         * The fields from here down are looked up in configureContent and stay null when the top
         * bar is hidden or its stub or views are absent, so each use checks them.
         */
        private DrawerLayout    drawerLayout;
        private View            toggleButton;
        private CustomTextView  titleView;
        private ImageView       iconView;
        private View            backContainer;

        public SideMenuContentConfigurator(NavigationListener navigationListener) {
            super(navigationListener);
        }

        @Override
        public int getContentViewResourceId() {
            return AppResources.LayoutResources.side_menu_base_layout;
        }

        @Override
        public void setTitle(String title) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        /**
         * The top bar is built first so that topBarController already exists when the side menu is
         * wired to it below.
         */
        @Override
        public void configureContent(Activity activity, boolean splashAnimation, FragmentManager fragmentManager,
                                     LayoutInflater layoutInflater, View inflatedContent, NavigationMenuItem.Type screenType) {

                this.fragmentManager = fragmentManager;

            if (configuration.showTopBar) {
                ViewStub topBarStub =
                        (ViewStub) inflatedContent.findViewById(AppResources.IdResources.top_bar_stub);

                View inflatedTopBarContent = null;

                if (topBarStub != null) {
                    // disableLinkButtons chooses the top bar class; both receive the same
                    // configuration, items and this configurator as listener.
                    topBar = configuration.disableLinkButtons
                            ? new DisabledLinkButtonsTopBar(configuration.topBarConfiguration, topBarItems, this)
                            : new DefaultTopBar(configuration.topBarConfiguration,topBarItems,this);

                    inflatedTopBarContent = topBar.configureContent(topBarStub,splashAnimation);

                    toggleButton =
                            inflatedTopBarContent.findViewById(AppResources.IdResources.top_bar_toggle_button);

                    titleView = (CustomTextView) inflatedTopBarContent.findViewById(AppResources.IdResources.top_bar_title);

                    iconView = (ImageView) inflatedTopBarContent.findViewById(AppResources.IdResources.top_bar_icon);

                    backContainer = inflatedTopBarContent.findViewById(AppResources.IdResources.top_bar_back_container);
                }

                // created even when the top bar stub is missing
                topBarController = new ToolbarLayoutHelper(activity,inflatedTopBarContent);
            }

            // Without a drawer_layout no side menu is built and sideMenu stays null.
            // handleBackPress then pops the back stack or finishes directly, and addFragment skips
            // drawer locking.
            drawerLayout = (DrawerLayout) inflatedContent.findViewById(AppResources.IdResources.drawer_layout);

            if (drawerLayout != null) {
                sideMenu = new SideMenu(configuration.sideMenuConfiguration,sideMenuItems,this);


                    ViewStub stubViewHolder =
                            (ViewStub) drawerLayout.findViewById(AppResources.IdResources.side_menu_stub);

                    // When the top bar is shown, the inflated side menu becomes the toolbar
                    // helper's content view and the drawer becomes its below-view.
                    View inflatedSideMenuViewHolder = sideMenu.configureContent(stubViewHolder,splashAnimation);
                if (topBarController != null) {
                    topBarController.setContentView(inflatedSideMenuViewHolder);

                    topBarController.setBelowView(drawerLayout);
                }

                selectDefaultMenuItem();

                // Without the toggle the drawer gets no click or open/close tracking, and
                // addFragment keeps it locked open instead.
                if (configuration.topBarConfiguration.hasToggleButton) {
                    setupDrawerToggle(activity);
                }
            }
        }

        /**
         * The first side-menu entry is the default screen. A null or empty list, or a null first
         * entry, leaves selectedType null and selects nothing.
         */
        private void selectDefaultMenuItem() {
            if (sideMenu.navigationMenuItems != null && !sideMenu.navigationMenuItems.isEmpty()) {
                NavigationMenuItem defaultMenuItem = sideMenu.navigationMenuItems.get(0);
                if (defaultMenuItem != null) {
                    selectedType = defaultMenuItem.type;
                    sideMenu.selectNavigationMenuItem(defaultMenuItem);
                }
            }
        }

        /**
         * Undoes addBackButton: the toggle comes back and the back container is hidden with its
         * click listener removed.
         */
        private void showToggleButton() {
            if (toggleButton != null) {
                toggleButton.setVisibility(View.VISIBLE);
            }
            if (backContainer != null) {
                backContainer.setVisibility(View.GONE);
                backContainer.setOnClickListener(null);
            }
        }


        /**
         * Replaces the toggle with the back container, whose click runs handleBackPress. In title
         * mode it also shows the title in place of the icon; handleBackPress switches them back.
         */
        @Override
        public void addBackButton() {
            if (toggleButton != null) {
                toggleButton.setVisibility(View.GONE);
            }
            if (backContainer != null) {
                backContainer.setVisibility(View.VISIBLE);
                backContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBackPress();
                    }
                });
            }
            if (configuration.topBarConfiguration.shouldShowInnerscreenTitleInsteadOfIcon) {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void addHomeButton() {
        }

        /**
         * The fragment in the container gets the first chance to consume the press. If it does,
         * nothing else runs, not even the icon and title reset at the end.
         */
        @Override
        public void handleBackPress() {
            // The count is read before the helper is asked, so the branch below uses the back
            // stack size as it was when back was pressed.
            int backstackCount = fragmentManager.getBackStackEntryCount();

            if (!BackNavigationHelper.handleBackPressedInFragmentIfNeeded(fragmentManager, navigationListener.getFragmentContainerID())) {

                // On an inner screen the current side-menu item is selected again when a side menu
                // exists; otherwise one back stack entry is popped.
                if (backstackCount > 0) {
                    if (sideMenu != null) {
                        // Reselects the current side-menu item, even though it is already selected.
                        sideMenu.selectNavigationMenuItem(sideMenu.selectedNavigationMenuItem);
                    } else {
                        fragmentManager.popBackStack();
                    }
                } else {
                    // Back pressed on root

                    // If the side menu's default item is not selected, select it instead of finishing.
                    if (sideMenu != null) {
                        NavigationMenuItem originallySelectedItem =
                                NavigationMenuItem.getNavigationMenuItemByType(sideMenu.navigationMenuItems,selectedType);
                        // The example has HOME as the default type, the SEARCH item selected and
                        // an empty back stack. The first back press selects HOME, and the next one
                        // finishes the activity.
                        if (originallySelectedItem != null && !(sideMenu.selectedNavigationMenuItem.type == selectedType)) {
                            sideMenu.selectNavigationMenuItem(originallySelectedItem);
                        } else {
                            navigationListener.finishActivity();
                        }
                    } else {
                        navigationListener.finishActivity();
                    }
                }

                // Show the icon again in place of the title
                if (configuration.topBarConfiguration.shouldShowInnerscreenTitleInsteadOfIcon) {
                    if (iconView != null) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * With addToBackStack the transaction is recorded and the back button shown. Otherwise one
         * existing entry, if any, is popped and the toggle is restored. For example, with one
         * entry a top-level replace pops it first, so the stack returns to zero.
         */
        @Override
        public void addFragment(Fragment fragment, int targetContainerId, boolean addToBackStack, NavigationMenuItem.Type navigationMenuItemType) {

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            if (addToBackStack) {
                transaction.addToBackStack((String) null);
                addBackButton();
            } else {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    showToggleButton();
                }
            }
            // With a toggle the drawer is locked closed on inner screens and unlocked at top
            // level; without one it stays locked open. drawerLayout is non-null here because
            // sideMenu is only created when the drawer exists.
            if (sideMenu != null) {
                if (configuration.topBarConfiguration.hasToggleButton) {
                    if (addToBackStack) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                }
            }
            // A container id of 0 means the default content_frame.
            transaction.replace(targetContainerId == 0 ? AppResources.IdResources.content_frame : targetContainerId, fragment);
            transaction.commit();

            // side menu fragments appear and disappear, so we need to tell them
            if (fragment != currentFragment) { // are we changing the fragment?
                // Passing the same fragment again leaves both visibility flags as they are.
                if (currentFragment != null) { // is there a fragment to start with
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) { // are we setting a fragment
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }

                currentFragment = fragment;
            }

            // now we're in the new fragment and can ask if it's an overlay,
            // and set the bg color and resize the content area in needed
            if (topBarController != null && fragment instanceof RootFragmentI) {
                // An overlaying fragment gets its own background color and an adjusted layout; any
                // other RootFragmentI puts the content below the anchor. Fragments that do not
                // implement the interface leave the top bar layout unchanged.
                if (((RootFragmentI)fragment).shouldOverlayTopBar()) {
                    topBarController.setBackgroundColorName(((RootFragmentI)fragment).getTopBarColorName());
                    topBarController.adjustLayout();
                } else {
                    topBarController.alignBelowAnchor();
                }
            }
        }

        /**
         * View holders come from the navigation listener whichever provider asks.
         */
        @Override
        public NavigationMenuViewHolder getNavigationMenuViewHolder(NavigationProvider navigationProvider, NavigationMenuItem navigationMenuItem) {
            return navigationListener.getNavigationMenuViewHolder(navigationMenuItem);
        }

        @Override
        public void loadChildNavigationMenuItems(NavigationProvider navigationProvider, NavigationMenuItem menuItem) {

            // Children are loaded only for the side menu; requests from the top bar are ignored.
            // The loader uses the outer navigationDataLoader and is given the side menu.
            if (navigationProvider == sideMenu) {
                NavigationMenuItemChildrenLoader loader =
                        new NavigationMenuItemChildrenLoader(navigationDataLoader,menuItem,sideMenu);
                loader.load();

            }
        }

        @Override
        public void onNavigationMenuItemSelected(NavigationProvider provider, NavigationMenuItem navigationMenuItem) {
            // Navigation happens first, then the drawer is closed, but only in toggle mode,
            // because without a toggle the drawer is kept locked open.
            navigationListener.handleNavigationMenuItemSelection(navigationMenuItem);

            if (configuration.topBarConfiguration.hasToggleButton && sideMenu != null) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }

        @Override
        public void onSearchFocus(SideMenu sideMenu) {
            // A search focus is handled as the selection of a new SEARCH-type item, always on this
            // configurator's own side menu rather than the argument.
            NavigationMenuItem menuItem = new NavigationMenuItem(NavigationMenuItem.Type.SEARCH);
            onNavigationMenuItemSelected(this.sideMenu,menuItem);
        }

        /**
         * Uses drawerOpen to pick open or close; the analytics event is logged only when the
         * drawer is opened.
         */
        private void toggleDrawer() {
            if (sideMenu != null) {
                if (drawerOpen) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                    AnalyticsAgentUtil.logEvent("Toolbar: Side Menu Button Clicked");
                }
            }
        }

        /**
         * The toggle button opens and closes the drawer. The ActionBarDrawerToggle serves only as
         * the drawer listener that keeps drawerOpen in step with the drawer's real state.
         */
        private void setupDrawerToggle(Activity activity) {

                if (toggleButton != null) {
                    toggleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleDrawer();
                        }
                    });
                }


            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity,drawerLayout,
                            AppResources.StringResources.drawer_open, AppResources.StringResources.drawer_closed) {
                        @Override
                        public void onDrawerClosed(View drawerView) {
                            drawerOpen = false;
                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {
                            drawerOpen = true;
                        }
                    };

            // setDrawerListener sets a single listener, replacing any set earlier.
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }
}
