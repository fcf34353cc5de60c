package com.calletro.zapproot;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.helpers.NavigationDataLoadingSynchronizer;

import java.util.Map;

/**
 * Base for the root activity's navigation logic. It preloads data, saves and restores its state,
 * takes string configuration and builds the ContentConfigurator that lays out the screen.
 */
public abstract class RootActivityManager {
    /**
     * Configuration keys for RootActivityManager instance.
     */
    public interface RootActivityManagerConfigurationKeys {
        /**
         * Shows the title of the current inner screen instead of the application icon.
         */
        public static final String SHOW_INNERSCREEN_TITLE_INSTEAD_OF_ICON = "show-innerscreen-title-instead-of-icon";
        /**
         * These strings are keys of the map passed to setConfiguration, so changing a value stops
         * existing configuration from matching.
         */
        public static final String TOP_BAR_ENABLE_LIVE_BUTTON = "enable-top-bar-live-button";
    }

    /**
     * Interface that can be implemented in order to proxy data preload events.
     */
    public interface PreloadListener {
        /**
         * Called when application data preload failed because of thrown exception.
         */
        public void handleException( Exception e );
        /**
         * Called when application data preload done and it's ready to use.
         */
        public void onPreloadReady();
    }

    /**
     * Interface used by {@link com.calletro.zapproot.RootActivityManager.ContentConfigurator} instance
     * in order to notify RootActivityManager's implementation about navigation actions.
     */
    public interface NavigationListener {
        /**
         * Returns the user to the root screen of the application.
         */
        public void backToHomeScreen();
        /**
         * Gets the identifier of the Fragment container view defined in layout file.
         * @return Identifier of the Fragment container view.
         */
        public int getFragmentContainerID();
        /**
         * Called when one of the menu items is selected.
         */
        public void handleNavigationMenuItemSelection( NavigationMenuItem item );
        /**
         * Lets the configurator ask which view holder describes how a given menu item is drawn.
         */
        public NavigationMenuViewHolder getNavigationMenuViewHolder( NavigationMenuItem item);
        /**
         * Asks the implementation to finish the hosting activity.
         */
        public void finishActivity();
    }
    /**
     * Base class that can be used by derived RootActivityManager in order to handle navigation
     * of the application.
     */
    public abstract class ContentConfigurator {
        /**
         * Instance of the {@link NavigationListener} that can be used to notify implementation
         * of # RootActivityManager abstract class about navigation of the application.
         */
        protected NavigationListener navigationListener;

        /**
         * Public constructor that has to be used by derived classes.
         */
        public ContentConfigurator( NavigationListener navigationListener ) {
            // ContentConfigurator is a non-static inner class, so each instance is tied to an
            // enclosing RootActivityManager. The listener is stored as given, with no null check.
            this.navigationListener = navigationListener;
        }

        /**
         * Gets resource identifier of the layout file that
         * has to be used as content view of the application.
         * @return Identifier of layout file.
         */
        public abstract int getContentViewResourceId();
        /**
         * Fills the inflated contentView with the screen. isInstanceStateSaved lets
         * implementations tell a fresh start from a recreation that already has saved state.
         */
        public abstract void configureContent( Activity activity,
                                               boolean isInstanceStateSaved,
                                               FragmentManager fragmentManager,
                                               LayoutInflater layoutInflater,
                                               View contentView,
                                               NavigationMenuItem.Type type );
        /**
         * No-op by default; override to react to a configuration change.
         */
        public void onConfigurationChanged( Activity activity,
                                            boolean isInstanceStateSaved,
                                            Configuration newConfiguration ) {

        }

        /**
         * Can be used to perform extra setup when the activity starts.
         * @param activity Instance of # Activity class that calls this method.
         * @param isInstanceStateSaved Flag indicates is instance state saved for the # Activity.
         * @see android.app.Activity#onStart()
         * @see com.calletro.zapproot.RootActivityManager.ContentConfigurator#configureContent(Activity, boolean, FragmentManager, LayoutInflater, View, com.calletro.zapproot.datatype.NavigationMenuItem.Type)
         */
        public void onActivityStart( Activity activity, boolean isInstanceStateSaved ) {

        }

        /**
         * Asks {@link com.calletro.zapproot.RootActivityManager.ContentConfigurator} if it
         * supports Inner Fragment handling.
         * The default implementation returns true.
         * @return True if your ContentConfigurator supports Inner Fragment handling. False otherwise.
         */
        public boolean isSupportInnerFragment() {
            // Returning false tells callers that this configurator does not handle inner
            // fragments.
            return true;
        }

        /**
         * Called when user hits the back button.
         */
        public abstract void handleBackPress();

        /**
         * Set the title on the action bar or anywhere else to make it appear on the top.<br>
         * Called when the title has to be displayed on the current screen.
         *
         * @param title - the title string to be displayed.
         */
        public abstract void setTitle(String title);

        /**
         * Called to hide the home button on the action bar or to enable back button.
         */

        public abstract void addBackButton();

        /**
         * Called to display the home button on the action bar or to disable the back button.
         */
        public abstract void addHomeButton();

        /**
         * Called when new fragment has to be added to the layout.
         *
         * @param fragment          - the fragment object.
         * @param layoutID          - the layout identifier.
         * @param backPressedBefore - whether the back button was pressed before.
         * @param type              - the type of the menu item.
         */
        public abstract void addFragment(Fragment fragment, int layoutID, boolean backPressedBefore, NavigationMenuItem.Type type);
    }

    /**
     * All three start null and are set later by derived classes or by setNavigationDataLoader, so
     * code using them must allow for null until then.
     */
    protected NavigationDataLoader navigationDataLoader;
    protected PreloadListener preloadListener;
    protected NavigationDataLoadingSynchronizer navigationDataLoadingSynchronizer;

    /**
     * Allows {@link NavigationDataLoader} instance to be attached to RootActivityManager.
     *
     * @param navigationDataLoader Instance of the NavigationDataLoader interface.
     */
    public void setNavigationDataLoader( NavigationDataLoader navigationDataLoader ) {
        // Replaces any loader set before; null is stored as given.
        this.navigationDataLoader = navigationDataLoader;
    }

    /**
     * Defines which data should be pre-loaded before data preload is reported as done.
     * @param preloadListener Instance of {@link PreloadListener} interface that has to be called by
     *                        RootActivityManager's derived implementation when data preload is done.
     */
    public abstract void preloadContent( PreloadListener preloadListener );


    /**
     * <p>
     * Lets # RootActivityManager instance save its state as a part of Activity instance state.
     * </p>
     * @param outState # Bundle object that has to be filled by RootActivityManager instance state data.
     * @see  Activity#onSaveInstanceState(Bundle)
     */
    public abstract void saveState( Bundle outState );

    /**
     * <p>
     * Used to restore #RootActivityManager state from # Bundle
     * </p>
     * @see Activity#onCreate(Bundle)
     */
    public abstract void restoreNavigationDataState( Bundle savedState );

    /**
     * Used to configure RootActivityManager instance using custom data.
     * @param configuration Map of configuration name and values.
     * @see com.calletro.zapproot.RootActivityManager.RootActivityManagerConfigurationKeys
     */
    public abstract void setConfiguration( Map<String, String> configuration );

    /**
     * @param navigationListener - the listener that is used to create the current content configurator.
     * @return Instance of the ContentConfigurator.
     */
    public abstract ContentConfigurator getContentConfigurator( NavigationListener navigationListener );
}
