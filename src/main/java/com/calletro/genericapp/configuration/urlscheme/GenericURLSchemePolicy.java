/*
 * Turns app deep-link URLs into navigation: it opens screens, starts players or hands the URL to
 * plugins and React Native screens. The host of the URL acts as the action.
 * SpecialUrlScheme.parseData supplies the parsed action and parameter map. isSpecialUrlScheme
 * answers whether this policy claims a URL, and handleSpecialScheme runs the matching launcher,
 * testing its branches in a fixed order where the first match wins. Several parameters arrive
 * Base64-encoded and are decoded before use. The React Native feed path may first load timelines
 * and feed customization asynchronously, caching them in FeedUtil before the screen is shown.
 */
package com.calletro.genericapp.configuration.urlscheme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;

import com.calletro.achievement.util.ShareUtil;
import com.calletro.genericapp.activities.AudioPlayerActivity;
import com.calletro.genericapp.activities.AudioPlaylistActivity;
import com.calletro.genericapp.activities.AudioPlaylistContainerActivity;
import com.calletro.genericapp.activities.GenericEPGFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.genericapp.activities.GenericWebFragmentActivity;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.fragments.ReactNativeFragment;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APURLPlayable;
import com.calletro.model.APVodItem;
import com.calletro.player.VideoAdsUtil;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.player.audio.manager.TrackManager;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.stars.commons.loader.FeedCustomizationsLoader;
import com.calletro.stars.commons.loader.TimelinesLoader;
import com.calletro.stars.commons.model.APFeedCustomization;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlScheme.DefaultUrlSchemePolicy;
import com.calletro.util.UrlScheme.UrlSchemeAtomHandlerI;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.ServerUtil;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds app-specific actions on top of DefaultUrlSchemePolicy and overrides its category, player
 * and web view launchers.
 */
public class GenericURLSchemePolicy extends DefaultUrlSchemePolicy {



    /**
     * Key whose presence turns a "present" URL into an atom entry request; its value is
     * Base64-encoded and decoded before use.
     */
    public static final String ENTRY_ID_KEY = "entry_id";

    /**
     * Base64-encoded data source parameter, decoded by getBase64DecodedParam in the atom entry and
     * UI builder screen paths.
     */
    public static final String DATA_SOURCE_KEY = "data_source";

    /**
     * Read by getDataSourceType to tell how a decoded data source value should be interpreted.
     */
    public static final String SOURCE_TYPE_KEY = "source_type";

    private static final String TAG = GenericURLSchemePolicy.class.getSimpleName();

    /**
     * Matches "screen_id" or an ordered "screen_id[3]"; group 1 is the bracketed part and group 2
     * its digits, which parseScreenIds uses as the order.
     */
    public static final String SCREENS_ID_PATTERN = "screen_id(\\[([0-9]+)\\])?";

    /**
     * Compared, ignoring case, against the parsed action name in the layout fallback branch.
     */
    public static String PRESENT_LAYOUT = "presentlayout";

    /**
     * Host value, compared ignoring case, that opens the EPG screen.
     */
    public static String PRESENT_EPG = "presentEPG";

    public static String PRESENT_SETTINGS = "presentSettings";

    /**
     * Parameter naming the screen for the layout branch; one reserved value opens the store front
     * instead.
     */
    public static String SCREEN_NAME_KEY = "screenname";

    /**
     * Selects how the layout branch reads its data source, by comparison with the atom_entry and
     * atom_feed values.
     */
    public static String DATA_SOURCE_TYPE_KEY = "dstype";

    /**
     * Entry id parameter read raw, without Base64 decoding, by handlePresentAtom.
     */
    public static String DATA_SOURCE_ITEM_ID_KEY = "item_id";

    public static String DATA_SOURCE_ID_KEY = "dsid";

    /**
     * Feed URL parameter; the layout branch uses it as is, while the audio playlist branch
     * Base64-decodes it.
     */
    public static String DATA_SOURCE_URL = "dsurl";

    public static String TITLE_PARAM_KEY = "title";

    /**
     * Query parameter that, when true, routes the URL to the React Native feed screen.
     */
    public static String NEW_FEED = "newFeed";

    /**
     * Query parameter holding a bracketed, comma-separated list of prop names whose
     * reactProps[name] values are parsed as JSON.
     */
    public static String UNWRAPPED_JSON_PROPS = "unwrappedJSONProps";

    public static String DATA_SOURCE_TYPE_ATOM_ENTRY = "atom_entry";

    public static String DATA_SOURCE_TYPE_ATOM_FEED = "atom_feed";

    /**
     * Read by launchPlayer through Boolean.parseBoolean, so a missing value keeps ads on.
     */
    public static String SKIP_ADS = "skip_ads";

    public static String PLUGIN_TYPE = "type";

    /**
     * Optional plugin identifier; handlePluginScheme substitutes an empty string when it is
     * absent.
     */
    public static String PLUGIN_IDENTIFIER = "plugin_identifier";

    public static String PRESENT_REACT_NATIVE = "presentRN";

    /**
     * Screen name value that the layout branch sends to the store front rather than a generic set
     * screen.
     */
    public static String SCREEN_NAME_OPEN_STOREFRONT = "subscription_root";



    /**
     * Package-visible atom handler, defaulting to a new UrlSchemeAtomHandler; setAtomHandler
     * replaces it.
     */
    UrlSchemeAtomHandlerI atomUrlSchemeHandler = new UrlSchemeAtomHandler();


    public void setAtomHandler(UrlSchemeAtomHandlerI atomUrlSchemeHandler){
        this.atomUrlSchemeHandler = atomUrlSchemeHandler;
    }

    /**
     * Checks if a url scheme is one of the generic ones
     *
     * @param urlString
     * @return
     */
    @Override
    public boolean isSpecialUrlScheme(String urlString) {

        // Returns true when the URL matches one of the host-based actions or the parsed action is
        // presentlayout, audioPlayer or an atom entry request. Query-parameter routes such as
        // newFeed are not tested here.
        boolean isSpecialURL = false;

        Uri uri = Uri.parse(urlString);
        // Parsing happens before the null check on uri, and the result may be null, which the
        // later tests allow for.
        SpecialUrlScheme specialUrlScheme = SpecialUrlScheme.parseData(uri);

        if (uri != null) {

            if (
                    isPresentEPGURLScheme(uri)
                            || isPresentSettingsURLScheme(uri)
                            || isPlayAllURLSceheme(uri)
                            || isYoutubeRLScheme(uri)
                            || isPresentReactNativeURLScheme(uri)
                            || isPluginScheme(uri)
                            || isPresentUiBuilderScreen(specialUrlScheme)
                            || isAudioPlayListScheme(uri)
                            ) {
                isSpecialURL = true;
            } else if (specialUrlScheme != null && specialUrlScheme.action != null) {
                // The action must be non-null here because isPresentAtomEntry and the name() call
                // both read it.
                if (
                        PRESENT_LAYOUT.equalsIgnoreCase(specialUrlScheme.action.name())
                                || SpecialUrlScheme.SpecialAction.audioPlayer.equals(specialUrlScheme.action)
                                || isPresentAtomEntry(specialUrlScheme)
                        ) {
                    isSpecialURL = true;
                }
            }

        }

        return isSpecialURL;
    }

    private boolean isAudioPlayListScheme(Uri uri) {
        // fromName maps the host to a SpecialAction, so the comparison is true only for the
        // audioPlaylist action.
        return (SpecialUrlScheme.SpecialAction.fromName(getAction(uri)) == SpecialUrlScheme.SpecialAction.audioPlaylist);
    }

    private boolean isPresentUiBuilderScreen(SpecialUrlScheme scheme) {
        // Requires the host "present", ignoring case, and at least one parameter key that matches
        // the screen id pattern as a whole, such as screen_id or screen_id[2].
        if (scheme != null && (scheme.originalUri != null) && (SpecialUrlScheme.SpecialAction.present.name().equalsIgnoreCase(scheme.originalUri.getHost()))) {
            Map<String, String> params = scheme.data;
            if (params != null) {
                for (String key : params.keySet()) {
                    if (key != null) {
                        if (key.matches(SCREENS_ID_PATTERN)) {
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }


    /**
     * Returns true id the scheme is one of the generic plugin scheme types
     *
     * @param uri
     * @return
     */
    private boolean isPluginScheme(Uri uri) {
        // Same host-to-action mapping as the audio playlist test, here for the plugin action.
        return (SpecialUrlScheme.SpecialAction.fromName(getAction(uri)) == SpecialUrlScheme.SpecialAction.plugin);
    }

    /**
     * Returns true id the scheme is one of the generic Youtube scheme types
     *
     * @param uri
     * @return
     */
    private boolean isYoutubeRLScheme(Uri uri) {
        return (SpecialUrlScheme.SpecialAction.fromName(getAction(uri)) == SpecialUrlScheme.SpecialAction.youtube);
    }

    /**
     * Handles the generic url schemes, including the playall url scheme.
     *
     * @param context
     * @param urlString
     * @return
     */
    @Override
    public boolean handleSpecialScheme(Context context, String urlString) {

        // The tests run in order and the first match decides. For example, a presentRN URL that
        // also carries newFeed=true opens the feed screen, because isNewFeed is tested first and
        // looks only at the query parameter, not the host.
        Uri uri = Uri.parse(urlString);
        SpecialUrlScheme specialUrlScheme = SpecialUrlScheme.parseData(uri);

        if (uri != null) {

            if (isPresentEPGURLScheme(uri)) {
                handlePresentEPG(context, uri);
                return true;
            } else if (isPresentSettingsURLScheme(uri)) {
                handlePresentSettings(context, uri);
                return true;
            } else if (isPlayAllURLSceheme(uri)) {
                return handlePlayAll(context, specialUrlScheme);
            } else if (isYoutubeRLScheme(uri)) {
                return playYoutube(context, specialUrlScheme);
            } else if (isNewFeed(uri)) {
                handlePresentRNFeed(context, uri);
                return true;
            } else if (isUnwrappedProps(uri)) {
                handlePresentRNUnwrappedProps(context, uri);
                return true;
            } else if (isPresentReactNativeURLScheme(uri)) {
                handlePresentReactNative(context, uri);
                return true;
            } else if (isPluginScheme(uri)) {
                return handlePluginScheme(context, specialUrlScheme);
            } else if (isPresentUiBuilderScreen(specialUrlScheme)) {
                return handlePresentUiBuilderScreen(context, specialUrlScheme);
            } else if (isAudioPlayListScheme(uri)) {
                return handleAudioPlayListScheme(context, specialUrlScheme);
            } else if (specialUrlScheme != null && specialUrlScheme.data != null) {
                if (PRESENT_LAYOUT.equalsIgnoreCase(specialUrlScheme.action.name())) {

                    String screenName = specialUrlScheme.data.get(SCREEN_NAME_KEY);
                    // atom_entry opens a single entry from the raw dsurl and item_id values.
                    // atom_feed opens a set screen with dsurl as its source. The store front name
                    // bypasses the set screen, and anything else uses dsid as the source id.
                    if (DATA_SOURCE_TYPE_ATOM_ENTRY.equalsIgnoreCase(specialUrlScheme.data.get(DATA_SOURCE_TYPE_KEY))) {
                        handlePresentAtom(context, specialUrlScheme);
                    } else if (DATA_SOURCE_TYPE_ATOM_FEED.equalsIgnoreCase(specialUrlScheme.data.get(DATA_SOURCE_TYPE_KEY))) {
                        launchGenericSetActivity(
                                context,
                                specialUrlScheme.data.get(DATA_SOURCE_TYPE_KEY),
                                specialUrlScheme.data.get(DATA_SOURCE_URL),
                                specialUrlScheme.data.get(TITLE_PARAM_KEY),
                                "",
                                screenName,
                                false
                        );
                    } else if (SCREEN_NAME_OPEN_STOREFRONT.equals(screenName)) {
                       launchStoreFrontActivity(context);
                    } else {
                        launchGenericSetActivity(
                                context,
                                specialUrlScheme.data.get(DATA_SOURCE_TYPE_KEY),
                                specialUrlScheme.data.get(DATA_SOURCE_ID_KEY),
                                specialUrlScheme.data.get(TITLE_PARAM_KEY),
                                "",
                                screenName,
                                false
                        );
                    }

                    // Any URL whose action is presentlayout is reported as handled, whichever of
                    // the four launches ran.
                    return true;

                } else if (SpecialUrlScheme.SpecialAction.audioPlayer.equals(specialUrlScheme.action)) {
                    // Track fields come from fixed parameter names and may be null when absent.
                    String title = specialUrlScheme.data.get("title");
                    String pubDate = specialUrlScheme.data.get("date");
                    String albumName = specialUrlScheme.data.get("parentTitle");
                    String description = specialUrlScheme.data.get("summary");
                    String streamUrl = specialUrlScheme.data.get("mediaUrl");
                    String imageUrl = specialUrlScheme.data.get("imageUrl");
                    String htmlDetailsUrl = specialUrlScheme.data.get("htmlUrl");
                    // parseBoolean gives true only for "true" in any case, so a missing or other
                    // value means not live.
                    boolean isLive = Boolean.parseBoolean(specialUrlScheme.data.get("isLive"));

                    MediaItem mediaItem = new MediaItem(title, pubDate, albumName, description, streamUrl, imageUrl, true, isLive);
                    mediaItem.setHtmlDetailslUrl(htmlDetailsUrl);
                    AudioPlayerActivity.launchActivity(context, mediaItem);
                    return true;

                } else if (isPresentAtomEntry(specialUrlScheme)) {
                    return presentAtomEntry(context, specialUrlScheme);
                }
            }
        }

        // A URL that matches no branch reports false.
        return false;
    }

    /**
     * Decodes dsurl from Base64, then opens the container activity on tablets and the plain
     * playlist activity otherwise. Any exception, such as malformed Base64, is printed and
     * reported as false.
     */
    private boolean handleAudioPlayListScheme(Context context, SpecialUrlScheme specialUrlScheme) {
        try {
            String atomFeedUrl = getBase64DecodedParam(specialUrlScheme, DATA_SOURCE_URL);

            if (OSUtil.isTablet()) {
                AudioPlaylistContainerActivity.launchActivity(context, atomFeedUrl);
            } else {
                AudioPlaylistActivity.launchActivity(context, atomFeedUrl);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both parameters are Base64-decoded before the handler opens the entry. A decode or launch
     * exception is logged at debug level and reported as false.
     */
    private boolean presentAtomEntry(Context context, SpecialUrlScheme specialUrlScheme) {
        try {
            AtomEntryHandler atomEntryHandler = new AtomEntryHandler();
            String dataSource = getBase64DecodedParam(specialUrlScheme, DATA_SOURCE_KEY);
            String entryID = getBase64DecodedParam(specialUrlScheme, ENTRY_ID_KEY);

            return atomEntryHandler.launchAtomEntryScreen(context, dataSource, entryID, specialUrlScheme);
        } catch (Exception e) {
            APLogger.debug(TAG, "could not present atom entry: " + e.getMessage());
        }
        return false;
    }

    private boolean isPresentAtomEntry(SpecialUrlScheme scheme) {
        // Reads scheme.action and scheme.data directly, so callers pass a parsed scheme with both
        // set, as the guarded call sites do.
        return (SpecialUrlScheme.SpecialAction.present.name().equalsIgnoreCase(scheme.action.name())) && scheme.data.containsKey(ENTRY_ID_KEY);
    }

    /**
     * Launches the first listed screen id that ScreensManager knows, in index order. For example,
     * with screen_id[1]=a and screen_id[2]=b where only b exists, b is shown. A failed launch is
     * logged and the next id is tried.
     */
    private boolean handlePresentUiBuilderScreen(Context context, SpecialUrlScheme specialUrlScheme) {

        // present the first supplied screen id that exists
        for (String screenId : parseScreenIds(specialUrlScheme.data)) {
            if (ScreensManager.getInstance().getScreenForID(screenId) != null) {
                try {
                    return launchUiBuilderScreen(context, specialUrlScheme, screenId);
                } catch (Exception e) {
                    APLogger.debug(TAG, "error while trying to present ui builder screen from url scheme: id = " + screenId);
                }
            }
        }

        APLogger.debug(TAG, "could not find a screen for the given url scheme");
        return false;
    }

    private boolean launchUiBuilderScreen(Context context, SpecialUrlScheme specialUrlScheme, String screenId) throws Exception {
        // With entry_id present, the decoded data source is treated as an atom feed URL containing
        // that entry. Otherwise the set screen is opened, prioritised whenever a data source was
        // supplied.
        String dataSource = getBase64DecodedParam(specialUrlScheme, DATA_SOURCE_KEY);
        if (specialUrlScheme.data.containsKey(ENTRY_ID_KEY)) {
            String entryId = getBase64DecodedParam(specialUrlScheme, ENTRY_ID_KEY);
            return launchUiBuilderScreenWithAtomEntrySource(context, specialUrlScheme, screenId, dataSource, entryId);
        } else {
            String dataSourceType = getDataSourceType(specialUrlScheme, dataSource);
            boolean shouldPrioritize = dataSource != null;
            launchGenericSetActivity(context, dataSourceType, dataSource, specialUrlScheme.data.get(TITLE_PARAM_KEY), "", screenId, shouldPrioritize);
        }

        return true;
    }

    private boolean launchUiBuilderScreenWithAtomEntrySource(Context context, SpecialUrlScheme specialUrlScheme, String screenId, String atomFeedUrl, String entryId) {
        AtomEntryHandler atomEntryHandler = new AtomEntryHandler();
        // Uses a fresh AtomEntryHandler, so the atom handler set on this policy plays no part in
        // this path.
        return atomEntryHandler.launchAtomEntryScreenWithScreenId(context, atomFeedUrl, entryId, specialUrlScheme, screenId);
    }

    private String getBase64DecodedParam(SpecialUrlScheme specialUrlScheme, String key) throws Exception {
        String encodedValue = specialUrlScheme.data.get(key);
        // A missing or empty value gives null. Otherwise the value is decoded with Base64.DEFAULT
        // and the bytes become a String in the platform default charset. Invalid Base64 throws
        // IllegalArgumentException, which the callers catch.
        String value = StringUtil.isNotEmpty(encodedValue) ? new String(Base64.decode(encodedValue, Base64.DEFAULT)) : null;
        return value;
    }

    private String getDataSourceType(SpecialUrlScheme specialUrlScheme, String value) {
        ComponentMetaData.DataSourceType dataSourceType = null;
        String sourceType = specialUrlScheme.data.get(SOURCE_TYPE_KEY);

        // A numeric value is an id whose kind comes from source_type. An unknown source_type gives
        // null. A non-numeric value is WEB_URL only when source_type says so, and otherwise
        // defaults to ATOM_FEED. For example, "42" with CALLETRO_COLLECTION gives COLLECTION,
        // and a URL with no source_type gives ATOM_FEED. An empty or missing value gives null.
        if (StringUtil.isNotEmpty(value)) {
            if (value.matches("[0-9]+")) {
                if ("CALLETRO_CATEGORY".equals(sourceType)) {
                    dataSourceType = ComponentMetaData.DataSourceType.CATEGORY;
                } else if ("CALLETRO_COLLECTION".equals(sourceType)) {
                    dataSourceType = ComponentMetaData.DataSourceType.COLLECTION;
                } else if ("CALLETRO_ATOM_FEED".equals(sourceType)) {
                    dataSourceType = ComponentMetaData.DataSourceType.ATOM_FEED;
                }
            } else {
                if ("WEB_URL".equals(sourceType)) {
                    dataSourceType = ComponentMetaData.DataSourceType.WEB_URL;
                } else {
                    dataSourceType = ComponentMetaData.DataSourceType.ATOM_FEED;
                }
            }
        }

        // The enum's string form, or null, is passed on as the data source type for the set
        // screen.
        return dataSourceType != null ? dataSourceType.toString() : null;
    }

    /**
     * Parses the keys of the given map looking for encoded screen ids.
     * The format of these keys is: @code{screen_id[i]} where i is the order of the screen id.
     * A plain @code{screen_id} key is returned alone.
     *
     * @param data - the url params map
     * @return list of all screen ids in the correct order
     */
    private Collection<String> parseScreenIds(Map<String, String> data) {
        // use tree map to order the screen ids
        TreeMap<Integer, String> screenIdsMap = new TreeMap<Integer, String>();

        // prepare the pattern which will be used to discover the ordered keys for the screenids
        Pattern pattern = Pattern.compile(SCREENS_ID_PATTERN);

        // When a plain screen_id key is reached, it alone is returned, discarding indexed ids
        // collected so far. The outcome therefore depends on the map's iteration order when both
        // forms are present.
        for (Map.Entry<String, String> entry : data.entrySet()) {

            // try to match the current key
            Matcher matcher = pattern.matcher(entry.getKey());
            // find accepts the pattern anywhere in the key, unlike the whole-key match in
            // isPresentUiBuilderScreen.
            if (matcher.find()) {

                try {
                    if (matcher.group(1) != null) { // this means the key is in the format screen_id[i]
                        // Equal indexes collide, so screen_id[01] and screen_id[1] both map to 1
                        // and the later one wins. Digits too large for an int throw
                        // NumberFormatException, and that key is logged and skipped.
                        screenIdsMap.put(Integer.valueOf(matcher.group(2)), entry.getValue());
                    } else {
                        // a screen id with no order number is used on its own
                        return Collections.singletonList(entry.getValue());
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    APLogger.debug(TAG, "Could not parse parameter key - " + entry.getKey());
                }
            }
        }

        // Values come back in ascending index order, so screen_id[2]=b and screen_id[1]=a give a,
        // then b. An empty map gives an empty collection.
        return screenIdsMap.values();
    }

    /**
     * helper method to launch the generic set activity with the specified parameters
     *
     * @param context
     * @param dataSourceType
     * @param dataSouceID
     * @param title
     * @param description
     * @param screenID
     * @param shouldPrioritize
     */
    private void launchGenericSetActivity(Context context, String dataSourceType, String dataSouceID, String title, String description, String screenID, boolean shouldPrioritize) {
        // The holder carries the data source type, id, description and screen id that the set
        // activity loads.
        GenericFragmentUtil.DataSourceHolder dsHolder = new GenericFragmentUtil.DataSourceHolder(
                dataSourceType,
                dataSouceID,
                description,
                screenID);


        if (shouldPrioritize) {
            dsHolder.setShouldPrioritize(true);
        }

        // The title fills both text slots of the options, with the literal "Generic" between them,
        // and the screen id is passed again alongside the holder.
        GenericSetActivity.launchGenericSetActivityWithScreenId(context,
                dsHolder,
                new GenericSetActivity.GenericSetActivityOptions(title, "Generic", title), screenID);
    }

    private boolean handlePluginScheme(Context context, SpecialUrlScheme specialUrlScheme) {

        String pluginType = specialUrlScheme.data.get(PLUGIN_TYPE);
        // The whole parameter map is forwarded, so plugins can read their own extra keys. The
        // returned flag is the plugin manager's own result.
        String pluginIdentifier = specialUrlScheme.data.containsKey(PLUGIN_IDENTIFIER) ? specialUrlScheme.data.get(PLUGIN_IDENTIFIER) : "";

        return PluginManager.getInstance().handlePluginScheme(context, Plugin.Type.fromStr(pluginType), pluginIdentifier, specialUrlScheme.data);
    }

    /**
     * Will play a Youtube playlist passed in the url scheme
     *
     * @param context
     * @param specialUrlScheme
     * @return
     */
    private boolean playYoutube(Context context, SpecialUrlScheme specialUrlScheme) {
        boolean isSuccess = false;

        String playlistid = specialUrlScheme.data.get("playlistid");
        String name = specialUrlScheme.data.get("name");
        String description = specialUrlScheme.data.get("description");

        // Only a non-empty playlistid starts playback; name and description may be null.
        if (StringUtil.isNotEmpty(playlistid)) {
            isSuccess = true;
            APURLPlayable playable = new APURLPlayable(playlistid, name, description);
            playable.setIsList(true);
            playable.setType(PlayableType.Youtube);

            // Returns true as soon as playback is requested, using the same full-screen request
            // code 333 as launchPlayer.
            PlayersManager.getInstance().createPlayer(playable, context).playInFullscreen(null, 333, context);
        }

        return isSuccess;
    }

    /**
     * Will launch the category linked
     *
     * @param context
     * @param urlSchemeObject
     * @return
     */
    @Override
    public boolean launchCategory(Context context, UrlSchemeUtil.UrlScheme urlSchemeObject) {
        // Only the item id and external id are passed, with null for the other arguments, and the
        // result is always true.
        ShowComponentActivity.launchComponentCategoryActivity(context, null, urlSchemeObject.itemId, null, null, urlSchemeObject.itemExternalID);
        return true;
    }

    /**
     * Will play channel or vod
     *
     * @param context
     * @param urlSchemeObject
     * @param isFullScreen
     * @return
     */
    @Override
    public boolean launchPlayer(Context context, UrlSchemeUtil.UrlScheme urlSchemeObject, boolean isFullScreen) {
        boolean isSuccess = false;

        String adUnitId = null;
        APVodItem itemToPlay = null;

        // A channel is looked up on the current account, while a VOD item is built from its ids.
        // Any other item type leaves nothing to play, and the method returns false.
        if (UrlSchemeUtil.UrlScheme.ItemType.Channel.equals(urlSchemeObject.itemType)) {
            adUnitId = GenericAdsUtil.getPreRollAdUnit(urlSchemeObject.itemId);
            itemToPlay = AppData.getAPAccount().getChannel(urlSchemeObject.itemId);
        } else if (UrlSchemeUtil.UrlScheme.ItemType.Vod.equals(urlSchemeObject.itemType)) {
            adUnitId = GenericAdsUtil.getPreRollAdUnit(urlSchemeObject.itemId);
            itemToPlay = new APVodItem(urlSchemeObject.itemId, null, null, urlSchemeObject.itemExternalID);
        }

        // The request code tells the player whether it is full screen: 333 means full screen and
        // -777 means not.
        int requestCode = isFullScreen ? 333 : -777;

        if (itemToPlay != null) {

            //Close audio player
            TrackManager.getSharedInstance().forceClose();

            // Snippet mode applies only to VOD and plays the segment between the given start and
            // end positions. It casts context to Activity, so callers in this mode must pass an
            // Activity.
            if (UrlSchemeUtil.UrlScheme.ItemType.Vod.equals(urlSchemeObject.itemType) && urlSchemeObject.isSnippestMode) {
                isSuccess = true;

                VideoAdsUtil.startPlayerSegment((Activity) context, itemToPlay, requestCode, urlSchemeObject.startPosition, urlSchemeObject.endPosition);
            } else {
                isSuccess = true;
                AdsConfiguration adsConfiguration = new AdsConfiguration();
                adsConfiguration.setUnitId(adUnitId);

                // The ad unit is looked up per item id, and skip_ads=true turns off the pre-roll.
                boolean skipAd = Boolean.parseBoolean(urlSchemeObject.data.get(SKIP_ADS));
                adsConfiguration.setSkipAd(skipAd);

                VideoAdsUtil.playAdVideo(context, itemToPlay, requestCode, adsConfiguration);
            }

        }

        return isSuccess;
    }

    /**
     * Sends the given url to open in a web view activity
     *
     * @param context
     * @param urlToOpenInWebActicivity
     * @param openInBrowser
     * @param showNavigation
     * @param largeTitle
     */
    @Override
    public void launchWebViewActivity(Context context, String urlToOpenInWebActicivity, boolean openInBrowser, boolean showNavigation, String largeTitle) {
        // log the URL to open in the web view activity
        Log.d("GenericURLSchemePolicy", "urlToOpenInWebActicivity =" + urlToOpenInWebActicivity);

        //check b4 to open in Web View or Browser
        if (openInBrowser) {
            // An external browser ignores showNavigation and largeTitle; both are used only by the
            // in-app web screen.
            OSUtil.launchBrowswer(context, urlToOpenInWebActicivity);
        } else {
            //in app webview
            GenericWebFragmentActivity.launchGenericWebFragmentActivity(context, largeTitle, urlToOpenInWebActicivity, showNavigation);
        }

    }

    /**
     * Checks if the scheme represents a request to show the epg screen / activity
     *
     * @param uri - the complete url scheme
     * @return true if the action is to show EPG activity, false otherwise
     */
    private boolean isPresentEPGURLScheme(Uri uri) {
        // The host is compared ignoring case, so presentepg also matches.
        String action = getAction(uri);
        return PRESENT_EPG.equalsIgnoreCase(action);
    }

    /**
     * Checks if the scheme represents a request to show the settings / account screen / activity
     *
     * @param uri - the complete url scheme
     * @return true if the action is to show Settings activity, false otherwise
     */
    private boolean isPresentSettingsURLScheme(Uri uri) {
        String action = getAction(uri);
        return PRESENT_SETTINGS.equalsIgnoreCase(action);
    }

    /**
     * Helper method which checks if the action type of the URL scheme naigates the app to the launch of RN.
     *
     * @param uri
     * @return true if the action is to present a React Native screen, false otherwise
     */
    public static boolean isPresentReactNativeURLScheme(Uri uri) {
        // Public and static, so other code can recognise React Native URLs without a policy
        // instance.
        String action = getAction(uri);
        return PRESENT_REACT_NATIVE.equalsIgnoreCase(action);
    }

    private static boolean isNewFeed(Uri uri) {
        boolean isSuccess = false;

        try {
            // A null uri throws NullPointerException, which is caught so the check reports false.
            isSuccess = StringUtil.booleanValue(uri.getQueryParameter(NEW_FEED));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    private static boolean isUnwrappedProps(Uri uri) {
        String success = null;

        try {
            // The presence of the parameter is enough, whatever its value, to choose the
            // unwrapped-props path.
            success = uri.getQueryParameter(UNWRAPPED_JSON_PROPS);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return success != null;
    }


    private static void handlePresentReactNative(Context context, Uri uri) {
        final String title = uri.getQueryParameter(TITLE_PARAM_KEY);
        // Only the URL string is captured. Because the anonymous generator lives in a static
        // method, it holds no reference to a policy instance, and the fragment is built when
        // generateSerializable is called.
        final String urlSchemeString = uri.toString();
        GenericSetFragmentActivity.launchGenericSetFragmentActivity(context,
                title,
                new GenericSetFragmentActivity.SerializableGenerator<Fragment>() {
                    @Override
                    public Fragment generateSerializable() {
                        return getReactFragmentFromScheme(urlSchemeString);
                    }
                });
    }

    private static void handlePresentRNFeed(Context context, Uri uri) {
        final String title = uri.getQueryParameter(TITLE_PARAM_KEY);
        String timelineID = uri.getQueryParameter("timelineId");
        // Three cases: with the timeline and its customization cached, the feed opens at once.
        // With only the timeline cached, the customization is loaded first. With nothing cached,
        // timelines are loaded, then the customization, then the feed opens.
        APTimeline timeline = FeedUtil.getTimeline(timelineID);

        if (timeline != null) {
            APFeedCustomization customization = FeedUtil.getFeedsCustomizationData(timelineID);

            if (customization != null) {
                presentFeed(context, uri, title);
            } else {
                loadTimelineCustomization(context, timelineID, uri, title);
            }

        } else {
            loadFeed(context, timelineID, uri, title);
        }
    }

    private static void handlePresentRNUnwrappedProps(Context context, Uri uri) {
        final String title = uri.getQueryParameter(TITLE_PARAM_KEY);
        // Same deferred construction as the plain React Native path, but the fragment is built by
        // getReactUnwrappedPropsFromScheme.
        final String urlSchemeString = uri.toString();
        GenericSetFragmentActivity.launchGenericSetFragmentActivity(context,
                title,
                new GenericSetFragmentActivity.SerializableGenerator<Fragment>() {
                    @Override
                    public Fragment generateSerializable() {
                        return getReactUnwrappedPropsFromScheme(urlSchemeString);
                    }
                });
    }


    public static Fragment getReactFragmentFromScheme(String urlSchemeString) {
        // Re-parses the string because only the string travels with the generator.
        return ReactNativeFragment.createFromUrlScheme(Uri.parse(urlSchemeString));
    }

    public static Fragment getReactUnwrappedPropsFromScheme(String urlSchemeString) {
        HashMap<String, Object> requiredParams = new HashMap<>();
        String urlSchemeStringUpdated = urlSchemeString;
        Uri uri  = Uri.parse(urlSchemeString);


        Map<String, String> queryParams = null;
        try {
            // If splitting the query fails, the exception is printed and the original URL is used
            // with an empty props map.
            queryParams = UrlSchemeUtil.splitQuery(uri);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (queryParams != null && queryParams.containsKey(UNWRAPPED_JSON_PROPS)) {

            String unwrappedJSONProps = queryParams.get(UNWRAPPED_JSON_PROPS);
            String currentKey = null;
            // All brackets are stripped and the list is split on commas, so "[a,b]" yields a and
            // b. Spaces are kept, so "[a, b]" yields " b", which then looks up reactProps[ b].
            unwrappedJSONProps = unwrappedJSONProps.replace("[", "").replace("]", "");
            final String[] split = unwrappedJSONProps.split(",");
            String currentValue = null;

            for (String s : split) {
                currentKey = s;
                if (queryParams.containsKey("reactProps[" + currentKey + "]")) {
                    currentValue = queryParams.get("reactProps[" + currentKey + "]");
                    // Only values that parse as JSON are passed as props; others stay in the URL
                    // untouched.
                    JsonElement jsonElement = SerializationUtils.fromJson(currentValue, JsonElement.class);
                    if (jsonElement != null) {
                        requiredParams.put(currentKey, jsonElement);

                        try {
                            String encodedKeyValue = URLEncoder.encode(currentValue, "UTF-8");
                            String whatToReplace = "&reactProps[" + currentKey + "]=" + encodedKeyValue;
                            // Removal is a literal text match, so it applies only when the
                            // parameter is preceded by & and its value appears exactly as
                            // URLEncoder encodes it in UTF-8, for example with a space as +.
                            urlSchemeStringUpdated = urlSchemeStringUpdated.replace(whatToReplace, "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            uri = Uri.parse(urlSchemeStringUpdated);
        }

        // Props moved into the map are no longer in the URL, so the fragment receives them once,
        // as JSON elements.
        return ReactNativeFragment.createFromUrlScheme(uri, requiredParams);
    }

    private static void presentFeed(Context context, Uri uri, final String title) {
        // As with the other React Native routes, only the string is captured and the fragment is
        // built later.
        final String finalUri = uri.toString();

        GenericSetFragmentActivity.launchGenericSetFragmentActivity(context,
                title,
                new GenericSetFragmentActivity.SerializableGenerator<Fragment>() {
                    @Override
                    public Fragment generateSerializable() {
                        return getReactFeedFromScheme(finalUri);
                    }
                });
    }

    public static Fragment getReactFeedFromScheme(String urlSchemeString) {
        HashMap<String, Object> requiredParams = new HashMap<>();
        Uri uri = Uri.parse(urlSchemeString);
        String timelineID = uri.getQueryParameter("timelineId");
        // FeedUtil must already hold the timeline, since its name is read without a check; the
        // loading paths cache it before presenting.
        APTimeline timeline = FeedUtil.getTimeline(timelineID);
        APFeedCustomization customization = FeedUtil.getFeedsCustomizationData(timelineID);
        requiredParams.put("accountId", AppData.getProperty("crossDomainAccountsId"));
        requiredParams.put("timelineId", timelineID);
        // the customization may be missing when loading it failed
        requiredParams.put("colors", customization != null ? customization.getColors() : null);
        requiredParams.put("feedTitle", timeline.getName());
        // The environment is the server name in lower case, and the public page link comes from
        // ShareUtil for this timeline.
        requiredParams.put("environment", ServerUtil.getServerName().toLowerCase());
        requiredParams.put("publicPageUrl", ShareUtil.createSharingLink(timelineID, true));

        return ReactNativeFragment.createFromUrlScheme(uri, requiredParams);
    }

    private static void loadFeed(final Context context, final String timelineID, final Uri uri, final String title) {

        // Timelines are fetched for the account id in the crossDomainAccountsId property.
        new TimelinesLoader(AppData.getProperty("crossDomainAccountsId"),
                new AsyncTaskListener<List<APTimeline>>() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskComplete(List<APTimeline> result) {
                        // The cast requires the loader to return an ArrayList.
                        ArrayList<APTimeline> timelines = (ArrayList<APTimeline>) result;

                        // The whole list is cached before searching, so later lookups find any of
                        // these timelines.
                        FeedUtil.setTimelines(timelines);

                        for (APTimeline timeline : timelines) {
                            // Only a timeline with the requested id continues to the customization
                            // step; with no match the feed is never shown.
                            if (timeline.getId().equals(timelineID)) {
                                loadTimelineCustomization(context, timeline.getId(), uri, title);
                                break;
                            }
                        }
                    }

                    @Override
                    public void handleException(Exception e) {

                    }
                }).doQuery();
    }

    private static void loadTimelineCustomization(final Context context, final String timelineID, final Uri uri, final String title) {

        new FeedCustomizationsLoader(timelineID, new AsyncTaskListener<APFeedCustomization>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(APFeedCustomization data) {
                // An empty customization is neither cached nor presented, so the feed stays closed
                // in that case.
                if (!data.isEmpty()) {
                    FeedUtil.setFeedsCustomizationData(data, timelineID);
                    presentFeed(context, uri, title);
                }
            }

            @Override
            public void handleException(Exception e) {
                // On failure the feed is still shown, with null colors because no customization
                // was cached.
                presentFeed(context, uri, title);
            }
        }, false).doQuery();
    }

    /**
     * Checks if the scheme represents a request to play all videos of a specific screen
     *
     * @param uri - the complete url scheme
     * @return true if the action is to play all, false otherwise
     */
    private boolean isPlayAllURLSceheme(Uri uri) {
        String action = getAction(uri);
        // Compares the host, ignoring case, with the string form of the PlayAll action.
        return UrlSchemeUtil.UrlScheme.Action.PlayAll.toString().equalsIgnoreCase(action);
    }

    private void handlePresentEPG(Context context, Uri uri) {
        // The screen title comes from the title query parameter and may be null.
        GenericEPGFragmentActivity.launchGenericEPGActivity(context,
                uri.getQueryParameter(TITLE_PARAM_KEY));
    }

    private void handlePresentSettings(Context context, Uri uri) {
        NavigationUtils.handleSettingsScreenAsActivity(context,
                uri.getQueryParameter(TITLE_PARAM_KEY));
    }

    /**
     * Opens the atom entry named by item_id in the feed at dsurl.
     */
    private void handlePresentAtom(Context context, SpecialUrlScheme specialUrlScheme) {
        // Unlike presentAtomEntry, the feed URL and entry id are used raw, without Base64
        // decoding.
        new AtomEntryHandler().launchAtomEntryScreen(context,
                specialUrlScheme.data.get(DATA_SOURCE_URL),
                specialUrlScheme.data.get(DATA_SOURCE_ITEM_ID_KEY),
                specialUrlScheme);
    }

    /**
     * Opens the store front on the subscription offers.
     */
    private void launchStoreFrontActivity(Context context) {
        StoreFrontUtil.openStoreFrontForSubscription(context);
    }

    /**
     * Helper method to extract the action type of the given uri
     *
     * @param uri
     * @return
     */
    private static String getAction(Uri uri) {
        return uri != null ? uri.getHost() : null;
    }

    public boolean handlePlayAll(Context context, SpecialUrlScheme specialUrlScheme) {

        boolean success = false;

        // Boolean.valueOf treats only "true", in any case, as true. Missing flags are false.
        boolean favorites = Boolean.valueOf(specialUrlScheme.data.get("favorites"));
        boolean shuffle = Boolean.valueOf(specialUrlScheme.data.get("shuffle"));
        String vodItemIds = specialUrlScheme.data.get("voditemids");


        List<Playable> list = new ArrayList<>();

        if (favorites) {
            // Favorites come first, then the listed ids are appended. For example, two favorites
            // with voditemids=7,9 give four items before any shuffle.
            list = getFavoritesPlayableArray();
        }

        if (StringUtil.isNotEmpty(vodItemIds)) {
            list.addAll(getVodsByIds(vodItemIds));
        }

        // Nothing to play returns false and no player is created.
        if (list.size() > 0) {
            success = true;

            if (shuffle) {
                // Shuffling covers the combined list, so favorites and listed ids are mixed
                // together.
                Collections.shuffle(list);
            }

            PlayersManager.getInstance().createPlayer(list, context).playInFullscreen(null, 333, context);

        }

        return success;

    }

    /**
     * Gets a comma separated list of item ids.
     *
     * @param vodItemIds
     * @return
     */
    private List<Playable> getVodsByIds(String vodItemIds) {
        List<Playable> apPlayableItems = new ArrayList<>();
        // Each piece becomes an APVodItem carrying only its id. Pieces are not trimmed, so "7, 9"
        // gives " 9". Trailing empty pieces are dropped by split, so "7,9," gives two items, while
        // "7,,9" gives an empty id in the middle.
        String[] split = vodItemIds.split(",");

        for (String vodId : split) {
            APVodItem vodItem = new APVodItem();
            vodItem.setId(vodId);
            apPlayableItems.add(vodItem);
        }

        return apPlayableItems;

    }

    /**
     * Returns an arrayList of all Vods tagged as favorites
     *
     * @return
     */
    private List<Playable> getFavoritesPlayableArray() {
        List<Playable> apPlayableItems = new ArrayList<>();
        String modelKey = "model_key";

        // A null or empty favorites list gives an empty result.
        ArrayList<ImageLoader.ImageHolder> favorites = FavoritesClientUtil.getFavorites();

        if (favorites != null && favorites.size() > 0) {
            for (ImageLoader.ImageHolder imageHolder : favorites) {

                // Only holders whose object under model_key is an APVodItem become playables; any
                // other stored object is skipped.
                Object obj = imageHolder.getSerializable(modelKey);

                if (obj instanceof APVodItem) {
                    apPlayableItems.add((APVodItem) obj);
                }

            }
        }

        return apPlayableItems;
    }



}
