/*
 * Reads feature flags, layout flavors, limits and date formats from the app's configuration
 * through static getters. Most getters read only an AppData property. A few (search box, two-level
 * menu, company label, live mode, 12-hour flag) pass the AppData value as the fallback for a
 * PreferenceUtil entry under the same key, so a stored preference takes precedence. The
 * date-format getters combine that 12-hour flag with a stored or resource pattern and rewrite the
 * pattern so its hour style and its " aa" marker agree. The only mutable state is a cached flag
 * for whether a favorites screen exists.
 */
package com.calletro.genericapp.configuration;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.contstants.LiveMode;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.AppData;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

public class GenericAppConfigurationUtil {

    /**
     * The key strings serve as AppData property names and, in the getters that read preferences,
     * as PreferenceUtil keys as well.
     */
    public static final String MENU_FLAVOR = "menu_flavor";

    public static final String LIVE_DRAWER_FLAVOR = "live_drawer_flavor";
    public static final String LIVE_DRAWER_ITEM_LIMIT = "live_drawer_item_limit";
    public static final String LIVE_DRAWER_DONT_DISPLAY_FUTURE_PROGRAMS_BUTTON = "dont_display_livedrawer_future_programs_button";

    public static final String SUPPORT_FAVORITES = "supportFavorites";
    public static final String FORCE_HIDE_FEED_BUTTON = "forceHideFeedButton";
    public static final String FORCE_HIDE_CROSSMATES_BUTTON = "forceHideCrossmatesButton";
    public static final String DISPLAY_SEARCH_BOX_IN_SIDEMENU = "shouldDisplaySearchBox";
    public static final String IS_LOGIN_ENABLED = "isLoginEnabled";
    public static final String IS_LIVE_SECTION_ENABLED = "isLiveSectionEnabled";
    public static final String LIVE_MODE = "liveMode";

    public static final String IS_TOP_LEVEL_CATEGORY_IMAGE = "isTopLevelCategoryImage";

    public static final String IS_MULTICHANNEL = "isMultiChannel";
    private static final String USE_OLD_MULTICHANNEL_EPG = "useOldMultiChannelEpg";

    private static final String PLAY_VOD_ONLY_IF_SUBSCRIBED = "playVodOnlyIfSubscribed";

    private static final String ALL_SHOWS_SMARTPHONE_FRAGMENT_FLAVOR = "all_shows_smartphone_fragment_flavor";
    private static final String ALL_SHOWS_TABLET_FRAGMENT_FLAVOR = "all_shows_tablet_fragment_flavor";
    private static final String SUBCATEGORY_ACTIVITY_ACTIVITY = "subcategort_activity_flavor";
    private static final String DISPLAY_MODEL_CELLS_ICONS_IN_CELLS = "displayModelIconsInCells";

    public static final String FULL_DATE_FORMAT = "fullDateFormat";
    public static final String HOUR_DATE_FORMAT = "hourDateFormat";
    private static final String HIDE_INFO_ON_SHOW_IMAGE = "hide_info_on_promoted_show";
    private static final String AUTO_LAUNCH_FEED_IF_LIVE = "autoLaunchFeedIfLive";
    private static final String IS_INTERMEDIATE_SUPPORTED = "isIntermediateSupported";
    private static final String IS_INTERMEDIATE_HEIGHT_FLEXIBLE = "isIntermediateHeightFlexible";
    private static final String NATIVE_SHARE_ENABLED = "nativeShareEnabled";

    private static final String SHOW_TABLET_FRAGMENT_FLAVOR = "show_tablet_fragment_flavor";
    private static final String SHOW_SMARTPHONE_FRAGMENT_FLAVOR = "show_smartphone_fragment_flavor";
    public static final String HIDE_SCHEDULED_PROGRAMS = "hideScheduledPrograms";
    public static final String USE_TWO_LEVEL_MENU = "useTwoLevelMenu";

    public static final String ITEMS_LIMIT = "itemsLimit";
    public static final String SHOW_COMPANY_LABEL = "showCompanyLabel";
    public static final String TIME_FORMAT = "12hrFormat";

    private static final String TOPBAR_BUTTONS_NUMBER = "topbarButtonsNumber";
    public static final String IS_UI_BUILDER = "isUIBuilder";
    private static final String SUBSCRIPTION_SCREEN_SCHEME = "subscription_screen_scheme";
    private static final String SHOW_INNERSCREEN_TITLE_INSTEAD_OF_ICON = "showInnerscreenTitleInsteadOfIcon";
    private static final String SHOULD_OPEN_SETTINGS_AS_ACTIVITY = "shouldOpenSettingsAsActivity";
    private static final String SHOULD_HIDE_AUDIO_PLAYER_CONTROLS_ON_LINE = "should_hide_controls_when_is_live";

    /**
     * Null means the favorites-screen lookup has not run yet; it is filled on the first call to
     * isZappFavoritesScreenPresents.
     */
    private static Boolean zappFavoritesScreenPresents;

    private static final String SHOULD_DISPLAY_AUDIO_PARENT_TITLE = "should_display_audio_item_parent_title";

    public static boolean isLiveSectionEnabled() {
        return AppData.getBooleanProperty(IS_LIVE_SECTION_ENABLED);
    }

    public static boolean shouldDisplaySearchInSidemenu() {
        // A stored preference under the same key overrides the AppData property, which is used
        // only as the fallback.
        return PreferenceUtil.getInstance().getBooleanPref(DISPLAY_SEARCH_BOX_IN_SIDEMENU, (AppData.getBooleanProperty(DISPLAY_SEARCH_BOX_IN_SIDEMENU)));
    }

    public static boolean isTopLevelCategoryImage() {
        return AppData.getBooleanProperty(IS_TOP_LEVEL_CATEGORY_IMAGE);
    }

    public static boolean isLoginEnabled() {
        return AppData.getBooleanProperty(IS_LOGIN_ENABLED);
    }

    public static boolean isIntermediateSupported() {
        return AppData.getBooleanProperty(IS_INTERMEDIATE_SUPPORTED);
    }

    public static LiveMode getLiveMode() {

        // FULL stays the result when neither the preference nor the property yields a non-empty
        // name.
        LiveMode liveMode = LiveMode.FULL;

        // The preference stored under liveMode takes precedence, and the AppData property is its
        // fallback.
        String liveModeName = PreferenceUtil
                .getInstance()
                .getStringPref(LIVE_MODE,
                        AppData.getProperty(LIVE_MODE));

        if (!StringUtil.isEmpty(liveModeName)) {
            // The name is upper-cased first, so "none" maps to NONE. A name that matches no
            // constant makes valueOf throw IllegalArgumentException.
            liveMode = LiveMode.valueOf(liveModeName.toUpperCase());
        }

        return liveMode;
    }

    public static boolean isLiveModeEnabled() {
        // True for every mode except NONE, including the FULL default.
        return getLiveMode() != LiveMode.NONE;
    }

    public static boolean forceHideFeedButton() {
        return AppData.getBooleanProperty(FORCE_HIDE_FEED_BUTTON);
    }

    public static boolean forceHideCrossmatesButton() {
        return AppData.getBooleanProperty(FORCE_HIDE_CROSSMATES_BUTTON);
    }

    public static boolean supportFavorites() {
        return AppData.getBooleanProperty(SUPPORT_FAVORITES);
    }

    public static boolean isMultiChannel() {
        return AppData.getBooleanProperty(IS_MULTICHANNEL);
    }

    public static boolean useOldMultiChannel() {
        return AppData.getBooleanProperty(USE_OLD_MULTICHANNEL_EPG);
    }

    public static boolean useTwoLevelMenu() {
        // A stored preference under the same key overrides the AppData property.
        return PreferenceUtil.getInstance().getBooleanPref(USE_TWO_LEVEL_MENU, AppData.getBooleanProperty(USE_TWO_LEVEL_MENU));
    }

    public static String getMenuFlavor() {
        // Falls back to "1" when the property is not set.
        return AppData.getProperty(MENU_FLAVOR, "1");
    }

    public static int getLiveDrawerFlavor() {
        // Falls back to 1 when the property is not set.
        return AppData.getIntegerProperty(LIVE_DRAWER_FLAVOR, 1);
    }

    public static int getLiveDrawerItemLimit() {
        // Falls back to 1 when the property is not set.
        return AppData.getIntegerProperty(LIVE_DRAWER_ITEM_LIMIT, 1);
    }

    public static boolean dontDisplayLiveDrawerFutureProgramsButton() {
        return AppData.getBooleanProperty(LIVE_DRAWER_DONT_DISPLAY_FUTURE_PROGRAMS_BUTTON);
    }

    public static String subcategoryFlavor() {
        // The flavor getters return the raw property with no default, so callers must handle a
        // missing value.
        return AppData.getProperty(SUBCATEGORY_ACTIVITY_ACTIVITY);
    }

    public static String showSmartphoneFlavor() {
        return AppData.getProperty(SHOW_SMARTPHONE_FRAGMENT_FLAVOR);
    }

    public static String showTabletFlavor() {
        return AppData.getProperty(SHOW_TABLET_FRAGMENT_FLAVOR);
    }

    public static String allShowsSmartphoneFlavor() {
        return AppData.getProperty(ALL_SHOWS_SMARTPHONE_FRAGMENT_FLAVOR);
    }

    public static String allShowsTabletFlavor() {
        return AppData.getProperty(ALL_SHOWS_TABLET_FRAGMENT_FLAVOR);
    }

    public static boolean hideShowInfoButton() {
        return AppData.getBooleanProperty(HIDE_INFO_ON_SHOW_IMAGE);
    }

    public static boolean hideScheduledPrograms() {
        return AppData.getBooleanProperty(HIDE_SCHEDULED_PROGRAMS);
    }

    public static boolean displayModelIconsInCells() {
        return AppData.getBooleanProperty(DISPLAY_MODEL_CELLS_ICONS_IN_CELLS);
    }

    public static boolean showCompanyLabel() {
        // A stored preference under the same key overrides the AppData property.
        return PreferenceUtil.getInstance().getBooleanPref(SHOW_COMPANY_LABEL, AppData.getBooleanProperty(SHOW_COMPANY_LABEL));
    }

    public static boolean autoLaunchFeedIfLive() {
        return AppData.getBooleanProperty(AUTO_LAUNCH_FEED_IF_LIVE);
    }

    public static boolean isFlexibleIntermediate() {
        return AppData.getBooleanProperty(IS_INTERMEDIATE_HEIGHT_FLEXIBLE);
    }

    public static String getFullDateFormat() {
        // A stored preference under the 12-hour key overrides the AppData property of the same
        // name.
        boolean isHour12 = PreferenceUtil.getInstance().getBooleanPref(TIME_FORMAT, AppData.getBooleanProperty(TIME_FORMAT));

        // The pattern comes from the stored preference, or from the fullDateFormat string resource
        // when none is stored.
        String dateFormat = PreferenceUtil.getInstance().getStringPref(FULL_DATE_FORMAT, CustomApplication.getAppContext().getResources().getString(R.string.fullDateFormat));

        // Switching to 12-hour appends " aa" and turns HH into h, so "dd/MM HH:mm" becomes "dd/MM
        // h:mm aa". The endsWith check stops a pattern that is already converted from gaining a
        // second marker.
        if (isHour12 && !dateFormat.endsWith(" aa")) {
            dateFormat = dateFormat.concat(" aa").replace("HH", "h");
        } else if (!isHour12 && dateFormat.endsWith(" aa")) {
            // Switching back removes the three-character " aa" suffix and then widens h to HH, so
            // "dd/MM h:mm aa" becomes "dd/MM HH:mm".
            dateFormat = dateFormat.substring(0, dateFormat.length() - 3);
            dateFormat = dateFormat.replace("h", "HH");
        }

        return dateFormat;
    }

    public static String getHourDateFormat() {
        boolean isHour12 = PreferenceUtil.getInstance().getBooleanPref(TIME_FORMAT, AppData.getBooleanProperty(TIME_FORMAT));

        // The same preference-over-resource lookup as the full format, using the hourDateFormat
        // resource as the fallback.
        String hourFormat = PreferenceUtil.getInstance().getStringPref(HOUR_DATE_FORMAT, CustomApplication.getAppContext().getResources().getString(R.string.hourDateFormat));

        // The conversion matches getFullDateFormat, so "HH:mm" becomes "h:mm aa" in 12-hour mode
        // and converts back otherwise.
        if (isHour12 && !hourFormat.endsWith(" aa")) {
            hourFormat = hourFormat.concat(" aa").replace("HH", "h");
        } else if (!isHour12 && hourFormat.endsWith(" aa")) {
            hourFormat = hourFormat.substring(0, hourFormat.length() - 3);
            hourFormat = hourFormat.replace("h", "HH");
        }

        return hourFormat;
    }

    public static String getItemsLimitation() {
        // This value is read only from preferences, with no AppData fallback. It returns "0" when
        // unset, and the caller parses the string.
        return PreferenceUtil.getInstance().getStringPref(ITEMS_LIMIT, "0");
    }

    public static boolean nativeShareEnabled() {
        return AppData.getBooleanProperty(NATIVE_SHARE_ENABLED);
    }

    public static String getTopbarButtonsNumber() {
        String topbarButtons = AppData.getProperty(TOPBAR_BUTTONS_NUMBER);
        // An empty or missing property falls back to "3".
        if (StringUtil.isEmpty(topbarButtons)) {
            topbarButtons = "3";
        }
        return topbarButtons;
    }

    public static String getSubscriptionScreenScheme() {
        return AppData.getProperty(SUBSCRIPTION_SCREEN_SCHEME);
    }

    public static String shouldShowInnerscreenTitleInsteadOfIcon() {
        // Returns the raw property string rather than a boolean, so the caller must interpret it.
        return AppData.getProperty(SHOW_INNERSCREEN_TITLE_INSTEAD_OF_ICON);
    }

    public static boolean isUIBuilder() {
        return AppData.getBooleanProperty(IS_UI_BUILDER);
    }

    public static boolean shouldOpenSettingsAsActivity() {
        return AppData.getBooleanProperty(SHOULD_OPEN_SETTINGS_AS_ACTIVITY);
    }

    public static boolean shouldHideAudioPlayerControlsInLive() {
        return AppData.getBooleanProperty(SHOULD_HIDE_AUDIO_PLAYER_CONTROLS_ON_LINE);
    }

    // the lookup runs only once, later calls use the cached value
    public static boolean isZappFavoritesScreenPresents() {
        if (zappFavoritesScreenPresents == null) {
            // True when ScreensManager reports at least one FAVORITES screen at the time of the
            // first call.
            zappFavoritesScreenPresents = ScreensManager.getInstance().getScreenByType(ZappScreen.ZappScreenType.FAVORITES).size()>0;
        }
        return zappFavoritesScreenPresents;
    }

    public static boolean shouldDisplayAudioParentTitle() {
        return AppData.getBooleanProperty(SHOULD_DISPLAY_AUDIO_PARENT_TITLE);
    }
}
