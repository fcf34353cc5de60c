/*
 * Turns navigation menu items into drawer view holders and routes menu clicks to the right screen
 * or activity. A click first goes through a shared handler for search, live, crossmates and feed
 * items, which act the same in any context. Other clicks go either to fragment swaps inside
 * GenericMainFragmentActivity or to new activities launched from any other context. Generic set
 * launches build a DataSourceHolder whose id may be replaced by a collection id mapped in AppData.
 * Two nested button views hide themselves at creation and change visibility as broker events about
 * feed loading or crossmates broadcasts arrive.
 */
package com.calletro.genericapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.calletro.activities.OrientedWebView;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.crossmates.activities.PrimaryInboxActivity;
import com.calletro.crossmates.activities.SelectFeedActivity;
import com.calletro.crossmates.ui.CrossmateButtonView;
import com.calletro.crossmates.utils.CrossmatesFeatureController;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.feed.util.CombinedFeedActivityUtil;
import com.calletro.feed.util.EpisodeUtil;
import com.calletro.feed.util.FeedLoadingUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.AudioPlayerActivity;
import com.calletro.genericapp.activities.AudioPlaylistActivity;
import com.calletro.genericapp.activities.AudioPlaylistContainerActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSearchActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.genericapp.activities.LiveDrawerActivity;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.configuration.urlscheme.GenericURLSchemePolicy;
import com.calletro.genericapp.configuration.urlscheme.SpecialUrlScheme;
import com.calletro.genericapp.fragments.GenericSettingsPreferenceFragment;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.msgbroker.APBrokerNotificationTypes;

/**
 * Utility class to handle menu items from Navigation Bar
 */
public class NavigationUtils {

    public static final String TAG = "NavigationUtils";

    /**
     * These public fields are not final; TLC_JSON_KEY_NAME is the JSON file name that
     * launchTlcActivity passes for top level categories.
     */
    public static String TLC_JSON_KEY_NAME ="tlc";
    public static String SUBCATEGORY_JSON_KEY_NAME ="subcategory";
    public static String ITEM_LIST_JSON_KEY_NAME ="item_list";
    public static String ATOM_FEED_JSON_KEY_NAME ="atom_feed";
    /**
     * PRESENTATION is the query parameter read from a React Native URL scheme, and
     * PRESENT_NO_NAVIGATION is the value that sends the scheme to the special scheme handler
     * instead of adding a fragment.
     */
    public static String PRESENT_NO_NAVIGATION = "presentNoNavigation";
    public static String PRESENTATION = "presentation";


    /**
     * This method will generate a {@link NavigationMenuViewHolder} for the given menu item.
     * <br>
     * A custom view is only created for feed and crossmates items.
     *
     * @param context
     * @param menuItem
     *
     * @return
     */
    public static NavigationMenuViewHolder getNavigationMenuViewHolder(final Context context, final NavigationMenuItem menuItem) {
        // A holder is always returned; when the item has no type, it comes back with neither a
        // custom view nor a default image holder.
        NavigationMenuViewHolder navigationMenuViewHolder = new NavigationMenuViewHolder();
        if (menuItem.type != null) {
            //check item type for any special conditions ( feed, crossmates )
            switch (menuItem.type) {
                // For a feed item the FeedButton is created only when the HIDE_FEED_BUTTON
                // property is false, so with it set the feed entry has no custom view.
                case FEED:
                    if (!AppData.getBooleanProperty(FeedLoadingUtil.HIDE_FEED_BUTTON)) {
                        navigationMenuViewHolder.customView = new FeedButton(context);
                    }
                    break;
                case CROSSMATES:
                    navigationMenuViewHolder.customView = new CrossmatesButton(context);
                    break;
                default:
                    break;
            }

            //create default image holder for category / collection
            if (menuItem.isAPCategory()) {
                APCategory menuCategoryItem = menuItem.getCategory();
                if (menuCategoryItem != null) {
                    ImageLoader.ImageHolder defaultImageHolder = ImageHoldersUtil.createCategoryHolder(menuCategoryItem, null);
                    // The promotion name replaces the holder title only when it is non-empty, so
                    // an empty promotion name keeps whatever title createCategoryHolder set.
                    if (!StringUtil.isEmpty(menuCategoryItem.getPromotionName())) {
                        defaultImageHolder.setTitle(menuCategoryItem.getPromotionName());
                    }
                    navigationMenuViewHolder.defaultImageHolder = defaultImageHolder;
                }
            } else {
                APCollection menuCollectionItem = menuItem.getCollection();

                if (menuCollectionItem != null) {
                    ImageLoader.ImageHolder defaultImageHolder = ImageHoldersUtil.createCollectionHolder(menuCollectionItem, null);
                    if (!StringUtil.isEmpty(menuCollectionItem.getPromotionName())) {
                        defaultImageHolder.setTitle(menuCollectionItem.getPromotionName());
                    }
                    navigationMenuViewHolder.defaultImageHolder = defaultImageHolder;
                }
            }
        }

        return navigationMenuViewHolder;

    }

    /**
     * Used only for UI builder apps when the item has a screen id; the fragment is added and the
     * title set only if ScreensManager knows the category's or collection's screen id.
     */
    private static void showScreenForId(GenericMainFragmentActivity context, NavigationMenuItem menuItem) {
        if (menuItem.isAPCategory()) {
            if (ScreensManager.getInstance().hasScreen(menuItem.getCategory().getScreenId())) {
                context.addGenericFragmentForScreenType(menuItem.getCategory(), menuItem.getCategory().getName(), menuItem.getCategory().getScreenId());
                context.setTitle(menuItem.title);
            } else {
                // An unknown screen id logs an error and leaves the current fragment and title as
                // they are.
                APLogger.error(TAG, "No valid screen_type for category " + menuItem.getCategory().getId());
            }

        } else {
            if (ScreensManager.getInstance().hasScreen(menuItem.getCollection().getScreenId())) {
                context.addGenericFragmentForScreenType(menuItem.getCollection(), menuItem.getCollection().getName(), menuItem.getCollection().getScreenId());
                context.setTitle(menuItem.title);
            } else {
                APLogger.error(TAG, "No valid screen_type for collection " + menuItem.getCollection().getId());
            }
        }
    }

    /**
     * This method will handle all click actions triggered from Navigation bar
     *
     * @param context
     * @param menuItem - {@link NavigationMenuItem}
     */
    public static void handleNavigationClick(Context context, NavigationMenuItem menuItem) {
        // Search, live, crossmates and feed items are handled here before the context is checked,
        // so they behave the same from the main activity and from inner activities.
        if (tryCommonHandleNavigationClick(context, menuItem)) {
            return;
        }
        //any context other than the main activity is handled as an inner activity
        if (context instanceof GenericMainFragmentActivity) {
            GenericMainFragmentActivity genericFragmentActivity = (GenericMainFragmentActivity) context;
            // A non-empty screen id uses ScreensManager only in UI builder apps; without UI
            // builder, or without a screen id, the type-based switch of
            // handleNavigationClickFromMainActivity decides.
            if (StringUtil.isNotEmpty(menuItem.screenId)) {
                if (GenericAppConfigurationUtil.isUIBuilder()) {
                    showScreenForId(genericFragmentActivity, menuItem);
                } else {
                    handleNavigationClickFromMainActivity((GenericMainFragmentActivity) context, menuItem);
                }
            } else {
                handleNavigationClickFromMainActivity((GenericMainFragmentActivity) context, menuItem);
            }
        } else {
            handleNavigationClickFromInnerActivity(context, menuItem);
        }
    }

    /**
     * Returns true only when the item's type was launched here, which tells the caller to stop;
     * menuItem.type must be non-null because switching on a null enum throws NullPointerException.
     */
    private static boolean tryCommonHandleNavigationClick(Context context, NavigationMenuItem menuItem) {
        switch (menuItem.type) {
            case SEARCH:
                GenericSearchActivity.launchGenericSearchActivity(context);
                return true;
            case LIVE:
                Intent liveActivityIntent = new Intent(context, LiveDrawerActivity.class);
                context.startActivity(liveActivityIntent);
                return true;
            case CROSSMATES:
                // Crossmates opens on the id of the first crossmates timeline, so FeedUtil must
                // already hold that timeline.
                CrossmatesUtil.launchCrossmates(context, SelectFeedActivity.class, PrimaryInboxActivity.class, FeedUtil.getCrossmatesFirstTimeLine().getId());
                return true;
            case FEED:
                // The same first timeline id is used both to open the combined feed and to look up
                // its current episode, with "feed_button" passed as the launch source.
                String firstTimelineId = FeedUtil.getFeedFirstTimeLine().getId();
                CombinedFeedActivityUtil.launchCombinedFeedActivity(context, firstTimelineId, EpisodeUtil.getCurrentEpisode(firstTimelineId), "feed_button");
                return true;
        }
        // Any other type falls through to the context-specific handlers.
        return false;
    }

    /**
     * Handles a menu item click inside the main activity; the title is set unless the item
     * launched something outside the main activity or was not handled.
     */
    private static void handleNavigationClickFromMainActivity(GenericMainFragmentActivity context, NavigationMenuItem menuItem) {
        // The title is set after the switch unless a branch launched something outside the main
        // activity's fragments or the type was not handled.
        boolean doSetTitle = true;
        switch (menuItem.type) {
            case COLLECTION: {
                APCollection collection = menuItem.getCollection();
                // With a ui_tag, the fragment's metadata name comes from the tag; without one, the
                // menu title is passed in its place.
                String ui_tag = collection.getUi_tag();
                if (!StringUtil.isEmpty(ui_tag)) {
                    String metaDataJSONName = getMetaDataJSONNameFromUITag(ui_tag);
                    // A ui_tag of eight characters or fewer yields an empty name, so no fragment
                    // is added, although the title is still set below.
                    if (!StringUtil.isEmpty(metaDataJSONName)) {
                        context.addGenericFragment(collection, metaDataJSONName, menuItem.type);
                    }
                } else {
                    context.addGenericFragment(collection, menuItem.title, menuItem.type);
                }

                break;
            }
            case SUB_CATEGORY:
                context.addGenericFragment(menuItem.getCategory(), menuItem.title, menuItem.type);
                break;
            case ALL_SHOWS:
                context.addAllShowsFragment(menuItem.getCategory());
                break;
            case SETTINGS:
                // A configuration flag decides whether settings open in their own activity or as a
                // fragment here; the title is set in both cases.
                if (GenericAppConfigurationUtil.shouldOpenSettingsAsActivity()) {
                    handleSettingsScreenAsActivity(context, menuItem.title);
                } else {
                    context.addSettingFragment();
                }

                break;
            case HOME:
                context.addHomeFragment();
                break;
            case EPG:
                context.addEpgFragment();
                break;
            case FAVORITES:
                context.addFavoritesFragment();
                break;
            case SHOW:
                context.addShowFragment(menuItem.getCategory());
                break;
            case URL_SCHEME:
                // The category link URL holds the scheme; it is parsed into a Uri only when
                // non-empty, and the branches below are tried in order.
                String scheme = menuItem.getCategory().getLink().getUrl();
                Uri url = null;
                if (StringUtil.isNotEmpty(scheme)) {
                    url = Uri.parse(scheme);
                }

                // A present-layout scheme without validation_flow_type opens a generic set
                // activity titled with the promotion name, so the main title stays unchanged.
                if (!scheme.contains("validation_flow_type") && scheme.contains(GenericURLSchemePolicy.PRESENT_LAYOUT)) {
                    launchGenericSetActivityFromScheme(context, scheme, menuItem.getCategory().getPromotionName());
                    doSetTitle = false;
                } else if (GenericURLSchemePolicy.isPresentReactNativeURLScheme(url)) {
                    String presentationAttribute = url.getQueryParameter(PRESENTATION);

                    if (PRESENT_NO_NAVIGATION.equals(presentationAttribute)) {
                        GenericURLSchemePolicy genericURLSchemePolicy = new GenericURLSchemePolicy();
                        genericURLSchemePolicy.handleSpecialScheme(context, scheme);
                    } else {
                        context.addFragment(GenericURLSchemePolicy.getReactFragmentFromScheme(scheme), NavigationMenuItem.Type.EXTERNAL_LINK);
                    }
                } else {
                    // Any other scheme goes to the internal URL scheme handler, which may leave
                    // this screen, so the title is not set.
                    UrlSchemeUtil.handleInternalUrlScheme(context, scheme);
                    doSetTitle = false;
                }
                break;
            case EXTERNAL_LINK:

                // A screen view is logged before the decision, then public pages open in the
                // browser and all others open in a link fragment inside the main activity.
                String url1 = menuItem.getCategory().getLink().getUrl();
                AnalyticsAgentUtil.setScreenView("Link Category", menuItem.title);
                if (APModel.isPublicPage(url1)) {
                    OSUtil.launchBrowser(context, url1);
                } else {
                    context.addLinkFragment(menuItem.getCategory());
                }
                break;
            case CUSTOMIZATION:
                context.addCustomizationFragment();
                break;
            case GENERIC_SET:
                // Atom categories open an audio playlist only when the
                // audio_player_enabled_for_atom resource is true; tablets get the container
                // activity and phones the plain playlist activity, both loading the category link
                // URL.
                if (context.getResources().getBoolean(R.bool.audio_player_enabled_for_atom) && menuItem.getCategory().isAtomCategory()) {
                    if (OSUtil.isTablet()) {
                        AudioPlaylistContainerActivity.launchActivity(context, menuItem.getCategory().getLink().getUrl());
                    } else {
                        AudioPlaylistActivity.launchActivity(context, menuItem.getCategory().getLink().getUrl());
                    }
                } else {
                    // Without the audio playlist, a fragment is added only when the category has a
                    // ui_tag; the name derived from it may be empty, as for a tag of eight
                    // characters or fewer.
                    String ui_tag = menuItem.getCategory().getUi_tag();
                    if (!StringUtil.isEmpty(ui_tag)) {
                        String metaDataJSONName = getMetaDataJSONNameFromUITag(ui_tag);
                        context.addGenericFragment(menuItem.getCategory(), metaDataJSONName, menuItem.type);
                    }
                }
                break;
            case LIVE_AUDIO:
            case PODCAST:
                APCategory category = menuItem.getCategory();
                String imageJson = category.getImage_json("audio_player");
                // Both audio types launch the player with the category's name, description, link
                // URL and "audio_player" image JSON; the last flag is true only for LIVE_AUDIO, so
                // podcasts get false.
                MediaItem mediaItem = new MediaItem(category.getName(), null, null, category.getDescription(), category.getLink_url(), imageJson, true, NavigationMenuItem.Type.LIVE_AUDIO.equals(menuItem.type));
                AudioPlayerActivity.launchActivity(context, mediaItem);
                break;
            case TOP_LEVEL_CATEGORY:
                context.addTopLevelFragment(menuItem.getCategory(), menuItem.type);
                break;
            // Types with no case here change nothing, and the title stays as it was.
            default:
                doSetTitle = false;
                break;
        }
        if (doSetTitle) {
            context.setTitle(menuItem.title);
        }
    }

    /**
     * Generate an SetFragmentActivity and Launch it
     *
     * @param context
     * @param title
     */
    public static void handleSettingsScreenAsActivity(Context context, String title) {
        // The settings activity receives a generator rather than a fragment; each
        // generateSerializable call builds a new GenericSettingsPreferenceFragment.
        GenericSetFragmentActivity.SerializableGenerator<Fragment> settingsFragmentGenerator = new GenericSetFragmentActivity.SerializableGenerator<Fragment>() {
            @Override
            public Fragment generateSerializable() {
                return new GenericSettingsPreferenceFragment();
            }
        };

        GenericSetFragmentActivity.launchGenericSetFragmentActivity(context, title, settingsFragmentGenerator);
    }

    /**
     * Drops the first eight characters of the ui tag; for example "12345678name" gives "name",
     * while a null, empty or eight-character tag gives an empty string.
     */
    private static String getMetaDataJSONNameFromUITag(String uiTag) {
        String metaData = "";
        if (!StringUtil.isEmpty(uiTag) && uiTag.length() > 8) {
            metaData = uiTag.substring(8);
        }
        return metaData;
    }

    /**
     * Launches a new activity for each handled type, since an inner context cannot swap fragments
     * in the main activity.
     */
    private static void handleNavigationClickFromInnerActivity(Context context, NavigationMenuItem menuItem) {
        // The category is read once for all cases, so every type handled here, including
        // collection-backed ones, is served from the item's category.
        APCategory category = menuItem.getCategory();
        switch (menuItem.type) {
            case SHOW:
                String categoryPromotionName = category.getPromotionName();
                String categoryID = category.getId();
                String categoryColor = category.getColor();
                ShowComponentActivity.launchComponentCategoryActivity(context, categoryPromotionName, categoryID, categoryColor, menuItem.title);
                break;
            case URL_SCHEME:
            // Here URL schemes and external links share one path: public pages open in the browser
            // and everything else opens in OrientedWebView, with no scheme parsing as in the main
            // activity.
            case EXTERNAL_LINK:
                String url = category.getLink().getUrl();
                if (APModel.isPublicPage(url)) {
                    OSUtil.launchBrowser(context, url);
                } else {
                    OrientedWebView.launchOrientedWebView(context, category);
                }
                break;
            case GENERIC_SET:
                // The JSON file name comes from the category's ui tag, so a tag of eight
                // characters or fewer gives an empty name.
                launchGenericSetActivity(context, category, getMetaDataJSONNameFromUITag(category.getUi_tag()));
                break;
            case TOP_LEVEL_CATEGORY:
                launchTlcActivity(context, category);
                break;
            default:
                break;
        }
    }

    /**
     * Top level categories open the generic set activity with the fixed "tlc" JSON name, so they
     * do not depend on the category's ui tag.
     */
    private static void launchTlcActivity(Context context, APCategory category) {
        launchGenericSetActivity(context, category, TLC_JSON_KEY_NAME);
    }

    /**
     * Launches a Generic Activity from the data source and screen name given in a url scheme.
     *
     * @param context
     * @param scheme
     * @param title
     */
    public static void launchGenericSetActivityFromScheme(Context context, String scheme, String title) {
        // The data source type, data source id and screen name all come from the scheme's parsed
        // data; the screen name is used both as the holder's screen name and as the screen to
        // launch.
        SpecialUrlScheme specialUrlScheme = SpecialUrlScheme.parseData(Uri.parse(scheme));
        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(specialUrlScheme.data.get(GenericURLSchemePolicy.DATA_SOURCE_TYPE_KEY),
                specialUrlScheme.data.get(GenericURLSchemePolicy.DATA_SOURCE_ID_KEY), "",
                specialUrlScheme.data.get(GenericURLSchemePolicy.SCREEN_NAME_KEY));
        // Title and promotion name both take the passed title, and the source type label is the
        // fixed "N/A" because no category is involved.
        GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions(title, "N/A", title);
        GenericSetActivity.launchGenericSetActivity(context, specialUrlScheme.data.get(GenericURLSchemePolicy.SCREEN_NAME_KEY),
                dataSourceHolder, options);
    }

    /**
     * A common launch method to generate an Generic Activity, with the category's information.
     *
     */
    private static void launchGenericSetActivity(Context context, APCategory category, String jsonFileName) {
        // The holder starts as a CATEGORY source on the category id with the ui tag and JSON file
        // name as its screen name.
        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.CATEGORY.name(), category.getId(),
                category.getUi_tag(), jsonFileName);
        // This must run before the options are built, because options take the source type name,
        // which may have just changed to COLLECTION.
        setIdIfCollectionExist(dataSourceHolder);
        GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions(category.getPromotionName(), dataSourceHolder.sourceType.name(), category.getPromotionName());
        GenericSetActivity.launchGenericSetActivity(context, jsonFileName, dataSourceHolder,
                options);
    }

    /**
     * Rewrites the holder in place when AppData maps it to a collection; the id mapping wins over
     * the screen-name mapping, and with neither the holder keeps its id and type.
     */
    public static void setIdIfCollectionExist(GenericFragmentUtil.DataSourceHolder dataSourceHolder) {
        //if the id is mapped in the app properties, use the mapped value as collection id
        if (!StringUtil.isEmpty(dataSourceHolder.id) && !StringUtil.isEmpty(AppData.getProperty(dataSourceHolder.id))) {
            dataSourceHolder.id = AppData.getProperty(dataSourceHolder.id);
            dataSourceHolder.sourceType = ComponentMetaData.DataSourceType.COLLECTION;
        } //check if a collection was defined for the screen name
        else if (!StringUtil.isEmpty(AppData.getProperty(dataSourceHolder.screenName + "_collection"))) {
            dataSourceHolder.id = AppData.getProperty(dataSourceHolder.screenName + "_collection");
            dataSourceHolder.sourceType = ComponentMetaData.DataSourceType.COLLECTION;
        }
    }

    /**
     * Feed entry view that stays hidden until feed loading reports a result through its broker
     * listener.
     */
    public static class FeedButton extends ImageView {
        private FeedStateListener feedStateHandler;

        public FeedButton(Context context) {
            super(context);
            // Starts hidden so no feed button appears before the feed has loaded.
            this.setVisibility(GONE);
            feedStateHandler = new FeedStateListener();
            // The listener is kept in a field and handed to the feed loader, which sends it the
            // load events.
            FeedLoadingUtil.initFeedLoading(feedStateHandler);
        }

        /**
         * Only FEED_LOADED and FEED_LOAD_FAILED change the button; any other event id is ignored.
         */
        private class FeedStateListener implements IAPBrokerListener {

            @Override
            public void onBrokerEventOccurred(Integer eventId, Object eventMessage) {
                if (eventId.intValue() == FeedLoadingUtil.FEED_LOADED) {
                    // feed loaded: show and enable the button
                    setVisibility(VISIBLE);
                    setEnabled(true);
                } else if (eventId.intValue() == FeedLoadingUtil.FEED_LOAD_FAILED) {
                    // feed load failure: disable the button
                    setEnabled(false);

                    // keep the button visible only if the first feed timeline is live
                    if (FeedUtil.getFeedFirstTimeLine() != null && FeedUtil.getFeedFirstTimeLine().isLive()) {
                        setVisibility(VISIBLE);
                    } else {
                        setVisibility(GONE);
                    }
                }
            }
        }

    }

    /**
     * Crossmates entry view that shows itself only while a crossmates broadcast is on.
     */
    public static class CrossmatesButton extends CrossmateButtonView {

        private CrossmatesStateListener crossmatesStateHandler;

        public CrossmatesButton(Context context) {
            super(context, null);
            // Hidden until a CROSSMATES_BROADCAST_ON event arrives.
            this.setVisibility(GONE);

            crossmatesStateHandler = new CrossmatesStateListener();
            CrossmatesFeatureController.registerToListeners(crossmatesStateHandler);
        }

        /**
         * Broadcast on shows the button, while off or exception hides it; other event ids leave
         * its visibility as it was.
         */
        private class CrossmatesStateListener implements IAPBrokerListener {

            @Override
            public void onBrokerEventOccurred(final Integer eventId, Object eventMessage) {
                if (eventId.intValue() == APBrokerNotificationTypes.CROSSMATES_BROADCAST_ON) {
                    setVisibility(VISIBLE);
                } else if (eventId.intValue() == APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF
                        || eventId.intValue() == APBrokerNotificationTypes.CROSSMATES_BROADCAST_EXCEPTION) {
                    setVisibility(GONE);
                }
            }

        }

    }

}
