/*
 * Turns a tap on a list or grid cell into navigation, playback, a reminder toggle or a language
 * change. The cell's image holder supplies everything: string extensions, title, image id,
 * position and a serialized model under "model_key". The constructor reads the holder once to fix
 * the cell type, a possible switch to GENERIC from the ui tag, and whether the cell reacts at all.
 * onClick first logs an analytics event through reportCellClickEvent and then dispatches on the
 * type to a set screen, web view, plugin, ad-wrapped player or reminder. Screen ids come from the
 * holder or model, falling back to the target screen id given to the constructor.
 */
package com.calletro.genericapp.components.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.calletro.activities.OrientedWebView;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.AudioPlayerActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.PhotoGalleryAtomActivity;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.fragments.WebViewFragment;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.BrokerEventData;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.GenericShareUtils;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.utils.ProgramReminderUtil;
import com.calletro.genericapp.utils.TopLevelCategoryUtils;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.player.VideoAdsUtil;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.player.audio.manager.TrackManager;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.PluginPresenterI;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is bound to one cell view and its holder. All fields are set in the constructor
 * except topLevelCategoryName, which VOD and LINK clicks overwrite on each tap.
 */
public class CellClickListener implements View.OnClickListener {

    /**
     * Fixed in the constructor and used only by onClick's dispatch. reportCellClickEvent re-reads
     * the raw "cell type" extension, so a cell switched to GENERIC by its ui tag is still logged
     * under its stored type.
     */
    private GenericAppConstants.CellItemType cellType;
    private Context mContext;
    /**
     * Source of every value the click needs. Each case casts the "model_key" serializable to the
     * class it expects (APModel, APAtomEntry, APVodItem or APCategory), so the stored model must
     * match the cell type.
     */
    private ImageLoader.ImageHolder mHolder;
    /**
     * Root view of the cell. It supplies the Context for player and plugin launches and is
     * searched for the reminder icon in PROGRAM clicks.
     */
    private View view;
    /**
     * May be empty. A "generic_" prefix switches the cell to GENERIC, and the rest of the tag
     * becomes the data key used by that case.
     */
    private String uiTag;
    private boolean clickable;
    /**
     * Written just before it is copied into broker event data in the VOD and LINK cases.
     */
    private String topLevelCategoryName;
    /**
     * Fallback screen id, used when neither the holder nor the model carries its own screen id.
     */
    private String targetScreenId;

    /**
     * Precomputes the type, tag and clickability so onClick does not re-derive them on every tap.
     * The holder must already carry its extensions when the listener is built.
     */
    public CellClickListener(Context context, View v, ImageLoader.ImageHolder holder , String targetScreenId) {
        mContext = context;
        view = v;
        this.targetScreenId = targetScreenId;
        mHolder = holder;

        // The "cell type" extension must be the exact name of a CellItemType constant.
        // Enum.valueOf throws for any other value, including null.
        cellType = GenericAppConstants.CellItemType.valueOf(holder.getExtension("cell type"));
        uiTag = holder.getExtension("category ui_tag");

        // For example, a tag "generic_news" forces GENERIC whatever the stored cell type is, and
        // onClick later takes "news" as the key.
        if (!StringUtil.isEmpty(uiTag) && uiTag.startsWith("generic_")) {
            cellType = GenericAppConstants.CellItemType.GENERIC;
        }

        // The cell is clickable only when the tag has no "unclickable" anywhere in it and
        // "cell_is_clickable" reads as true. That extension defaults to "true". Boolean.valueOf
        // treats any other text, such as "yes", as false, which disables the cell.
        this.clickable = (StringUtil.isEmpty(uiTag) || !uiTag.contains("unclickable")) && Boolean.valueOf(holder.getExtension("cell_is_clickable", "true"));
    }

    @Override
    public void onClick(View v) {
        // A non-clickable cell does nothing on tap, not even analytics.
        if (clickable) {
            // Analytics run before any navigation. For FUTURE programs this order matters: the
            // logged "New State" is computed from the reminder state before the toggle further
            // down changes it.
            reportCellClickEvent(mContext, mHolder);

            // Extension name handed to the ads configuration. ATOM_PLAYLIST, the ATOM_VIDEO
            // fallback, ATOM_CHANNEL and VOD use it; PROGRAM sets an ad unit id instead.
            String pluginName = APUIUtils.shouldUseTabletBehavior() ? "preroll_android_tablet" : "preroll_android_phone";

            switch (cellType) {
                case SHOW:
                    // UIBuilder configurations open a generic set screen fed by the category id of
                    // the holder's APModel. Otherwise the show screen is opened from holder
                    // extensions alone, so no model is read on that path.
                    if (GenericAppConfigurationUtil.isUIBuilder()) {

                        // The model must be present, because its id, name and screen id are all
                        // read below.
                        APModel apModel = (APModel) mHolder.getSerializable("model_key");

                        // Launches a generic list if it's a UIBuilder configuration
                        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.CATEGORY.name(), apModel.getId(), "", apModel.getName());
                        GenericSetActivity.GenericSetActivityOptions genericSetActivityOptions =
                                new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),"Generic Category", AnalyticsAgentUtil.getScreenName(mHolder));

                        GenericSetActivity.launchGenericSetActivityWithScreenId(mContext , dataSourceHolder , genericSetActivityOptions , getScreenIdForApModel(apModel));
                    } else {
                        String showsGenericColor = mHolder.getExtension("generic cms color");

                        ShowComponentActivity.launchComponentCategoryActivity(mContext,
                                mHolder.getTitle(),
                                mHolder.getExtension("cell show id"),
                                showsGenericColor,
                                AnalyticsAgentUtil.getScreenName(mHolder));
                    }
                    break;

                // Unlike SHOW, the category id here is the holder's image id rather than the model
                // id. The model is still cast and must be non-null, because it supplies the screen
                // id.
                case TLC:
                    APModel apModel = (APModel) mHolder.getSerializable("model_key");
                    GenericSetActivity.GenericSetActivityOptions genericSetActivityOptions =
                            new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),"TLC Category", AnalyticsAgentUtil.getScreenName(mHolder));
                    GenericSetActivity.launchGenericSetActivityWithScreenId(mContext ,
                            new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.CATEGORY.name(), mHolder.getImageId(), "" ,  NavigationUtils.TLC_JSON_KEY_NAME ) ,
                            genericSetActivityOptions ,  getScreenIdForApModel(apModel)
                    );
                    break;
                // Same flow as TLC, but with an ITEM_LIST data source and its own JSON key. The
                // options keep the "TLC Category" label.
                case ITEM_LIST:
                    apModel = (APModel) mHolder.getSerializable("model_key");
                    genericSetActivityOptions =
                            new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),"TLC Category", AnalyticsAgentUtil.getScreenName(mHolder));
                    GenericSetActivity.launchGenericSetActivityWithScreenId(mContext ,
                            new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.ITEM_LIST.name(), mHolder.getImageId(), "" ,  NavigationUtils.ITEM_LIST_JSON_KEY_NAME ) ,
                            genericSetActivityOptions , getScreenIdForApModel(apModel)
                    );
                    break;


                // Uses the launcher overload that takes loose strings instead of an options
                // object. The model name fills two of those slots, and the model id selects the
                // collection.
                case COLLECTION:
                    apModel = (APModel) mHolder.getSerializable("model_key");

                    // Launches generic list of collections
                    GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.COLLECTION.name(), apModel.getId(), "", apModel.getName() );

                    GenericSetActivity.launchGenericSetActivityWithScreenId(mContext, dataSourceHolder ,
                            "", apModel.getName(), "" , apModel.getName() ,getScreenIdForApModel(apModel));

                    break;

                // The UIBuilder path matches SHOW except that it passes the subcategory JSON key
                // as the third data source value.
                case SUBCATEGORY:
                    if (GenericAppConfigurationUtil.isUIBuilder()) {
                        apModel = (APModel) mHolder.getSerializable("model_key");

                        // Launches a generic list if it's a UIBuilder configuration
                        dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.CATEGORY.name(), apModel.getId(), NavigationUtils.SUBCATEGORY_JSON_KEY_NAME, apModel.getName());
                        genericSetActivityOptions =
                                new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),"Generic Category", AnalyticsAgentUtil.getScreenName(mHolder));

                        GenericSetActivity.launchGenericSetActivityWithScreenId(mContext , dataSourceHolder , genericSetActivityOptions , getScreenIdForApModel(apModel));
                    } else {
                        // Outside UIBuilder only the Season and Generic natures open anything. A
                        // missing or other nature makes the tap do nothing beyond analytics.
                        String naturesValue = mHolder.getExtension("category_nature");

                        // Both natures call the same launcher with identical arguments. They
                        // differ only in which analytics event reportCellClickEvent logged
                        // earlier.
                        if (APCategory.Natures.Season.name().equals(naturesValue)) {
                            AdaptersUtil.launchSubCategoryActivity(mContext,
                                    mHolder.getImageId(),
                                    mHolder.getTitle(),
                                    mHolder.getExtension("generic cms color"),
                                    mHolder.getExtension("generic banner id"),
                                    AnalyticsAgentUtil.getScreenName(mHolder)
                            );
                        } else if (APCategory.Natures.Generic.name().equals(naturesValue)) {
                            AdaptersUtil.launchSubCategoryActivity(mContext,
                                    mHolder.getImageId(),
                                    mHolder.getTitle(),
                                    mHolder.getExtension("generic cms color"),
                                    mHolder.getExtension("generic banner id"),
                                    AnalyticsAgentUtil.getScreenName(mHolder));
                        }
                    }
                    break;

                // With a screen id, the feed source is the "atom content src key" extension.
                // Without one, the screen-id-less launcher is used and the feed source is taken
                // from "cell link url type" instead.
                case ATOM_FEED:
                    GenericSetActivity.GenericSetActivityOptions genericSetActivityOptions2 =
                            new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(),"ATOM Feed", AnalyticsAgentUtil.getScreenName(mHolder));

                    // getScreenIdForHolder prefers the holder's "cell_screen_id" and falls back to
                    // targetScreenId. If both are empty, the else branch runs.
                    if (StringUtil.isNotEmpty(getScreenIdForHolder())) {
                        GenericSetActivity.launchGenericSetActivityWithScreenId(mContext,
                                new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.ATOM_FEED.name(), mHolder.getExtension("atom content src key"), "", NavigationUtils.ATOM_FEED_JSON_KEY_NAME),
                                genericSetActivityOptions2, getScreenIdForHolder());
                    } else {
                        GenericSetActivity.launchGenericSetActivity(mContext,
                                NavigationUtils.ATOM_FEED_JSON_KEY_NAME,
                                new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.ATOM_FEED.name(), mHolder.getExtension("cell link url type"), "", NavigationUtils.ATOM_FEED_JSON_KEY_NAME),
                                genericSetActivityOptions2);
                    }
                    break;

                // A missing entry makes the tap a no-op. The URL comes from the "atom entry link"
                // extension, not from the entry object itself.
                case ATOM_LINK:
                    APAtomEntry atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");

                    if (atomEntry != null) {
                        OrientedWebView.Orientation orientation = OrientedWebView.Orientation.getTypeByName(mHolder.getExtension("cell link orientation"));
                        // Boolean.parseBoolean yields false for a missing extension, so zoom is
                        // off unless the extension explicitly says "true".
                        boolean isZoomEnabled = Boolean.parseBoolean(mHolder.getExtension("is_zoom_enabled"));
                        OrientedWebView.OrientedWebViewOptions orientedWebViewOptions = new OrientedWebView.OrientedWebViewOptions(orientation, isZoomEnabled, -1, "");

                        String url = mHolder.getExtension("atom entry link");

                        // The link opens inside the current screen only when the host activity is
                        // one openWebViewInActivity can present into and the URL passes the
                        // fragment check. Otherwise a separate oriented web view is launched.
                        if (isActvitySupportLinkInFragment() && (GenericAppUIUtil.shouldOpenLinkInFragments(url))) {
                            openWebViewInActivity(mContext, url, orientedWebViewOptions, null);
                        } else {
                            OrientedWebView.launchOrientedWebView(mContext, url, orientedWebViewOptions);
                        }
                    }
                    break;

                // The entry must be non-null here, since its extension is read at once.
                case ATOM_PHOTO_GALLERY:
                    atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");

                    // Plugin choice, repeated in the article, audio and video cases: look up an
                    // initiated plugin from the entry's "open_with_plugin_id" and the expected
                    // plugin type. If the plugin has a React bundle URL, it is run through the
                    // React Native handler. If its instance is a PluginPresenterI, that instance
                    // gets its plugin model and is then presented with the entry.
                    String photoGalleryPluginId = atomEntry.getExtension("open_with_plugin_id", String.class);
                    PluginManager.InitiatedPlugin initiatedPhotoGalleryPlugin = PluginManager.getInstance().getInitiatedPluginByIdOrType(photoGalleryPluginId, Plugin.Type.PHOTO_GALLERY);

                    if (initiatedPhotoGalleryPlugin != null && StringUtil.isNotEmpty(initiatedPhotoGalleryPlugin.plugin.reactBundleUrl)) {
                        UrlSchemeUtil.handleRNplugin(this.view.getContext(), initiatedPhotoGalleryPlugin, atomEntry);
                    } else if (initiatedPhotoGalleryPlugin != null && initiatedPhotoGalleryPlugin.instance instanceof PluginPresenterI) {
                        ((PluginPresenterI) initiatedPhotoGalleryPlugin.instance).setPluginModel(initiatedPhotoGalleryPlugin.plugin);
                        ((PluginPresenterI) initiatedPhotoGalleryPlugin.instance).present(mContext, atomEntry);
                    } else {
                        // No usable plugin, so the built-in gallery opens with the raw model and
                        // the feed name from the holder.
                        PhotoGalleryAtomActivity.launchPhotoGalleryActivity(mContext,
                                mHolder.getSerializable("model_key"),
                                mHolder.getExtension("atom_feed_name_key"),
                                AnalyticsAgentUtil.getScreenName(mHolder));

                    }
                    break;

                case ATOM_ARTICLE:
                    atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");

                    // Audio entries skip the plugin lookup entirely and go straight to the audio
                    // player.
                    if (atomEntry.isAudio()) {
                        MediaItem mediaItem = new MediaItem(atomEntry, true, false);
                        // The holder's list position becomes the item's playlist position.
                        mediaItem.setPositionInPlayList(mHolder.getPosition());
                        AudioPlayerActivity.launchActivity(mContext, mediaItem);
                    } else {
                        String openPluginId = atomEntry.getExtension("open_with_plugin_id", String.class);

                        PluginManager.InitiatedPlugin initiatedPlugin = PluginManager.getInstance().getInitiatedPluginByIdOrType(openPluginId, Plugin.Type.ARTICLE);

                        if (initiatedPlugin != null && StringUtil.isNotEmpty(initiatedPlugin.plugin.reactBundleUrl)) {
                            UrlSchemeUtil.handleRNplugin(this.view.getContext(), initiatedPlugin, atomEntry);
                        } else if (initiatedPlugin != null && initiatedPlugin.instance instanceof PluginPresenterI) {
                            ((PluginPresenterI) initiatedPlugin.instance).setPluginModel(initiatedPlugin.plugin);
                            ((PluginPresenterI) initiatedPlugin.instance).present(mContext, atomEntry);
                        } else {
                            ArticleAtomActivity.launchArticleAtomActivity(mContext, atomEntry, AnalyticsAgentUtil.getScreenName(mHolder));
                        }
                    }
                    break;

                // There is no built-in fallback here, and reportCellClickEvent has no ATOM_AUDIO
                // case. Without a matching plugin the tap therefore has no effect at all.
                case ATOM_AUDIO:
                    atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");

                    String audioPlayerPluginId = atomEntry.getExtension("open_with_plugin_id", String.class);
                    PluginManager.InitiatedPlugin initiatedAudioPlugin = PluginManager.getInstance().getInitiatedPluginByIdOrType(audioPlayerPluginId, Plugin.Type.AUDIO);
                    if (initiatedAudioPlugin != null && StringUtil.isNotEmpty(initiatedAudioPlugin.plugin.reactBundleUrl)) {
                        UrlSchemeUtil.handleRNplugin(this.view.getContext(), initiatedAudioPlugin, atomEntry);
                    } else if (initiatedAudioPlugin != null && initiatedAudioPlugin.instance instanceof PluginPresenterI) {
                        ((PluginPresenterI) initiatedAudioPlugin.instance).setPluginModel(initiatedAudioPlugin.plugin);
                        ((PluginPresenterI) initiatedAudioPlugin.instance).present(mContext, atomEntry);
                    }
                    break;

                // Plays the entry's list playable rather than its single playable. The ad category
                // is taken from the "cell show id" extension.
                case ATOM_PLAYLIST:
                    atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");
                    if (atomEntry != null) {
                        AdsConfiguration adsConfiguration = new AdsConfiguration();

                        adsConfiguration.setCategoryId(mHolder.getExtension("cell show id"));
                        adsConfiguration.setExtensionName(pluginName);
                        adsConfiguration.setScreenType("ATOM Video Article");
                        adsConfiguration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));

                        VideoAdsUtil.playAdVideo(this.view.getContext(), atomEntry.getListPlayable(), -777, adsConfiguration);
                    }
                    break;

                // Checks plugins first, then falls back to the ad-wrapped player. The fallback
                // uses the same ads settings as ATOM_PLAYLIST but plays the single playable.
                case ATOM_VIDEO:
                    atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");
                    if (atomEntry != null) {
                        String videoPlayerPluginId = atomEntry.getExtension("open_with_plugin_id", String.class);

                        PluginManager.InitiatedPlugin initiatedVideoPlugin = PluginManager.getInstance().getInitiatedPluginByIdOrType(videoPlayerPluginId, Plugin.Type.PLAYER);

                        if (initiatedVideoPlugin != null && StringUtil.isNotEmpty(initiatedVideoPlugin.plugin.reactBundleUrl)) {
                            UrlSchemeUtil.handleRNplugin(this.view.getContext(), initiatedVideoPlugin, atomEntry);
                        } else if (initiatedVideoPlugin != null && initiatedVideoPlugin.instance instanceof PluginPresenterI) {
                            ((PluginPresenterI) initiatedVideoPlugin.instance).setPluginModel(initiatedVideoPlugin.plugin);
                            ((PluginPresenterI) initiatedVideoPlugin.instance).present(mContext, atomEntry);
                        } else {
                            AdsConfiguration adsConfiguration = new AdsConfiguration();

                            adsConfiguration.setCategoryId(mHolder.getExtension("cell show id"));
                            adsConfiguration.setExtensionName(pluginName);
                            adsConfiguration.setScreenType("ATOM Video Article");
                            adsConfiguration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));

                            VideoAdsUtil.playAdVideo(this.view.getContext(), atomEntry.getPlayable(), -777, adsConfiguration);
                        }

                    }
                    break;

                // Prefers the account's channel matching the "cell_channel_channel_id" extension
                // and plays the entry's own playable only if the account has no such channel.
                // Neither a category id nor a screen type is set for these ads.
                case ATOM_CHANNEL:
                    atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");

                    if (atomEntry != null) {
                        String channelId = mHolder.getExtension("cell_channel_channel_id");
                        APChannel channel = AppData.getAPAccount().getChannel(channelId);
                        AdsConfiguration adsConfiguration = new AdsConfiguration();
                        adsConfiguration.setExtensionName(pluginName);
                        adsConfiguration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));
                        if(channel != null){
                            VideoAdsUtil.playAdVideo(this.view.getContext(), channel, -777 ,adsConfiguration );
                        } else {
                            VideoAdsUtil.playAdVideo(this.view.getContext(), atomEntry.getPlayable(), -777 ,adsConfiguration );
                        }

                    }
                    break;

                // Works with or without a stored model. Without one, the item and its metadata are
                // rebuilt from holder fields so playback can still start.
                case VOD:
                    BrokerEventData brokerEventData = new BrokerEventData();

                    APVodItem apVodItem = (APVodItem) mHolder.getSerializable("model_key");

                    String categoryId;
                    String showName;
                    String mediaItemName;
                    String externalId;
                    String vodItemCategoryId;

                    // Both branches read the top level category id from the same extension; only
                    // the names and ids for the item differ.
                    if (apVodItem != null) {
                        categoryId = mHolder.getExtension("cell top level category id");
                        showName = apVodItem.getShow_name();
                        mediaItemName = apVodItem.getTitle();
                        externalId = apVodItem.getExternal_id();
                        vodItemCategoryId = apVodItem.getShow_category_id();
                    } else {
                        categoryId = mHolder.getExtension("cell top level category id");
                        showName = mHolder.getExtension("cell show name");
                        mediaItemName = mHolder.getTitle();
                        // The rebuilt item carries only the image id, title and show name from the
                        // holder.
                        apVodItem = new APVodItem(mHolder.getImageId(), mHolder.getTitle(), mHolder.getExtension("cell show name"));
                        externalId = mHolder.getExtension("vod_external_id_key");
                        vodItemCategoryId = mHolder.getExtension("cell show id");
                    }

                    // The category id is resolved to a display name for the broker event, and the
                    // name is also kept in the field.
                    topLevelCategoryName = TopLevelCategoryUtils.getTopLevelCategoryName(categoryId);

                    brokerEventData.setChannelName(topLevelCategoryName);
                    brokerEventData.setShowTitle(showName);
                    brokerEventData.setVodTitle(mediaItemName);

                    // Broadcasts channel, show and VOD titles. The platform attribute id
                    // android.R.attr.permission serves only as the notification type number; LINK
                    // uses android.R.attr.manageSpaceActivity the same way.
                    APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.permission, brokerEventData);

                    // The shared track manager is closed before video starts; PROGRAM does the
                    // same before live playback.
                    TrackManager.getSharedInstance().forceClose();

                    AdsConfiguration adsConfiguration = new AdsConfiguration();

                    // The ad category is the item's show category id, or the "cell show id"
                    // extension when the item was rebuilt from the holder.
                    adsConfiguration.setCategoryId(vodItemCategoryId);
                    adsConfiguration.setExtensionName(pluginName);
                    adsConfiguration.setScreenType("Video Loading Screen");
                    adsConfiguration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));

                    VideoAdsUtil.playAdVideo(this.view.getContext(), apVodItem, -777, adsConfiguration);

                    break;

                case GENERIC:

                    // The tag is assumed to start with "generic_". For example, "generic_news"
                    // gives the key "news", which then serves as both the JSON key and the data
                    // source key.
                    String key = uiTag.substring("generic_".length());
                    GenericSetActivity.GenericSetActivityOptions genericSetActivityOptions1 = new GenericSetActivity.GenericSetActivityOptions(mHolder.getTitle(), "Generic", AnalyticsAgentUtil.getScreenName(mHolder));
                    // Compares the raw "cell type" extension, not the overridden cellType. A
                    // stored COLLECTION type therefore opens a collection set keyed by the
                    // holder's image id.
                    if (ComponentMetaData.DataSourceType.COLLECTION.name().equals(mHolder.getExtension("cell type"))) {
                        GenericSetActivity.launchGenericSetActivity(mContext,
                                key,
                                new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.COLLECTION.name(), mHolder.getImageId(), "", key),
                                genericSetActivityOptions1);
                    } else if (StringUtil.isEmpty(AppData.getProperty(key))) {
                        // launches category or atom feed screen
                        if (GenericAppConstants.CellItemType.ATOM_FEED.name().equals(mHolder.getExtension("cell type"))) {
                            GenericSetActivity.launchGenericSetActivity(mContext,
                                    key,
                                    new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.ATOM_FEED.name(), mHolder.getExtension("cell link url type"), "", key),
                                    genericSetActivityOptions1);
                        } else {
                            GenericSetActivity.launchGenericSetActivity(mContext,
                                    key,
                                    new GenericFragmentUtil.DataSourceHolder(ComponentMetaData.DataSourceType.CATEGORY.name(), mHolder.getImageId(), "", key),
                                    genericSetActivityOptions1);
                        }
                    }
                    break;

                case PROGRAM:

                    // The state extension is compared case-insensitively against ON_AIR, ENDED and
                    // FUTURE. Any other state does nothing. The extension must be present, because
                    // equalsIgnoreCase is called on it.
                    if (mHolder.getExtension("cell program state").equalsIgnoreCase("ON_AIR")) {

                        // A live program plays only when ComponentsUtil allows the player for this
                        // holder.
                        if (ComponentsUtil.shouldOpenPlayer(mHolder)) {
                            String channelId = mHolder.getExtension("cell program channel id");
                            // The ad unit comes from the channel id; this configuration sets a
                            // unit id rather than an extension name.
                            String unitIdForKey = GenericAdsUtil.getPreRollAdUnit(channelId);
                            APChannel apChannel = AppData.getAPAccount().getChannel(channelId);

                            TrackManager.getSharedInstance().forceClose();

                            AdsConfiguration configuration = new AdsConfiguration();

                            configuration.setUnitId(unitIdForKey);
                            configuration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(mHolder));

                            VideoAdsUtil.playAdVideo(mContext, apChannel, -777, configuration);
                        }
                    } else if (mHolder.getExtension("cell program state").equalsIgnoreCase("ENDED")) {
                        // An ended program shows the intermediate dialog only from an Activity
                        // host and only when the configuration supports it.
                        if (mContext instanceof Activity && GenericAppConfigurationUtil.isIntermediateSupported()) {
                            GenericAppUIUtil.showNewIntermediateDialog((Activity) mContext, view, v, mHolder, null, GenericAppConstants.ReminderScreenType.DEFAULT);
                        }
                    } else if (mHolder.getExtension("cell program state").equalsIgnoreCase("FUTURE")) {
                        if (mContext instanceof Activity) {
                            OnReminderSetListener callback = new OnReminderSetListener() {
                                @Override
                                public void onClicked(boolean isOn) {
                                }
                            };

                            // Removes an existing reminder and otherwise creates one. The icon is
                            // refreshed afterwards so it shows the new state.
                            if (ProgramReminderUtil.isReminderSetForProgram(mHolder)) {
                                if (callback != null) {
                                    callback.onClicked(false);
                                }
                                ProgramReminderUtil.removeReminderForProgram(mContext, mHolder);
                            } else {
                                if (callback != null) {
                                    callback.onClicked(true);
                                }
                                ProgramReminderUtil.createReminderForProgram(mContext, mHolder);
                            }

                            // May be null when the cell layout has none of the known buttons, in
                            // which case the toggle happens without an icon update.
                            ImageView reminderImageView = getReminderImageView();

                            if (reminderImageView != null) {
                                reminderImageView.setImageDrawable(ProgramReminderUtil.getReminderStateImage(mHolder, GenericAppConstants.ReminderScreenType.DEFAULT));
                            }
                        }
                    }
                    break;

                case LINK:
                    // The model must be an APCategory. It is passed to the web view either way,
                    // and the in-screen fragment also receives it.
                    APCategory model = (APCategory) mHolder.getSerializable("model_key");
                    OrientedWebView.Orientation orientation = OrientedWebView.Orientation.getTypeByName(mHolder.getExtension("cell link orientation"));
                    boolean isZoomEnabled = Boolean.parseBoolean(mHolder.getExtension("is_zoom_enabled"));
                    OrientedWebView.OrientedWebViewOptions orientedWebViewOptions = new OrientedWebView.OrientedWebViewOptions(orientation, isZoomEnabled, -1, "");

                    // This extension is treated as the URL itself, both for the fragment check and
                    // for the fragment's link.
                    String urlType = mHolder.getExtension("cell link url type");

                    if (isActvitySupportLinkInFragment() && (GenericAppUIUtil.shouldOpenLinkInFragments(urlType))) {
                        openWebViewInActivity(mContext, urlType, orientedWebViewOptions, model);
                    } else {
                        OrientedWebView.launchOrientedWebView(mContext, model);
                    }

                    // After navigation, a broker event carries the channel name, show name and
                    // activity title for the link.
                    String topLevelCategoryId = mHolder.getExtension("cell top level category id");

                    topLevelCategoryName = TopLevelCategoryUtils.getTopLevelCategoryName(topLevelCategoryId);

                    brokerEventData = new BrokerEventData();

                    brokerEventData.setChannelName(topLevelCategoryName);
                    brokerEventData.setShowTitle(mHolder.getExtension("cell show name"));
                    brokerEventData.setShowActivityTitle(mHolder.getTitle());

                    APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.manageSpaceActivity, brokerEventData);
                    break;

                case BROADCASTER:
                    // The holder's image id carries the locale passed to the app language change.
                    String locale = mHolder.getImageId();

                    CustomApplication.changeAppLanguage(locale);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * For example, an empty "cell_screen_id" with a targetScreenId of "home" returns "home". A
     * non-empty extension always wins.
     */
    private String getScreenIdForHolder() {
        String screenId = mHolder.getExtension("cell_screen_id");

        return (StringUtil.isEmpty(screenId)) ? targetScreenId : screenId;
    }

    /**
     * Same fallback rule as getScreenIdForHolder, but the id is read from the model. The model
     * must be non-null.
     */
    private String getScreenIdForApModel(APModel apModel) {
        String screenId = apModel.getScreenId();

        return (StringUtil.isEmpty(screenId)) ? targetScreenId : screenId;
    }


    /**
     * Resource ids are resolved by name at runtime, and three ids are tried in order: reminder
     * button, program play button, generic play button. The first one found in the cell view is
     * returned; if none is found, null is returned.
     */
    private ImageView getReminderImageView() {
        int resourceId = OSUtil.getResourceId("program_item_reminder_button");
        ImageView imageView = (ImageView) view.findViewById(resourceId);

        if (imageView == null) {
            resourceId = OSUtil.getResourceId("program_item_play_button");
            imageView = (ImageView) view.findViewById(resourceId);
        }

        if (imageView == null) {
            resourceId = OSUtil.getResourceId("item_play_button");
            imageView = (ImageView) view.findViewById(resourceId);
        }

        return imageView;
    }

    /**
     * Must list the same activity types that openWebViewInActivity can present into. If the two
     * drift apart, a link judged fragment-capable would open nowhere.
     */
    private boolean isActvitySupportLinkInFragment() {
        return mContext instanceof GenericMainFragmentActivity || mContext instanceof GenericSetActivity || mContext instanceof ShowComponentActivity;
    }

    /**
     * Shows a link as a web view fragment inside the current activity and sets a title first.
     * options must be non-null, since its zoom flag is read. For a Context that is none of the
     * three handled activities, no fragment is shown.
     */
    public static void openWebViewInActivity(Context mContext, String link, OrientedWebView.OrientedWebViewOptions options, APCategory category) {

        String title = UrlSchemeUtil.getTitleFromURL(link);

        // For a URL in a scheme OrientedWebView recognises, the real link is taken from the parsed
        // URI. If the original URL gave no title, the unwrapped link is tried for one instead.
        if (OrientedWebView.isKnownScheme(link)) {
            Uri uri = Uri.parse(link);

            link = UrlSchemeUtil.parseData(uri).linkUrl;

            if (StringUtil.isEmpty(title)) {
                title = UrlSchemeUtil.getTitleFromURL(link);
            }
        }

        // The title is set before the fragment is presented, and only when it is non-empty.
        updateTitleIfNeeded(mContext, title);

        WebViewFragment fragment = WebViewFragment.newInstance(link, options.isZoomEnabled(), category);

        // Each host presents into its own container id; the main activity passes 0. The fragment
        // is tagged as an external link menu item.
        if (mContext instanceof GenericMainFragmentActivity) {
            ((GenericMainFragmentActivity) mContext).getGenericAppFragmentManager().presentFragment(fragment, 0, true, NavigationMenuItem.Type.EXTERNAL_LINK);
        } else if (mContext instanceof GenericSetActivity) {
            ((GenericSetActivity) mContext).getGenericAppFragmentManager().presentFragment(fragment, R.id.generic_set_fragment_frame, true, NavigationMenuItem.Type.EXTERNAL_LINK);
        } else if (mContext instanceof ShowComponentActivity) {
            ((ShowComponentActivity) mContext).getGenericAppFragmentManager().presentFragment(fragment, R.id.show_fragment_frame, true, NavigationMenuItem.Type.EXTERNAL_LINK);
        }
    }

    private static void updateTitleIfNeeded(Context mContext, String title) {
        if (StringUtil.isNotEmpty(title) && mContext instanceof GenericBaseFragmentActivity) {
            ((GenericBaseFragmentActivity) mContext).setTitle(title);
        }
    }

    /**
     * Builds a parameter map for the tapped cell's type and logs a named analytics event.
     * ITEM_LIST, COLLECTION, GENERIC, BROADCASTER and any type not listed log nothing. It is
     * public and static, so it can be called without a listener instance.
     */
    public static void reportCellClickEvent(Context mContext, ImageLoader.ImageHolder mHolder) {

        Map<String, String> analyticsParamsMap = new HashMap<>();
        // Re-reads the raw type, with the same valueOf rule as the constructor, so a ui-tag
        // GENERIC override is not applied here.
        GenericAppConstants.CellItemType cellType = GenericAppConstants.CellItemType.valueOf(mHolder.getExtension("cell type"));

        switch (cellType) {
            case PROGRAM:
                // Logs play-live for ON_AIR. FUTURE is logged only from an Activity host,
                // mirroring the condition under which onClick toggles the reminder. ENDED logs
                // nothing.
                if (mHolder.getExtension("cell program state").equalsIgnoreCase("ON_AIR")) {
                    analyticsParamsMap.put("Name of Program", mHolder.getTitle());
                    // The show name defaults to "Unlinked" through the holder's default value.
                    analyticsParamsMap.put("Show Name", mHolder.getExtension("cell show name", "Unlinked"));
                    String channelId = mHolder.getExtension("cell program channel id");
                    String channelName = AdaptersUtil.getChannelName(channelId);
                    analyticsParamsMap.put("Channel Name", channelName);

                    AnalyticsAgentUtil.logEvent("Program: Play Live was Triggered from Cell", analyticsParamsMap);
                } else if (mHolder.getExtension("cell program state").equalsIgnoreCase("FUTURE") && mContext instanceof Activity) {
                    // "New State" is the state after the toggle: an existing reminder means it is
                    // being turned OFF, and no reminder means ON.
                    if (ProgramReminderUtil.isReminderSetForProgram(mHolder)) {
                        analyticsParamsMap.put("New State", "OFF");
                    } else {
                        analyticsParamsMap.put("New State", "ON");
                    }

                    String channelId = mHolder.getExtension("cell program channel id");
                    analyticsParamsMap.put("Program Name", mHolder.getTitle());
                    String channelName = AdaptersUtil.getChannelName(channelId);
                    analyticsParamsMap.put("Channel Name", channelName);

                    // An empty show name is reported as "N/A".
                    if (StringUtil.isEmpty(mHolder.getExtension("cell show name"))) {
                        analyticsParamsMap.put("Show Name", "N/A");
                    } else {
                        analyticsParamsMap.put("Show Name", mHolder.getExtension("cell show name"));
                    }

                    AnalyticsAgentUtil.logEvent("Program: Personal Reminder Turned On/Off", analyticsParamsMap);
                }
                break;

            case SUBCATEGORY:
                String naturesValue = mHolder.getExtension("category_nature");

                // Season and Generic natures log different events with the same show and TLC
                // fields. Any other nature logs nothing.
                if (APCategory.Natures.Season.name().equals(naturesValue)) {
                    analyticsParamsMap.put("Season Name", mHolder.getTitle());
                    analyticsParamsMap.put("Show Name", mHolder.getExtension("cell show name"));
                    analyticsParamsMap.put("TLC Name", mHolder.getExtension("cell top level category name"));

                    AnalyticsAgentUtil.logEvent("Season was Clicked", analyticsParamsMap);
                } else if (APCategory.Natures.Generic.name().equals(naturesValue)) {
                    analyticsParamsMap.put("Generic Category Name", mHolder.getTitle());
                    analyticsParamsMap.put("Show Name", mHolder.getExtension("cell show name"));
                    analyticsParamsMap.put("TLC Name", mHolder.getExtension("cell top level category name"));

                    AnalyticsAgentUtil.logEvent("Category was Clicked", analyticsParamsMap);
                }
                break;

            // TLC cells reuse the "Category was Clicked" event name with only the TLC name as a
            // parameter.
            case TLC: {
                analyticsParamsMap.put("TLC Name", mHolder.getTitle());
                AnalyticsAgentUtil.logEvent("Category was Clicked", analyticsParamsMap);
            }
            break;

            // Logs only when a VOD model is stored. Holder-only VOD cells still play in onClick
            // but produce no event here.
            case VOD:
                APVodItem apVodItem = (APVodItem) mHolder.getSerializable("model_key");

                if (apVodItem != null) {
                    Map<String, String> analyticsMap = apVodItem.getAnalyticsParams();

                    analyticsMap.put("View", "Full screen Player");

                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", analyticsMap);
                }
                break;

            case ITEM_LIST:
                break;

            case COLLECTION:
                break;

            case ATOM_FEED:
                analyticsParamsMap.put("Name of Atom Feed", mHolder.getTitle());
                analyticsParamsMap.put("Show Name", mHolder.getExtension("cell show name"));
                // An empty season extension is reported as "Promoted Items".
                analyticsParamsMap.put("Season Name", StringUtil.isEmpty(mHolder.getExtension("cell Season Name")) ? "Promoted Items" : mHolder.getExtension("cell Season Name"));
                analyticsParamsMap.put("TLC Name", mHolder.getExtension("cell top level category name"));
                AnalyticsAgentUtil.logEvent("Tap ATOM Feed", analyticsParamsMap);
                break;

            case GENERIC:
                break;

            case BROADCASTER:
                break;

            case LINK:
                // The shareable flag is logged as the text "true" or "false".
                analyticsParamsMap.put("Shareable", String.valueOf(GenericShareUtils.isShareableItem(mHolder)));
                analyticsParamsMap.put("Link Category Item Name", mHolder.getTitle());
                analyticsParamsMap.put("Show Name", mHolder.getExtension("cell show name"));
                analyticsParamsMap.put("Season Name", StringUtil.isEmpty(mHolder.getExtension("cell Season Name")) ? "Promoted Items" : mHolder.getExtension("cell Season Name"));
                analyticsParamsMap.put("TLC Name", mHolder.getExtension("cell top level category name"));
                AnalyticsAgentUtil.logEvent("Link Category was Clicked", analyticsParamsMap);
                break;

            case ATOM_ARTICLE:
                analyticsParamsMap.put("Article Name", mHolder.getTitle());
                AnalyticsAgentUtil.logEvent("Article Clicked", analyticsParamsMap);
                break;

            case ATOM_VIDEO:
                // Uses the same event name as VOD, with parameters taken from the entry's playable
                // plus the video title and view.
                APAtomEntry atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");
                if (atomEntry != null) {
                    Map<String, String> analyticsMap = atomEntry.getPlayable().getAnalyticsParams();
                    analyticsMap.put("Atom Video Name", mHolder.getTitle());
                    analyticsMap.put("View", "Full screen Player");

                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", analyticsMap);
                }
                break;

            case ATOM_CHANNEL:
                // Parameters come from the entry's playable, even when onClick ends up playing the
                // account's channel instead.
                atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");
                if (atomEntry != null) {
                    Map<String, String> analyticsMap = atomEntry.getPlayable().getAnalyticsParams();
                    analyticsMap.put("Atom Channel Name", mHolder.getTitle());
                    analyticsMap.put("View", "Full screen Player");

                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", analyticsMap);
                }
                break;

            case ATOM_PHOTO_GALLERY:
                analyticsParamsMap.put("Photo Gallery Name", mHolder.getTitle());
                AnalyticsAgentUtil.logEvent("Photo Album Clicked", analyticsParamsMap);
                break;

            case ATOM_PLAYLIST:
                // Parameters come from the entry's list playable, matching what onClick plays for
                // playlists.
                atomEntry = (APAtomEntry) mHolder.getSerializable("model_key");
                if (atomEntry != null) {
                    Map<String, String> analyticsMap = atomEntry.getListPlayable().getAnalyticsParams();
                    analyticsMap.put("Atom Video Name", mHolder.getTitle());
                    analyticsMap.put("View", "Full screen Player");

                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", analyticsMap);
                }
                break;

            default:
                break;
        }
    }
}
