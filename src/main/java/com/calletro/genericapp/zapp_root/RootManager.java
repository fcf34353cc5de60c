/*
 * Builds the app's single RootActivityManager, which sets the root navigation layout. The
 * constructor prefers a ROOT_ACTIVITY_MANAGER plugin from the PluginManager. Without one it picks
 * a built-in manager: TV browsing on TV devices, a side menu when no left navbar collection is
 * configured, or a two-sided top bar when one is. Built-in managers are configured with string
 * maps built from AppData properties and GenericAppConfigurationUtil flags, and every manager gets
 * a CalletroNavigationDataLoader before use.
 */
package com.calletro.genericapp.zapp_root;

import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.zapproot.RootActivityManager;
import com.calletro.zapproot.root_managers.SideMenuRootActivityManager;
import com.calletro.zapproot.root_managers.TvBrowseManager;
import com.calletro.zapproot.root_managers.TwoSidedTopBarRootActivityManager;

import java.util.HashMap;

public class RootManager {

    private final static String TAG = RootManager.class.getSimpleName();
    private RootActivityManager rootActivityManager;
    private PluginManager pluginManager;

    private static RootManager instance;

    //configuration
    private static final String DRAG_AND_DROP = "DRAG_AND_DROP";
    private static final String TWO_LEVEL = "TWO_LEVEL";
    private static final String SIMPLE = "SIMPLE";

    /**
     * Menu flavor codes from configuration, translated into the flavor names above by
     * getConvertedSideMenuFlavor.
     */
    private static final String CONFIG_MENU_TYPE_ONE ="1";
    private static final String CONFIG_MENU_TYPE_TWO ="2";
    private static final String CONFIG_MENU_TYPE_THREE ="3";

    public RootActivityManager rootActivityManager() {
        return rootActivityManager;
    }

    /**
     * Only the first call's pluginManager is used; later calls return the existing instance
     * whatever argument they pass.
     */
    public static RootManager getInstance(PluginManager pluginManager) {
        if (instance == null) {
            instance = new RootManager(pluginManager);
        }
        return instance;
    }

    public static RootManager getInstance() {
        return getInstance(PluginManager.getInstance());
    }

    private RootManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
        // The manager is chosen once here, so configuration read after the first getInstance call
        // does not change it.
        rootActivityManager = getRootActivityManager();
    }

    private RootActivityManager getRootActivityManager() {

        RootActivityManager rootActivityManager = getRootPlugin();
        if(rootActivityManager == null) {
            rootActivityManager = getDefaultRootManager();
        }

        // Set after selection on both the plugin and built-in paths, so every manager gets the
        // same kind of loader.
        rootActivityManager.setNavigationDataLoader(new CalletroNavigationDataLoader());
        return rootActivityManager;
    }

    private RootActivityManager getRootPlugin() {
        RootActivityManager rootActivityManager = null;
        // Any failure, such as a plugin instance that is not a RootActivityManager, is logged and
        // yields null, which makes the caller fall back to a built-in manager.
        try {
            PluginManager.InitiatedPlugin initiatedPlugin = pluginManager.getInitiatedPlugin(Plugin.Type.ROOT_ACTIVITY_MANAGER);
            if(initiatedPlugin != null) {
                RootActivityManager plugin = (RootActivityManager)initiatedPlugin.instance;
                plugin.setConfiguration(initiatedPlugin.configuration);
                rootActivityManager = plugin;
            }
        } catch (Exception e) {
            APLogger.error(TAG, "error initializing the root manager plugin", e);
        }

        return rootActivityManager;
    }

    private RootActivityManager getDefaultRootManager() {
        RootActivityManager rootActivityManager;

        String leftCategoryID = getLeftTopBarUITag();
        // TV takes priority over any navbar properties; otherwise a configured left navbar
        // collection selects the two-sided top bar.
        if(OSUtil.isTv()) {
            rootActivityManager = getTvRootManagerPlugin();
        } else if (leftCategoryID == null) {
            rootActivityManager = getSideMenuRootActivityManagerPlugin();
        } else {
            rootActivityManager = getTwoSidedTopBarRootActivityManagerPlugin(leftCategoryID);
        }

        return rootActivityManager;
    }

    private String getTvMenuUITag() {
        return "tv_menu_collection";
    }

    private RootActivityManager getTvRootManagerPlugin() {
        RootActivityManager rootActivityManager;
        TvBrowseManager tvBrowseManager = new TvBrowseManager();
        HashMap<String, String> pluginConfig = new HashMap<>();

        // TV always uses the fixed tv_menu_collection tag rather than a property lookup.
        pluginConfig.put("side-menu-ui-tag", getTvMenuUITag());
        tvBrowseManager.setConfiguration(pluginConfig);

        rootActivityManager = tvBrowseManager;
        return rootActivityManager;
    }

    private RootActivityManager getTwoSidedTopBarRootActivityManagerPlugin(String leftUiTag) {
        RootActivityManager twoSidedTopBarRootActivityManager = new TwoSidedTopBarRootActivityManager();
        String topBarUITag = getTopBarUITag();

        HashMap<String, String> pluginConfig = new HashMap<>(5);
        pluginConfig.put("top-bar-left_ui-tag", leftUiTag);
        pluginConfig.put("top-bar-right_ui-tag", topBarUITag);
        // This layout reads isLiveModeEnabled for the live button, while the side menu layout
        // reads isLiveSectionEnabled for the same key.
        pluginConfig.put("enable-top-bar-live-button", String.valueOf(GenericAppConfigurationUtil.isLiveModeEnabled()));
        pluginConfig.put("show-innerscreen-title-instead-of-icon", String.valueOf(GenericAppConfigurationUtil.shouldShowInnerscreenTitleInsteadOfIcon()));
        twoSidedTopBarRootActivityManager.setConfiguration(pluginConfig);

        return twoSidedTopBarRootActivityManager;
    }

    private RootActivityManager getSideMenuRootActivityManagerPlugin() {
        RootActivityManager sideMenuRootActivityManagerPlugin;
        String topBarUITag = getTopBarUITag();
        String sideMenuUITag = getSideMenuUITag();

        HashMap<String, String> pluginConfig = new HashMap<>(10);

        // With no top bar collection the bar is hidden and top-bar-ui-tag holds null; a null side
        // menu tag is stored the same way.
        pluginConfig.put("hide-top-bar", String.valueOf(topBarUITag == null));
        pluginConfig.put("top-bar-ui-tag", topBarUITag);
        pluginConfig.put("enable-top-bar-live-button", String.valueOf(GenericAppConfigurationUtil.isLiveSectionEnabled()));
        pluginConfig.put("side-menu-ui-tag", sideMenuUITag);
        pluginConfig.put("display-side-menu-search", String.valueOf(GenericAppConfigurationUtil.shouldDisplaySearchInSidemenu()));
        pluginConfig.put("side-menu-show_icons", String.valueOf(true));
        pluginConfig.put("side-menu-rtl", String.valueOf(AppData.isRTL()));
        pluginConfig.put("side-menu-flavor", getConvertedSideMenuFlavor(GenericAppConfigurationUtil.getMenuFlavor()));
        pluginConfig.put("show-innerscreen-title-instead-of-icon", String.valueOf(GenericAppConfigurationUtil.shouldShowInnerscreenTitleInsteadOfIcon()));

        sideMenuRootActivityManagerPlugin = new SideMenuRootActivityManager();
        sideMenuRootActivityManagerPlugin.setConfiguration(pluginConfig);

        return sideMenuRootActivityManagerPlugin;
    }

    /**
     * Returns the property key to use as the tag, not its value. The Android-specific key wins
     * when its property is non-empty, then the generic key when that one is non-empty, else null.
     * Example: side_menu_collection_android empty and side_menu_collection set give
     * side_menu_collection.
     */
    private String getSideMenuUITag()
    {
        String sideMenuUITag = null;

        if (StringUtil.isEmpty(AppData.getProperty("side_menu_collection_android"))) {

            if (!StringUtil.isEmpty(AppData.getProperty("side_menu_collection")))

                sideMenuUITag = "side_menu_collection";

        } else {
            sideMenuUITag = "side_menu_collection_android";
        }

        return sideMenuUITag;
    }

    /**
     * Same precedence as getSideMenuUITag; a null result sends getDefaultRootManager to the side
     * menu layout.
     */
    private String getLeftTopBarUITag() {

        String leftCategoryID = null;

        if (StringUtil.isEmpty(AppData.getProperty("left_navbar_collection_android"))) {

            if (!StringUtil.isEmpty(AppData.getProperty("left_navbar_collection"))) {

                leftCategoryID = "left_navbar_collection";
            }

        } else {

            leftCategoryID = "left_navbar_collection_android";
        }

        return leftCategoryID;
    }

    /**
     * Same precedence again; a null result hides the top bar in the side menu layout, while the
     * two-sided layout stores it unchanged as the right tag.
     */
    private String getTopBarUITag() {
        String topBarUiTag = null;

        if (StringUtil.isEmpty(AppData.getProperty("navbar_collection_android"))) {

            if (!StringUtil.isEmpty(AppData.getProperty("navbar_collection"))) {

                topBarUiTag = "navbar_collection";
            }

        } else {

            topBarUiTag = "navbar_collection_android";
        }

        return topBarUiTag;
    }

    /**
     * Maps codes 1, 2 and 3 to SIMPLE, TWO_LEVEL and DRAG_AND_DROP, and any other code to SIMPLE.
     * type must not be null, since switching on a null String throws NullPointerException.
     */
    private static String getConvertedSideMenuFlavor(String type) {
        switch (type) {
            case CONFIG_MENU_TYPE_ONE:
                return SIMPLE;
            case CONFIG_MENU_TYPE_TWO:
                return TWO_LEVEL;
            case CONFIG_MENU_TYPE_THREE:
                return DRAG_AND_DROP;
            default:
                return SIMPLE;
        }
    }
}
