/*
 * Binds content items to recycled list cells and sizes and decorates component views. A cell is
 * prepared by finding or inflating the container for the item's cell type and caching its child
 * views in a CellViewHolder. The holder is then filled from the string extensions and serialized
 * model carried by an ImageLoader.ImageHolder. Per-view state is kept in view tags: the holder on
 * the cell view, a refresh Timer on the progress bar, a pending layout listener on each image
 * view, and the inline player on the video container. That lets a later bind find and tear down
 * what the previous bind started. A static block looks up an optional extra-data binder plugin
 * once, when the class loads.
 */
package com.calletro.genericapp.components.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.analytics.GenericAnalyticsUtils;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle.CellLayout;
import com.calletro.genericapp.components.views.ComponentLayout;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.contstants.GenericAppConstants.CellItemType;
import com.calletro.genericapp.helpers.BroadcasterViewHelper;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.utils.GenericShareUtils;
import com.calletro.genericapp.utils.ProgramReminderUtil;
import com.calletro.genericapp.views.CustomProgressBar;
import com.calletro.genericapp.zapp.components.cell.icon.CellLayoutIconSetterMapper;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.uibuilder.FamilyIntegration;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APProgram;
import com.calletro.model.APVodItem;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.ExtraDataBinderPluginI;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.CustomTextView;
import com.calletro.util.ui.DateTextView;
import com.calletro.zapproot.internal.helpers.ButtonStatesImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static-only helper with no instance state; the only mutable static is the plugin reference
 * filled in by the static initialiser.
 */
public class ComponentsUtil {

    public static final String TAG = ComponentsUtil.class.getSimpleName();

    /**
     * Tag key under which the running progress Timer is stored on the progress bar view, so the
     * next bind of that bar can find and cancel it before starting a new one.
     */
    private static final int BROADCASTER_TIME_PROGRESS_BAR_TAG = 82827771;
    /**
     * Refresh period in milliseconds for the broadcast progress bar; it is passed to
     * scheduleAtFixedRate, so the bar advances every 7 seconds after an immediate first update.
     */
    public static final int PROGRESS_BAR_DELAY = 7000;

    /**
     * View tag that marks the child views to tint with the item's CMS color; matching views are
     * collected into colorableViews once per cell type.
     */
    public static final String CMS_COLOR_1 = "CMS_color_1";
    /**
     * Key in extraViewsForReuse for the transparent tap-to-play overlay, so removeInline can find
     * the overlay and take it off the video container.
     */
    public static final String LAZY_PLAY_BUTTON = "lazy_play_btn";

    public static final String AUDIO_IMAGE_KEY = "audio_player";
    /**
     * Set at most once, by the static block; stays null when no general plugin implements
     * ExtraDataBinderPluginI, and both plugin steps check for null before use.
     */
    private static ExtraDataBinderPluginI extraDataBinderPlugin;

    static {
        // Runs during class initialisation; the catch keeps a plugin manager failure from failing
        // the class load, leaving the plugin null and only logging the message.
        try {
            for (PluginManager.InitiatedPlugin pluginI : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.GENERAL)) {
                if (pluginI.instance instanceof ExtraDataBinderPluginI) {
                    extraDataBinderPlugin = (ExtraDataBinderPluginI) pluginI.instance;
                    // The plugin gets its model before it is stored for use by cell binding.
                    extraDataBinderPlugin.setPluginModel(pluginI.plugin);
                    // The first matching plugin wins; later general plugins of the same interface
                    // are never considered.
                    break;
                }
            }
        } catch (Exception e) {
            APLogger.error(TAG, "could not load data extension binder plugin: " + e.getMessage());
        }
    }

    /**
     * Builds a new holder for one cell type. It resolves the container, which is the whole cell in
     * UI builder mode and otherwise the type's stub or view group. It then binds the child views,
     * asks the plugin for extra views on atom items, and records the colorable views. When no
     * container is found, the view lookups and extra views are skipped and the holder keeps a null
     * cellType.
     */
    public static CellViewHolder createCellViewHolder(View cellView, ImageLoader.ImageHolder imageHolder, GenericAppConstants.CellItemType cellType) {
        CellViewHolder viewHolder = new CellViewHolder(cellView);
        ViewGroup container = inflateViewStub(cellView, cellType);

        if (container != null) {
            initViewHolder(cellType, container, viewHolder);
            handleExtraViews(imageHolder, viewHolder, cellView, cellType);
        }

        // Colorable views are gathered once per cell type, so reusing a holder does not rescan the
        // tree. The search covers the whole cell view, not just the type's container.
        if (viewHolder.cellType != null && !viewHolder.colorableViews.containsKey(viewHolder.cellType)) {
            viewHolder.colorableViews.put(viewHolder.cellType, GenericAppUIUtil.getViewsByTag(cellView, CMS_COLOR_1));
        }

        return viewHolder;
    }

    /**
     * Fills a holder made by createCellViewHolder. Unlike populateCellData it does not re-check
     * the type, reinflate or set a click listener, it passes false for the progress-bar flag, and
     * it also loads the main image with the component's placeholder.
     */
    public static void populateCellViewHolder(Context context, View convertedView, ComponentMetaData componentMetaData, ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder, CellItemType cellType, IconSetter iconSetter) {
        // Icons are applied only when the component style names a cell layout. Family-integrated
        // layouts use the supplied IconSetter; others look one up from the CellLayout.
        if (componentMetaData.getComponentStyle() != null && componentMetaData.getComponentStyle().getCellLayout() != null &&
                StringUtil.isNotEmpty(componentMetaData.getComponentStyle().getCellLayout().name())) {
            if (FamilyIntegration.isFamilyIntegrated(componentMetaData.getLayoutFamily())) {
                populateIcons(iconSetter, cellType, cellViewHolder);
            } else {
                populateIcons(componentMetaData.getComponentStyle().getCellLayout(), cellType, cellViewHolder);
            }
        }

        updateViewHolder(convertedView, imageHolder, cellViewHolder, false, componentMetaData);

        handleExtraDataPopulation(imageHolder, cellViewHolder);

        // Tints the views collected for the holder's current cell type with the color parsed from
        // the item's CMS color extension.
        GenericAppUIUtil.setViewColor(cellViewHolder.colorableViews.get(cellViewHolder.cellType), ColorUtil.getColorFromString(imageHolder.getExtension("generic cms color")));

        // The main image is loaded last because updateViewHolder re-resolves imageView for this
        // item's type just before; the field is null when the layout has no view with that id.
        if (cellViewHolder.imageView != null)
            loadScaledImage(context, cellViewHolder.imageView, imageHolder, componentMetaData.getCellPlaceholder());
    }

    /**
     * A null setter leaves the cell's icons untouched.
     */
    private static void populateIcons(IconSetter iconSetter, CellItemType cellType, CellViewHolder cellViewHolder) {
        if (iconSetter != null) {
            iconSetter.apply(cellType, cellViewHolder);
        }
    }

    /**
     * Convenience overload with no subtype and no icon setter. Because the setter is null,
     * family-integrated components get no icons through this path.
     */
    public static void populateCellData(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder, View cellView,
                                        boolean shouldUpdateProgressBar, ComponentMetaData componentMetaData, String position) {
        populateCellData(imageHolder, cellViewHolder, cellView, shouldUpdateProgressBar, componentMetaData, null, position, null);

    }

    /**
     * Binds an item to a recycled cell view. The holder stored on the view under the
     * converted-holder tag is reused when its type matches. Otherwise the previous type's
     * container is hidden and the new type's container is inflated or re-shown, so one view can
     * carry several type layouts with one visible. The cellViewHolder argument is overwritten by
     * the tagged holder and never read.
     */
    public static void populateCellData(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder, View cellView,
                                        boolean shouldUpdateProgressBar, ComponentMetaData componentMetaData, String subType, String position,
                                        IconSetter iconSetter) {
        // The cell type extension must be the exact name of a CellItemType constant; Enum.valueOf
        // throws for any other string and for null.
        CellItemType cellType = GenericAppConstants.CellItemType.valueOf(imageHolder.getExtension("cell type"));
        cellViewHolder = (CellViewHolder) cellView.getTag(OSUtil.getStringResourceIdentifier("converted_cell_view_holder"));
        // Views are looked up again only for a brand-new holder or a changed type; a same-type
        // rebind skips straight to data binding and keeps the icons applied earlier.
        if (cellViewHolder == null || cellViewHolder.cellType != cellType) {
            if (cellViewHolder == null) {
                cellViewHolder = new CellViewHolder(cellView);
                cellView.setTag(OSUtil.getStringResourceIdentifier("converted_cell_view_holder"), cellViewHolder);
            } else if (cellViewHolder.cellType != null) {
                // Example: a view last bound as VOD now receives a PROGRAM item, so the VOD
                // container is hidden and the program stub is inflated or shown beside it.
                setGoneOldCellView((ViewGroup) cellView, cellViewHolder.cellType);
            }
            ViewGroup container = inflateViewStub(cellView, cellType);

            if (container != null) {
                initViewHolder(cellType, container, cellViewHolder);

                handleExtraViews(imageHolder, cellViewHolder, cellView, cellType);

                // Icons are set only here, on (re)initialisation, so later binds of the same type
                // keep what the IconSetter applied.
                if (FamilyIntegration.isFamilyIntegrated(componentMetaData.getLayoutFamily())) {
                    populateIcons(iconSetter, cellType, cellViewHolder);
                } else if (componentMetaData.getComponentStyle() != null) {
                    populateIcons(componentMetaData.getComponentStyle().getCellLayout(), cellType, cellViewHolder);
                }

            }
            if (cellViewHolder.cellType != null && !cellViewHolder.colorableViews.containsKey(cellViewHolder.cellType)) {
                cellViewHolder.colorableViews.put(cellViewHolder.cellType, GenericAppUIUtil.getViewsByTag(cellView, CMS_COLOR_1));
            }
        }
        // The click listener is replaced on every bind so a recycled view opens the current item
        // with its current position.
        cellView.setOnClickListener(new CellClickListener(cellView.getContext(), cellView, imageHolder, position));

        updateViewHolder(cellView, imageHolder, cellViewHolder, shouldUpdateProgressBar, componentMetaData);

        handleExtraDataPopulation(imageHolder, cellViewHolder);

        GenericAppUIUtil.setViewColor(cellViewHolder.colorableViews.get(cellViewHolder.cellType), ColorUtil.getColorFromString(imageHolder.getExtension("generic cms color")));
    }

    /**
     * Looks up the IconSetter mapped to the cell layout; when the mapper has none, the cell's
     * icons stay as the layout defines them.
     */
    public static void populateIcons(CellLayout cellLayout, CellItemType cellItemType, CellViewHolder cellViewHolder) {

        IconSetter iconSetter = CellLayoutIconSetterMapper.getInstance().getIconSetterByCellLayout(cellLayout);

        if (iconSetter != null) {
            iconSetter.apply(cellItemType, cellViewHolder);
        }
    }

    /**
     * A tab cell shows only its primary text. A throwaway holder is bound with the shared river
     * ids and a null cell type, and only the primary text step runs on it.
     */
    public static void populateTabCellData(ImageLoader.ImageHolder imageHolder, View tabCellView) {
        CellViewHolder cellViewHolder = new CellViewHolder(tabCellView);

        initRiverViewHolder(null, tabCellView, cellViewHolder);

        handlePrimaryText(imageHolder, cellViewHolder);
    }

    /**
     * Looks up the type-independent ids used by UI builder layouts; an id missing from the layout
     * leaves its field null, and updateViewHolder skips null fields. Compared with the per-type
     * lookup it also binds the ExoPlayer view, section, category and second-icon views. It assigns
     * no progress bar, live icon, reminder button or action buttons, so those fields keep earlier
     * values.
     */
    private static void initRiverViewHolder(CellItemType cellType, View container, CellViewHolder viewHolder) {
        viewHolder.cellType = cellType;
        viewHolder.nativeShareButton = (ImageView) container.findViewById(OSUtil.getResourceId("native_share_button"));
        viewHolder.videoContainerView = (RelativeLayout) container.findViewById(OSUtil.getResourceId("video_container_view"));
        viewHolder.simpleExoPlayerView = (SimpleExoPlayerView) container.findViewById(OSUtil.getResourceId("simple_player_view"));
        viewHolder.broadcastDateTextView = (DateTextView) container.findViewById(OSUtil.getResourceId("broadcast_date_textview"));
        viewHolder.durationTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("duration_textview"));
        viewHolder.promotionTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("promotion_textview"));
        viewHolder.lockedRibbonImage = (ImageView) container.findViewById(OSUtil.getResourceId("locked_ribbon_image"));
        viewHolder.freeRibbonImage = (ImageView) container.findViewById(OSUtil.getResourceId("free_ribbon_image"));
        viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("description"));
        viewHolder.topLevelCategoryImage = (ImageView) container.findViewById(OSUtil.getResourceId("cell_icon_logo"));
        viewHolder.thirdCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("item_third_image"));
        viewHolder.secondCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("item_second_image"));
        viewHolder.programTimeView = (DateTextView) container.findViewById(OSUtil.getResourceId("program_broadcast_time"));
        viewHolder.channelName = (CustomTextView) container.findViewById(OSUtil.getResourceId("item_channel_name"));
        viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("info_button"));
        viewHolder.favoritesButton = (ImageView) container.findViewById(OSUtil.getResourceId("favorite_star_button"));
        viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("item_secondary_text"));
        viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("item_primary_text"));
        viewHolder.sectionTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("item_section_text"));
        viewHolder.authorTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("author"));
        viewHolder.programPlayButton = (ImageView) container.findViewById(OSUtil.getResourceId("item_play_button"));
        viewHolder.cellIcon2Image = (ImageView) container.findViewById(OSUtil.getResourceId("cell_icon_2_image"));
        viewHolder.categoryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("item_category_text"));
    }

    /**
     * In UI builder mode this delegates to the river lookup. Otherwise it binds the fields shared
     * by every type, then type-prefixed ids in the switch. Most fields a type lacks are set to
     * null explicitly, so a holder reused across types does not write into views left from the
     * previous type.
     */
    private static void initViewHolder(CellItemType cellType, View container, CellViewHolder viewHolder) {
        if (GenericAppConfigurationUtil.isUIBuilder()) {
            initRiverViewHolder(cellType, container, viewHolder);
            return;
        }
        viewHolder.cellType = cellType;
        viewHolder.nativeShareButton = (ImageView) container.findViewById(OSUtil.getResourceId("native_share_button"));
        viewHolder.videoContainerView = (RelativeLayout) container.findViewById(OSUtil.getResourceId("video_container_view"));
        viewHolder.broadcastDateTextView = (DateTextView) container.findViewById(OSUtil.getResourceId("broadcast_date_textview"));
        viewHolder.durationTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("duration_textview"));
        viewHolder.promotionTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("promotion_textview"));
        // Only this non-UI-builder path binds the broadcast progress bar; river layouts never get
        // one.
        viewHolder.broadcastTimeProgressBar = (CustomProgressBar) container.findViewById(OSUtil.getResourceId("broadcast_time_progress_bar"));
        viewHolder.lockedRibbonImage = (ImageView) container.findViewById(OSUtil.getResourceId("locked_ribbon_image"));
        viewHolder.freeRibbonImage = (ImageView) container.findViewById(OSUtil.getResourceId("free_ribbon_image"));
        // Switching on the enum requires a non-null cell type; populateTabCellData's null type is
        // only passed to the river lookup, which does not switch.
        switch (cellType) {
            case VOD:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("vod_item_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("vod_item_secondary_text"));
                viewHolder.favoritesButton = (ImageView) container.findViewById(OSUtil.getResourceId("vod_favorite_star_button"));
                viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("vod_info_button"));
                viewHolder.channelName = (CustomTextView) container.findViewById(OSUtil.getResourceId("vod_item_channel_name"));
                viewHolder.liveIcon = null;
                // VOD reuses the shared program time id, so its time view is bound even though the
                // VOD case in updateViewHolder sets no time text.
                viewHolder.programTimeView = (CustomTextView) container.findViewById(OSUtil.getResourceId("program_broadcast_time"));
                viewHolder.programPlayButton = null;
                viewHolder.authorTextView = null;
                viewHolder.secondCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("vod_item_second_image"));
                viewHolder.thirdCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("vod_item_third_image"));
                viewHolder.topLevelCategoryImage = (ImageView) container.findViewById(OSUtil.getResourceId("vod_cell_icon_logo"));
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("vod_description"));
                // These two assignments come after the shared ribbon lookups and replace them with
                // the VOD-prefixed views.
                viewHolder.freeRibbonImage = (ImageView) container.findViewById(OSUtil.getResourceId("vod_free_ribbon_image"));
                viewHolder.lockedRibbonImage = (ImageView) container.findViewById(OSUtil.getResourceId("vod_locked_ribbon_image"));
                break;
            case PROGRAM:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("program_item_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("program_item_secondary_text"));
                viewHolder.liveIcon = (ImageView) container.findViewById(OSUtil.getResourceId("program_in_app_live_icon"));
                viewHolder.programTimeView = (CustomTextView) container.findViewById(OSUtil.getResourceId("program_broadcast_time"));
                viewHolder.programPlayButton = (ImageView) container.findViewById(OSUtil.getResourceId("program_item_play_button"));
                // PROGRAM is the only case here that binds a dedicated reminder button;
                // handleProgramPlayButton falls back to the play button when this field is null.
                viewHolder.programReminderButton = (ImageView) container.findViewById(OSUtil.getResourceId("program_item_reminder_button"));
                viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("program_info_button"));
                viewHolder.favoritesButton = null;
                viewHolder.channelName = null;
                viewHolder.authorTextView = null;
                viewHolder.secondCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("program_item_second_image"));
                viewHolder.thirdCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("program_item_third_image"));
                viewHolder.topLevelCategoryImage = (ImageView) container.findViewById(OSUtil.getResourceId("program_cell_icon_logo"));
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("program_description"));
                break;
            case SUBCATEGORY:
                viewHolder.channelName = (CustomTextView) container.findViewById(OSUtil.getResourceId("subcategory_item_channel_name"));
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("subcategory_item_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("subcategory_item_secondary_text"));
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.secondCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("subcategory_item_second_image"));
                viewHolder.thirdCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("subcategory_item_third_image"));
                viewHolder.topLevelCategoryImage = (ImageView) container.findViewById(OSUtil.getResourceId("subcategory_cell_icon_logo"));
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("subcategory_description"));
                break;
            case LINK:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("link_item_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("link_item_secondary_text"));
                viewHolder.channelName = (CustomTextView) container.findViewById(OSUtil.getResourceId("link_item_channel_name"));
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.secondCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("link_item_second_image"));
                viewHolder.thirdCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("link_item_third_image"));
                viewHolder.topLevelCategoryImage = (ImageView) container.findViewById(OSUtil.getResourceId("link_cell_icon_logo"));
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("link_description"));
                break;
            case TLC:
                viewHolder.channelName = null;
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("tlc_item_primary_text"));
                viewHolder.secondaryTextView = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.secondCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("tlc_item_second_image"));
                viewHolder.thirdCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("tlc_item_third_image"));
                viewHolder.topLevelCategoryImage = (ImageView) container.findViewById(OSUtil.getResourceId("tlc_cell_icon_logo"));
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("tlc_description"));
                break;
            case COLLECTION:
                // COLLECTION uses the unprefixed primary text id and does not touch the second and
                // third image fields.
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("item_primary_text"));
                viewHolder.secondaryTextView = null;
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = null;
                break;
            case ATOM_ARTICLE:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_article_item_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_article_item_secondary_text"));
                viewHolder.favoritesButton = null;
                // Atom article and atom link cells share the same info button id.
                viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("article_info_button"));
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_article_publish_time"));
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_author"));
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = null;
                break;
            case ATOM_LINK:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_link_item_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_link_item_secondary_text"));
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("article_info_button"));
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_link_publish_time"));
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_author"));
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = null;
                break;
            case ATOM_VIDEO:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_video_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_video_secondary_text"));
                viewHolder.favoritesButton = (ImageView) container.findViewById(OSUtil.getResourceId("atom_video_favorite_star_button"));
                viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("atom_video_info_button"));
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_video_publish_time"));
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_video_author"));
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_video_description"));
                break;
            case ATOM_CHANNEL:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_channel_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_channel_secondary_text"));
                viewHolder.favoritesButton = (ImageView) container.findViewById(OSUtil.getResourceId("atom_channel_favorite_star_button"));
                viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("atom_channel_info_button"));
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_channel_publish_time"));
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_channel_author"));
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_channel_description"));
                break;
            case ATOM_PLAYLIST:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_playlist_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_playlist_secondary_text"));
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("atom_playlist_info_button"));
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_playlist_publish_time"));
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_playlist_author"));
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = null;
                break;
            case ATOM_PHOTO_GALLERY:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_photo_gallery_item_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_photo_gallery_item_secondary_text"));
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_photo_gallery_published_at"));
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_author"));
                viewHolder.topLevelCategoryImage = null;
                // Description resolves to the same view as the secondary text, so
                // updateViewHolder's later description write replaces the secondary text in that
                // view.
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_photo_gallery_item_secondary_text"));
                break;

            case SHOW:
                viewHolder.channelName = null;
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("show_item_primary_text"));
                viewHolder.secondaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("show_item_secondary_text"));
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = (ImageView) container.findViewById(OSUtil.getResourceId("show_info_button"));
                // SHOW is the only type here that binds the three action buttons; for other types
                // they stay null or keep earlier values, and updateActionButton ignores null
                // buttons.
                viewHolder.actionButton_0 = (ImageView) container.findViewById(OSUtil.getResourceId("show_action_button_0"));
                viewHolder.actionButton_1 = (ImageView) container.findViewById(OSUtil.getResourceId("show_action_button_1"));
                viewHolder.actionButton_2 = (ImageView) container.findViewById(OSUtil.getResourceId("show_action_button_2"));
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.secondCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("show_item_second_image"));
                viewHolder.thirdCellImage = (ImageView) container.findViewById(OSUtil.getResourceId("show_item_third_image"));
                viewHolder.topLevelCategoryImage = (ImageView) container.findViewById(OSUtil.getResourceId("show_cell_icon_logo"));
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("show_description"));
                break;
            case ITEM_LIST:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("itemlist_item_primary_text"));
                viewHolder.secondaryTextView = null;
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = null;
                // falls through to the ATOM_FEED setup
            case ATOM_FEED:
                // An ITEM_LIST holder reaching this point through the fall-through has its primary
                // text replaced by the atom feed title view and gains the feed description view.
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_feed_item_title"));
                viewHolder.secondaryTextView = null;
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = (CustomTextView) container.findViewById(OSUtil.getResourceId("atom_feed_description"));
                break;
            case BROADCASTER:
                viewHolder.primaryTextView = (CustomTextView) container.findViewById(OSUtil.getResourceId("broadcaster_item_title"));
                viewHolder.secondaryTextView = null;
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = null;
                break;
            // Types with no case here, such as NONE, PODCAST, LIVE_AUDIO, ATOM_AUDIO or
            // ATOM_PHOTO, keep only the shared views bound before the switch.
            default:
                viewHolder.primaryTextView = null;
                viewHolder.secondaryTextView = null;
                viewHolder.channelName = null;
                viewHolder.liveIcon = null;
                viewHolder.programTimeView = null;
                viewHolder.favoritesButton = null;
                viewHolder.infoButton = null;
                viewHolder.programPlayButton = null;
                viewHolder.programReminderButton = null;
                viewHolder.authorTextView = null;
                viewHolder.secondCellImage = null;
                viewHolder.thirdCellImage = null;
                viewHolder.topLevelCategoryImage = null;
                viewHolder.description = null;
                break;
        }
    }

    /**
     * A promotion text overrides the title. For example, a promotion of "Tonight" is shown instead
     * of the title, and an empty or missing promotion falls back to getTitle().
     */
    private static String getPrimaryText(ImageLoader.ImageHolder imageHolder) {
        String primary = imageHolder.getExtension("cell promotion");
        if (StringUtil.isEmpty(primary)) {
            primary = imageHolder.getTitle();
        }
        return primary;
    }

    /**
     * A subpromotion wins when present. Otherwise program-like types fall back to the show name
     * and atom, show, link and feed types fall back to the description. Any other type, such as
     * TLC, COLLECTION or BROADCASTER, ends with no secondary text.
     */
    private static String getSecondaryText(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder) {
        String secondary = imageHolder.getExtension("cell subpromotion");
        if (StringUtil.isEmpty(secondary)) {
            switch (cellViewHolder.cellType) {
                case VOD:
                case PROGRAM:
                case SUBCATEGORY:
                    secondary = imageHolder.getExtension("cell show name");
                    break;
                case ATOM_ARTICLE:
                case ATOM_LINK:
                case ATOM_VIDEO:
                case ATOM_PLAYLIST:
                case ATOM_CHANNEL:
                case ATOM_PHOTO_GALLERY:
                case SHOW:
                case LINK:
                case ATOM_FEED:
                    secondary = imageHolder.getExtension("cell description");
                    break;
            }
        }

        // Never returns null; an empty result makes updateViewHolder hide the secondary view.
        return StringUtil.isEmpty(secondary) ? "" : secondary;
    }

    private static String getSectionText(ImageLoader.ImageHolder imageHolder) {
        String section = imageHolder.getExtension("section");
        return StringUtil.isEmpty(section) ? "" : section;
    }

    private static String getCategoryText(ImageLoader.ImageHolder imageHolder) {
        String category = imageHolder.getCategory();
        return StringUtil.isEmpty(category) ? "" : category;
    }

    /**
     * Returns 0 when ColorUtil rejects the string with IllegalArgumentException; as an Android
     * color int, 0 is fully transparent. Other exceptions propagate to updateViewHolder's catch.
     */
    private static int getCategoryColor(ImageLoader.ImageHolder imageHolder) {
        String colorExtension = imageHolder.getExtension("category_color");
        int color = 0;

        try {
            color = ColorUtil.getColorFromString(colorExtension);
        } catch (IllegalArgumentException ex) {
            APLogger.error(TAG, "getCategoryColor thrown a color parsing exception", ex);
        }

        return color;
    }

    /**
     * Writes one item's data into every non-null holder field in a fixed order, each step guarded
     * so views a type lacks are skipped. The whole body sits in one Throwable catch, so an
     * exception at any step is printed and the remaining steps do not run, leaving the cell partly
     * bound.
     */
    private static void updateViewHolder(View cellView, ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder,
                                         boolean shouldUpdateProgressBar, ComponentMetaData metaData) {
        try {
            if (cellViewHolder.sectionTextView != null) {
                cellViewHolder.sectionTextView.setText(getSectionText(imageHolder));
            }

            if (cellViewHolder.categoryTextView != null) {
                cellViewHolder.categoryTextView.setText(getCategoryText(imageHolder));
                cellViewHolder.categoryTextView.setBackgroundColor(getCategoryColor(imageHolder));
            }

            // The image view id depends on the item's cell type, or on UI builder mode, so it is
            // resolved again on every bind.
            cellViewHolder.imageView = (ImageView) cellView.findViewById(getImageViewId(imageHolder));

            // Without metadata the name stays empty, so the placeholder step still runs; a null
            // placeholder from the metadata skips it.
            String cellPlaceholder = "";
            if (metaData != null) {
                cellPlaceholder = metaData.getCellPlaceholder();
            }

            if (cellPlaceholder != null && cellViewHolder.imageView != null) {
                cellViewHolder.imageView.setImageResource(OSUtil.getDrawableResourceIdentifier(cellPlaceholder));
            }

            String promoVideoExtension = imageHolder.getExtension("promo_video");

            // The previous item's background video is released and the poster image restored
            // before anything else, so a recycled cell never keeps playing another item's promo.
            if (cellViewHolder.simpleExoPlayerView != null) {
                releaseBackgroundPlayer(cellViewHolder);
            }

            // A new muted background video starts only for items carrying a promo video extension.
            if (cellViewHolder.simpleExoPlayerView != null && promoVideoExtension != null) {
                initiateBackgroundPlayer(cellView, cellViewHolder, promoVideoExtension);
            }

            handlePrimaryText(imageHolder, cellViewHolder);

            if (cellViewHolder.secondaryTextView != null) {
                String secondaryText = getSecondaryText(imageHolder, cellViewHolder);

                if (StringUtil.isEmpty(secondaryText)) {
                    cellViewHolder.secondaryTextView.setVisibility(View.GONE);
                } else {
                    cellViewHolder.secondaryTextView.setVisibility(View.VISIBLE);
                    cellViewHolder.secondaryTextView.setText(secondaryText);
                }
            }

            if (cellViewHolder.favoritesButton != null) {
                // In UI builder mode the favorites star is hidden unless a favorites screen
                // exists; otherwise AdaptersUtil sets its state and handling.
                if (GenericAppConfigurationUtil.isUIBuilder() && !GenericAppConfigurationUtil.isZappFavoritesScreenPresents()) {
                    cellViewHolder.favoritesButton.setVisibility(View.GONE);
                } else {
                    AdaptersUtil.handleFavoritesButton(cellView.getContext(), cellViewHolder.favoritesButton, imageHolder, false);
                }
            }

            if (cellViewHolder.infoButton != null) {
                // The info button is shown and wired only when intermediate screens are supported;
                // the listener needs an Activity context.
                if (GenericAppConfigurationUtil.isIntermediateSupported()) {
                    cellViewHolder.infoButton.setVisibility(View.VISIBLE);
                    setInfoButtonListener(cellView.getContext(), cellView, cellViewHolder.infoButton, imageHolder);
                } else {
                    cellViewHolder.infoButton.setVisibility(View.GONE);
                }
            }

            if (cellViewHolder.nativeShareButton != null) {
                if (GenericShareUtils.isShareableItem(imageHolder)) {
                    cellViewHolder.nativeShareButton.setVisibility(View.VISIBLE);
                } else {
                    cellViewHolder.nativeShareButton.setVisibility(View.GONE);
                }
                // The share listener is set whether or not the button is visible, and it captures
                // this bind's item, so a rebind replaces it.
                cellViewHolder.nativeShareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        GenericShareUtils.shareNative(cellView.getContext(), imageHolder, "Cell", null);
                    }
                });
            }

            // Each action button shows only when its URL scheme extension is non-empty; tapping it
            // hands that scheme to UrlSchemeUtil.
            updateActionButton(cellView.getContext(), cellViewHolder.actionButton_0, imageHolder.getExtension("urlscheme_0"));
            updateActionButton(cellView.getContext(), cellViewHolder.actionButton_1, imageHolder.getExtension("urlscheme_1"));
            updateActionButton(cellView.getContext(), cellViewHolder.actionButton_2, imageHolder.getExtension("urlscheme_2"));

            // Atom types show the updated date, or the published date when that is missing,
            // formatted with a time style for today and a past-date style otherwise. PROGRAM uses
            // its preformatted time extension. Every other type, VOD included, gets null text.
            if (cellViewHolder.programTimeView != null) {
                String programTime = null;
                switch (cellViewHolder.cellType) {
                    case ATOM_ARTICLE:
                    case ATOM_LINK:
                    case ATOM_PLAYLIST:
                    case ATOM_VIDEO:
                    case ATOM_CHANNEL:
                    case ATOM_PHOTO_GALLERY:
                        String dateStr = imageHolder.getExtension("cell_atom_updated_date");
                        if (StringUtil.isEmpty(dateStr)) {
                            dateStr = imageHolder.getExtension("cell_atom_published_date");
                        }
                        if (StringUtil.isNotEmpty(dateStr)) {
                            try {
                                Date date = DateUtil.parse(dateStr);
                                if (date != null) {
                                    programTime = DateUtil.isDateToday(date) ? GenericDateUtil.getAtomCellTodayDateFormat().format(date) : GenericDateUtil.getAtomCellPastDateFormat().format(date);
                                }
                            } catch (ParseException e) {
                                APLogger.error(TAG, e.getMessage());
                            }
                        }
                        break;
                    case PROGRAM:
                        programTime = imageHolder.getExtension("cell program time");
                        break;
                }
                cellViewHolder.programTimeView.setText(programTime);
            }

            if (cellViewHolder.broadcastDateTextView != null) {
                // Receives zero to two dates from getBroadcastDates depending on type and on which
                // date extensions are present.
                cellViewHolder.broadcastDateTextView.setDates(getBroadcastDates(imageHolder));
            }

            if (cellViewHolder.durationTextView != null) {
                cellViewHolder.durationTextView.setText(getDurationString(imageHolder));
                // The view is hidden whenever the resulting text is empty, including when no
                // duration was found.
                if (cellViewHolder.durationTextView.getText().length() == 0) {
                    cellViewHolder.durationTextView.setVisibility(View.GONE);
                } else {
                    cellViewHolder.durationTextView.setVisibility(View.VISIBLE);
                }
            }

            if (cellViewHolder.authorTextView != null) {
                cellViewHolder.authorTextView.setText(imageHolder.getExtension("author_name"));
            }

            if (cellViewHolder.promotionTextView != null) {
                cellViewHolder.promotionTextView.setText(getPromotionString(imageHolder));
            }
            if (cellViewHolder.liveIcon != null) {
            }
            if (cellViewHolder.programPlayButton != null) {
                handleProgramPlayButton(imageHolder, cellView, cellViewHolder, shouldUpdateProgressBar);
            }
            if (cellViewHolder.channelName != null) {
                cellViewHolder.channelName.setText(imageHolder.getExtension("cell top level category name"));
            }
            if (cellViewHolder.topLevelCategoryImage != null && GenericAppConfigurationUtil.displayModelIconsInCells()) {
                handleTopLevelCategoryImage(cellView.getContext(), imageHolder, cellViewHolder);
            }
            if (cellViewHolder.secondCellImage != null) {
                handleSecondCellImage(imageHolder, cellViewHolder);
            }
            if (cellViewHolder.thirdCellImage != null) {
                handleThirdCellImage(imageHolder, cellViewHolder);
            }
            if (cellViewHolder.description != null) {
                cellViewHolder.description.setText(imageHolder.getExtension("cell description"));
            }
            if (cellViewHolder.freeRibbonImage != null) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or
                // malformed flag hides the ribbon.
                boolean freeVOD = Boolean.parseBoolean(imageHolder.getExtension("vod_free_indicator_key"));
                if (freeVOD) {
                    cellViewHolder.freeRibbonImage.setVisibility(View.VISIBLE);
                } else {
                    cellViewHolder.freeRibbonImage.setVisibility(View.GONE);
                }
            }

            if (cellViewHolder.videoContainerView != null) {
                // The metadata's lazy flag decides between starting the inline player at once and
                // showing a tap-to-play overlay.
                updateInlinePlayer(imageHolder, cellViewHolder, cellViewHolder.videoContainerView, metaData.isLazyInlinePlayer());
            }

            if (cellViewHolder.broadcastTimeProgressBar != null) {
                handleBroadcastTimeProgressBar(imageHolder, cellViewHolder.broadcastTimeProgressBar);
            }

            if (cellViewHolder.lockedRibbonImage != null) {
                // Same parsing rule as the free ribbon: only a "true" string shows the locked
                // ribbon.
                boolean lockedVOD = Boolean.parseBoolean(imageHolder.getExtension("show_lock_indicator_key"));
                if (lockedVOD) {
                    cellViewHolder.lockedRibbonImage.setVisibility(View.VISIBLE);
                } else {
                    cellViewHolder.lockedRibbonImage.setVisibility(View.GONE);
                }
            }

            if (cellViewHolder.cellIcon2Image != null) {
                // The icon is loaded through a button-state loader with a single enabled state.
                // When the extension is empty there is no else branch, so the view is left as it
                // was.
                String cellIcon2Url = imageHolder.getExtension("icon_2");
                if (StringUtil.isNotEmpty(cellIcon2Url)) {
                    ImageLoader.ImageHolder cellIcon2ImageHolder = new ImageLoader.ImageHolder(cellIcon2Url);
                    final ButtonStatesImageLoader cellIcon2ImageLoader = new ButtonStatesImageLoader();
                    cellIcon2ImageLoader.buttonImageView = cellViewHolder.cellIcon2Image;
                    ButtonStatesImageLoader.StateContext cellImageStateContext = cellIcon2ImageLoader.new StateContext();
                    cellImageStateContext.imageHolder = cellIcon2ImageHolder;
                    cellImageStateContext.stateResId = android.R.attr.state_enabled;
                    cellIcon2ImageLoader.addState(cellImageStateContext);
                    cellIcon2ImageLoader.loadAll();
                }
            }
            // Runs last, after the primary text has been set for this item.
            BroadcasterViewHelper.configure(imageHolder, cellViewHolder.primaryTextView);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the primary text view when neither a promotion nor a title is available, so an empty
     * line takes no space.
     */
    private static void handlePrimaryText(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder) {
        if (cellViewHolder.primaryTextView != null) {
            String primaryText = getPrimaryText(imageHolder);
            if (StringUtil.isEmpty(primaryText)) {
                cellViewHolder.primaryTextView.setVisibility(View.GONE);
            } else {
                cellViewHolder.primaryTextView.setVisibility(View.VISIBLE);
                cellViewHolder.primaryTextView.setText(primaryText);
            }
        }
    }

    /**
     * Runs only with a plugin and an ATOM-prefixed cell type; the model must be an APAtomEntry. A
     * wrong model type or a plugin error is caught and logged. The extra views may be null when
     * handleExtraViews did not run for this holder.
     */
    private static void handleExtraDataPopulation(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder) {
        if (extraDataBinderPlugin != null && isAtomEntry(imageHolder)) {
            try {
                APAtomEntry apAtomEntry = (APAtomEntry) imageHolder.getSerializable("model_key");
                extraDataBinderPlugin.populateExtraViews(cellViewHolder.extraViews, apAtomEntry);
            } catch (Exception e) {
                APLogger.error(TAG, "could not populate extra data fields: " + e.getMessage());
            }
        }
    }

    /**
     * Asks the plugin for additional views in the cell, keyed by the cell type's enum name;
     * failures are logged and leave extraViews unchanged.
     */
    private static void handleExtraViews(ImageLoader.ImageHolder imageHolder, CellViewHolder viewHolder, View parentView, CellItemType cellType) {
        if (extraDataBinderPlugin != null && isAtomEntry(imageHolder)) {
            try {
                viewHolder.extraViews = extraDataBinderPlugin.getExtraViews(parentView, cellType.name());
            } catch (Exception e) {
                APLogger.error(TAG, "could not handle extra views: " + e.getMessage());
            }
        }
    }

    /**
     * Classifies by name prefix: "ATOM_VIDEO" or "ATOM_PHOTO" give true, while "VOD", an empty
     * value or a missing extension give false.
     */
    public static boolean isAtomEntry(ImageLoader.ImageHolder imageHolder) {
        String cellType = imageHolder.getExtension("cell type");
        return StringUtil.isNotEmpty(cellType) && cellType.startsWith("ATOM");
    }

    /**
     * Only a SimpleExoPlayer is released before the view is detached from it. The fade listener is
     * removed before cancelling, so the cancelled fade's end callback cannot hide the image. Alpha
     * and visibility are then reset for the next item.
     */
    private static void releaseBackgroundPlayer(CellViewHolder cellViewHolder) {
        Player oldPlayer = cellViewHolder.simpleExoPlayerView.getPlayer();
        if (oldPlayer instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) oldPlayer).release();
        }
        cellViewHolder.simpleExoPlayerView.setPlayer(null);
        if (cellViewHolder.imageView != null) {
            cellViewHolder.imageView.animate().setListener(null).cancel();
            cellViewHolder.imageView.setAlpha(1f);
            cellViewHolder.imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a muted, looping, controller-less promo video behind the poster image. The player is
     * stored only on the SimpleExoPlayerView, which is where releaseBackgroundPlayer finds it on
     * the next bind.
     */
    private static void initiateBackgroundPlayer(View cellView, final CellViewHolder cellViewHolder, String promoVideoExtension) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        final SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(cellView.getContext(), trackSelector);
        cellViewHolder.simpleExoPlayerView.setUseController(false);
        cellViewHolder.simpleExoPlayerView.setPlayer(player);
        player.setVideoScalingMode(2);

        cellViewHolder.simpleExoPlayerView.setResizeMode(4);

        // The data source uses the application name as user agent and shares the bandwidth meter
        // with the adaptive track selection.
        DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(cellView.getContext(), Util.getUserAgent(cellView.getContext(), OSUtil.getApplicationName()), bandwidthMeter);

        player.prepare(new MediaSourceProvider(mediaDataSourceFactory).getMediaSource(promoVideoExtension));
        player.setRepeatMode(1);
        // Volume 0 keeps the promo silent; combined with the repeat mode set above, it plays on
        // until released.
        player.setVolume(0.0F);

        player.setPlayWhenReady(true);

        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                super.onPlayerStateChanged(playWhenReady, playbackState);

                // Once playback is requested and the player reports state value 3, the poster
                // image fades out over 300 ms. Its end callback hides it and restores alpha to 1,
                // so a later release or error shows it at full opacity.
                if (playWhenReady && playbackState == 3) {

                    // Start video rendering
                    cellViewHolder.imageView
                            .animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    cellViewHolder.imageView.setVisibility(View.GONE);
                                    cellViewHolder.imageView.setAlpha(1f);
                                }
                            });
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                super.onPlayerError(error);

                // A playback error brings the poster image back so the cell is not left blank.
                cellViewHolder.imageView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Builds the dates for the date text view. VOD gives one order date from its APVodItem model,
     * PROGRAM gives start and end when present, and atom types give the published date. Other
     * types get an empty list. For example, a program with only a start extension yields a
     * one-element list.
     */
    private static List<Date> getBroadcastDates(ImageLoader.ImageHolder imageHolder) {
        List<Date> dates = new ArrayList<Date>(2);

        // Parses the cell type again from the extension; an unknown or missing name makes valueOf
        // throw, which updateViewHolder's catch absorbs.
        CellItemType cellType = GenericAppConstants.CellItemType.valueOf(imageHolder.getExtension("cell type"));

        switch (cellType) {
            case VOD:
                // For VOD the model must be an APVodItem; a different model would fail the cast
                // here.
                APVodItem vod = (APVodItem) imageHolder.getSerializable("model_key");
                String orderDate = vod.getOrder_date();
                if (StringUtil.isNotEmpty(orderDate)) {
                    dates.add(DateUtil.getOrderDate(orderDate));
                }
                break;
            case PROGRAM:
                String startsAt = imageHolder.getExtension("cell program start");
                if (StringUtil.isNotEmpty(startsAt)) {
                    dates.add(DateUtil.getOrderDate(startsAt));
                }

                String endsAt = imageHolder.getExtension("cell program end");
                if (StringUtil.isNotEmpty(endsAt)) {
                    dates.add(DateUtil.getOrderDate(endsAt));
                }
                break;
            case ATOM_ARTICLE:
            case ATOM_LINK:
            case ATOM_VIDEO:
            case ATOM_CHANNEL:
            case ATOM_PHOTO_GALLERY:
            case ATOM_FEED:
                String atomPublishDate = imageHolder.getExtension("cell_atom_published_date");
                if (StringUtil.isNotEmpty(atomPublishDate)) {
                    dates.add(DateUtil.getOrderDate(atomPublishDate));
                }
                break;
        }

        return dates;
    }

    /**
     * Takes the duration from a VOD model or from an atom entry's "duration" extension and formats
     * it with StringUtil.parseDuration. Returns null for any other model or when no duration is
     * present.
     */
    private static String getDurationString(ImageLoader.ImageHolder imageHolder) {
        String duration = null;

        Serializable serializable = imageHolder.getSerializable("model_key");
        if (serializable instanceof APVodItem) {
            APVodItem vod = (APVodItem) serializable;
            duration = vod.getDuration();
        } else if (serializable instanceof APAtomEntry) {
            duration = ((APAtomEntry) serializable).getExtension("duration", String.class);
        }
        if (StringUtil.isNotEmpty(duration)) {
            duration = StringUtil.parseDuration(duration, false);
        }

        return duration;
    }

    /**
     * Only APProgram models get a promotion: localized texts for on air, future and ended states.
     * Every other model yields null.
     */
    private static String getPromotionString(ImageLoader.ImageHolder imageHolder) {
        String promotion = null;

        Serializable serializable = imageHolder.getSerializable("model_key");
        if (serializable instanceof APProgram) {
            APProgram program = (APProgram) serializable;

            DateUtil.ProgramState programState = DateUtil.getProgramState(program);
            switch (programState) {
                case ON_AIR:
                    promotion = StringUtil.getTextFromKey("promotion_now");
                    break;
                case FUTURE:
                    promotion = StringUtil.getTextFromKey("promotion_future");
                    break;
                case ENDED:
                    promotion = StringUtil.getTextFromKey("promotion_past");
                    break;
            }
        }

        return promotion;
    }

    /**
     * Hides the button when the scheme is empty and otherwise shows it and replaces its listener;
     * a null button, which is every type except SHOW in the per-type lookup, is ignored.
     */
    public static void updateActionButton(Context context, ImageView button, String actionUrlScheme) {
        if (button != null) {
            if (!StringUtil.isEmpty(actionUrlScheme)) {
                button.setVisibility(View.VISIBLE);
                setActionButtonListener(context, button, actionUrlScheme);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The listener captures this bind's context and scheme, so each rebind must replace it, which
     * updateActionButton does.
     */
    private static void setActionButtonListener(final Context context, ImageView button, final String urlScheme) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlSchemeUtil.handleInternalUrlScheme(context, urlScheme);
            }
        });
    }

    /**
     * There is no emptiness check: a missing URL still goes through loadScaledImage, which clears
     * the previous request and sends non-GIF URLs, empty ones included, to CustomImageLoader.
     */
    public static void handleSecondCellImage(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder) {
        String secondImgUrl = imageHolder.getExtension("cell_second_image_url");
        ImageLoader.ImageHolder secondImageHolder = new ImageLoader.ImageHolder(secondImgUrl);
        loadScaledImage(CustomApplication.getAppContext(), cellViewHolder.secondCellImage, secondImageHolder);
    }

    public static void handleThirdCellImage(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder) {
        String thirdImgUrl = imageHolder.getExtension("cell_third_image_url");
        ImageLoader.ImageHolder thirdImageHolder = new ImageLoader.ImageHolder(thirdImgUrl);
        loadScaledImage(CustomApplication.getAppContext(), cellViewHolder.thirdCellImage, thirdImageHolder);
    }

    /**
     * Unlike the second and third images, the logo view is hidden when its URL extension is empty
     * and shown only after a load starts.
     */
    public static void handleTopLevelCategoryImage(Context context, ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder) {
        String logoImgUrl = imageHolder.getExtension("icon logo image");
        if (!StringUtil.isEmpty(logoImgUrl)) {
            ImageLoader.ImageHolder logoImageHolder = new ImageLoader.ImageHolder(logoImgUrl);
            loadScaledImage(context, cellViewHolder.topLevelCategoryImage, logoImageHolder);
            cellViewHolder.topLevelCategoryImage.setVisibility(View.VISIBLE);
        } else {
            cellViewHolder.topLevelCategoryImage.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any timer left from the previous bind, then for an APProgram with both dates shows
     * the bar. The maximum is the program length in milliseconds: a 10:00 to 11:00 program gives
     * 3,600,000. The span is cast to int, so spans up to about 24.8 days fit. Without a program
     * model or start date, visibility is left unchanged.
     */
    public static void handleBroadcastTimeProgressBar(ImageLoader.ImageHolder imageHolder, CustomProgressBar progressBar) {
        clearBroadcastProgressBarTimer((Timer) progressBar.getTag(BROADCASTER_TIME_PROGRESS_BAR_TAG));

        Date endDate = null;
        Date startDate = null;

        Serializable serializable = imageHolder.getSerializable("model_key");
        if (serializable instanceof APProgram) {
            APProgram program = (APProgram) serializable;
            String programEndsAt = program.getEnds_at();
            if (StringUtil.isNotEmpty(programEndsAt)) {
                endDate = DateUtil.getOrderDate(programEndsAt);
            }

            String programStartsAt = program.getStarts_at();
            if (StringUtil.isNotEmpty(programStartsAt)) {
                startDate = DateUtil.getOrderDate(programStartsAt);

                if (startDate != null && endDate != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax((int) (endDate.getTime() - startDate.getTime()));
                    setBroadcastProgressBarTimer(progressBar, startDate);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * cancel stops future runs and purge drops them from the timer's queue; a null timer, as on a
     * first bind, is ignored.
     */
    private static void clearBroadcastProgressBarTimer(Timer progressBarTimer) {
        if (progressBarTimer != null) {
            progressBarTimer.cancel();
            progressBarTimer.purge();
        }
    }

    /**
     * The timer is tagged on the bar so the next bind can cancel it. Each run sets progress to the
     * time elapsed since the start; at 10:30 for a 10:00 start that is 1,800,000, half the bar.
     * The run happens at once and then every 7 seconds. Weak references keep the timer from
     * holding the bar, and the timer cancels itself once the bar is collected.
     */
    private static void setBroadcastProgressBarTimer(CustomProgressBar progressBar, final Date startDate) {
        Timer timer = new Timer();
        if (progressBar != null) {
            progressBar.setTag(BROADCASTER_TIME_PROGRESS_BAR_TAG, timer);

            final WeakReference<CustomProgressBar> weakCustomProgressBar = new WeakReference<>(progressBar);
            final WeakReference<Timer> weakTimer = new WeakReference<>(timer);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    CustomProgressBar currentProgressBar = weakCustomProgressBar.get();
                    if (currentProgressBar != null) {
                        currentProgressBar.setProgress((int) (new Date().getTime() - startDate.getTime()));
                    } else {
                        Timer currentTimer = weakTimer.get();
                        if (currentTimer != null) {
                            clearBroadcastProgressBarTimer(currentTimer);
                        }
                    }
                }
            }, 0, PROGRESS_BAR_DELAY);
        }
    }

    /**
     * The state extension must name a ProgramState; a missing state leaves both buttons as they
     * are. On air, the play button shows only when shouldOpenPlayer allows it. Future programs get
     * a reminder toggle, and ended programs hide both buttons.
     */
    public static void handleProgramPlayButton(ImageLoader.ImageHolder imageHolder, final View itemView, CellViewHolder cellViewHolder, boolean retrieveItemView) {
        String state = imageHolder.getExtension("cell program state");
        if (state != null) {
            DateUtil.ProgramState programState = DateUtil.ProgramState.valueOf(imageHolder.getExtension("cell program state"));
            switch (programState) {
                case ON_AIR:
                    if (shouldOpenPlayer(imageHolder)) {
                        cellViewHolder.programPlayButton.setVisibility(View.VISIBLE);
                    } else {
                        cellViewHolder.programPlayButton.setVisibility(View.GONE);
                    }
                    if (cellViewHolder.programReminderButton != null) {
                        cellViewHolder.programReminderButton.setVisibility(View.GONE);
                    }
                    break;
                case FUTURE:
                    final Context context;
                    if (retrieveItemView) {
                        // With retrieveItemView set, the item view's context must be a
                        // ContextWrapper; one wrapper layer is removed before the reminder
                        // listener receives it.
                        context = ((ContextWrapper) itemView.getContext()).getBaseContext();
                    } else {
                        context = itemView.getContext();
                    }
                    // Without a dedicated reminder button, the play button doubles as the reminder
                    // toggle, and its image is chosen from whether a reminder is already set.
                    if (cellViewHolder.programReminderButton == null) {
                        cellViewHolder.programPlayButton.setVisibility(View.VISIBLE);
                        if (ProgramReminderUtil.isReminderSetForProgram(imageHolder)) {
                            cellViewHolder.programPlayButton.setImageResource(OSUtil.getDrawableResourceIdentifier("program_reminder_set_button_selector"));
                        } else {
                            cellViewHolder.programPlayButton.setImageResource(OSUtil.getDrawableResourceIdentifier("program_reminder_not_set_button_selector"));
                        }
                        cellViewHolder.programPlayButton.setOnClickListener(ProgramReminderUtil.getReminderButtonClickListener(context, imageHolder, new OnReminderSetListener() {
                            @Override
                            public void onClicked(boolean isReminderSet) {

                            }
                        }, false, GenericAppConstants.ReminderScreenType.DEFAULT));
                    } else {
                        cellViewHolder.programPlayButton.setVisibility(View.GONE);
                        cellViewHolder.programReminderButton.setVisibility(View.VISIBLE);

                        ((LevelListDrawable) cellViewHolder.programReminderButton.getDrawable()).setLevel(ProgramReminderUtil.isReminderSetForProgram(imageHolder) ? 2 : 0);
                        cellViewHolder.programReminderButton.setOnClickListener(ProgramReminderUtil.getReminderButtonClickListener(context, imageHolder, new OnReminderSetListener() {
                            @Override
                            public void onClicked(boolean isReminderSet) {

                            }
                        }, false, GenericAppConstants.ReminderScreenType.DEFAULT));
                    }
                    break;
                case ENDED:
                    cellViewHolder.programPlayButton.setVisibility(View.GONE);
                    if (cellViewHolder.programReminderButton != null) {
                        cellViewHolder.programReminderButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Hides the container of the type previously bound on this view. Its name mapping matches
     * supportInflateViewStub's group names, so ATOM_AUDIO shares the article container and PODCAST
     * and LIVE_AUDIO share the feed container. Types without a case use the none container name.
     */
    private static void setGoneOldCellView(ViewGroup convertView, CellItemType cellType) {
        String tempCellViewGroupContainerResName = "none_cell_viewgroup_container";
        switch (cellType) {
            case VOD:
                tempCellViewGroupContainerResName = "vod_cell_viewgroup_container";
                break;
            case ATOM_ARTICLE:
            case ATOM_AUDIO:
                tempCellViewGroupContainerResName = "atom_article_cell_viewgroup_container";
                break;
            case ATOM_FEED:
            case PODCAST:
            case LIVE_AUDIO:
                tempCellViewGroupContainerResName = "atom_feed_cell_viewgroup_container";
                break;
            case ATOM_LINK:
                tempCellViewGroupContainerResName = "atom_link_cell_viewgroup_container";
                break;
            case ATOM_PLAYLIST:
                tempCellViewGroupContainerResName = "atom_playlist_cell_viewgroup_container";
                break;
            case ATOM_VIDEO:
                tempCellViewGroupContainerResName = "atom_video_cell_viewgroup_container";
                break;
            case ATOM_CHANNEL:
                tempCellViewGroupContainerResName = "atom_channel_cell_viewgroup_container";
                break;
            case ATOM_PHOTO_GALLERY:
                tempCellViewGroupContainerResName = "atom_photo_gallery_cell_viewgroup_container";
                break;
            case PROGRAM:
                tempCellViewGroupContainerResName = "program_cell_viewgroup_container";
                break;
            case SHOW:
                tempCellViewGroupContainerResName = "show_cell_viewgroup_container";
                break;
            case SUBCATEGORY:
                tempCellViewGroupContainerResName = "subcategory_cell_viewgroup_container";
                break;
            case LINK:
                tempCellViewGroupContainerResName = "link_cell_viewgroup_container";
                break;
            case TLC:
                tempCellViewGroupContainerResName = "tlc_cell_viewgroup_container";
                break;
            case COLLECTION:
                tempCellViewGroupContainerResName = "collection_cell_viewgroup_container";
                break;
            case NONE:
                tempCellViewGroupContainerResName = "none_cell_viewgroup_container";
                break;
            case ITEM_LIST:
                tempCellViewGroupContainerResName = "itemlist_cell_viewgroup_container";
                break;
            case BROADCASTER:
                tempCellViewGroupContainerResName = "broadcaster_cell_viewgroup_container";
                break;
        }

        ViewGroup oldCellViewGroupContainer = null;
        if (!StringUtil.isEmpty(tempCellViewGroupContainerResName)) {
            oldCellViewGroupContainer = (ViewGroup) convertView.findViewById(OSUtil.getResourceId(tempCellViewGroupContainerResName));
        }
        if (oldCellViewGroupContainer != null) {
            oldCellViewGroupContainer.setVisibility(View.GONE);
        }
    }

    /**
     * In UI builder mode the whole cell view is the container and no stub is involved.
     */
    private static ViewGroup inflateViewStub(View convertView, CellItemType cellType) {
        return GenericAppConfigurationUtil.isUIBuilder()
                ? (ViewGroup) convertView
                : supportInflateViewStub(convertView, cellType);
    }

    /**
     * Maps the cell type to a stub and a group id. The first bind of a type inflates its stub,
     * which then leaves the hierarchy; later binds of that type find the container by the group id
     * and make it visible again, undoing setGoneOldCellView. Types with no case here, such as
     * ATOM_PHOTO, return null, and the holder is not initialised.
     */
    private static ViewGroup supportInflateViewStub(View convertView, CellItemType cellType) {
        ViewGroup container = null;
        String cellViewGroupContainerResName = null;
        String cellStubContainerResName = null;
        switch (cellType) {
            case VOD:
                cellViewGroupContainerResName = "vod_cell_viewgroup_container";
                cellStubContainerResName = "vod_cell_stub_container";
                break;
            case ATOM_ARTICLE:
                cellViewGroupContainerResName = "atom_article_cell_viewgroup_container";
                cellStubContainerResName = "atom_article_cell_stub_container";
                break;
            case ATOM_LINK:
                cellViewGroupContainerResName = "atom_link_cell_viewgroup_container";
                cellStubContainerResName = "atom_link_cell_stub_container";
                break;
            case ATOM_PLAYLIST:
                cellViewGroupContainerResName = "atom_playlist_cell_viewgroup_container";
                cellStubContainerResName = "atom_playlist_cell_stub_container";
                break;
            case ATOM_VIDEO:
                cellViewGroupContainerResName = "atom_video_cell_viewgroup_container";
                cellStubContainerResName = "atom_video_cell_stub_container";
                break;
            case ATOM_CHANNEL:
                cellViewGroupContainerResName = "atom_channel_cell_viewgroup_container";
                cellStubContainerResName = "atom_channel_cell_stub_container";
                break;
            case ATOM_PHOTO_GALLERY:
                cellViewGroupContainerResName = "atom_photo_gallery_cell_viewgroup_container";
                cellStubContainerResName = "atom_photo_gallery_cell_stub_container";
                break;
            case PROGRAM:
                cellViewGroupContainerResName = "program_cell_viewgroup_container";
                cellStubContainerResName = "program_cell_stub_container";
                break;
            case SHOW:
                cellViewGroupContainerResName = "show_cell_viewgroup_container";
                cellStubContainerResName = "show_cell_stub_container";
                break;
            case SUBCATEGORY:
                cellViewGroupContainerResName = "subcategory_cell_viewgroup_container";
                cellStubContainerResName = "subcategory_cell_stub_container";
                break;
            case LINK:
                cellViewGroupContainerResName = "link_cell_viewgroup_container";
                cellStubContainerResName = "link_cell_stub_container";
                break;
            case TLC:
                cellViewGroupContainerResName = "tlc_cell_viewgroup_container";
                cellStubContainerResName = "tlc_cell_stub_container";
                break;
            case COLLECTION:
                cellViewGroupContainerResName = "collection_cell_viewgroup_container";
                cellStubContainerResName = "collection_cell_stub_container";
                break;
            case NONE:
                cellViewGroupContainerResName = "none_cell_viewgroup_container";
                cellStubContainerResName = "none_cell_stub_container";
                break;
            case ITEM_LIST:
                cellViewGroupContainerResName = "itemlist_cell_viewgroup_container";
                cellStubContainerResName = "itemlist_cell_stub_container";
                break;
            case ATOM_FEED:
            case PODCAST:
            case LIVE_AUDIO:
                cellViewGroupContainerResName = "atom_feed_cell_viewgroup_container";
                cellStubContainerResName = "atom_feed_cell_stub_container";
                break;
            case BROADCASTER:
                cellViewGroupContainerResName = "broadcaster_cell_viewgroup_container";
                cellStubContainerResName = "broadcaster_cell_stub_container";
                break;
            case ATOM_AUDIO:
                cellViewGroupContainerResName = "atom_article_cell_viewgroup_container";
                cellStubContainerResName = "atom_article_cell_stub_container";
                break;
        }

        if (cellViewGroupContainerResName != null && cellStubContainerResName != null) {

            ViewStub stubContainer = (ViewStub) convertView.findViewById(OSUtil.getResourceId(cellStubContainerResName));
            // The outer "border" layout is made visible whenever a type is mapped, before the
            // type's own container is resolved.
            RelativeLayout outerContainer = (RelativeLayout) convertView.findViewById(OSUtil.getResourceId("border"));
            if (outerContainer != null) {
                outerContainer.setVisibility(View.VISIBLE);
            }

            if (stubContainer != null) {
                container = (ViewGroup) stubContainer.inflate();
            } else {
                container = (ViewGroup) convertView.findViewById(OSUtil.getResourceId(cellViewGroupContainerResName));
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
            }
        }

        return container;
    }

    /**
     * Only an Activity context gets a listener, because the intermediate dialog needs one. With
     * any other context the button keeps whatever listener it had. Each tap opens the dialog and
     * then sends an analytics event.
     */
    private static void setInfoButtonListener(final Context context, final View cellView, ImageView button, final ImageLoader.ImageHolder imageHolder) {
        if (context instanceof Activity) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GenericAppUIUtil.showNewIntermediateDialog((Activity) context,
                            cellView,
                            v,
                            imageHolder,
                            null,
                            GenericAppConstants.ReminderScreenType.DEFAULT);

                    GenericAnalyticsUtils.sendGeneralAnalytics("Tap Intermediate Button", imageHolder, null);
                }
            });
        }
    }

    /**
     * The view must be a ComponentLayout; without metadata nothing is resized.
     */
    public static void setComponentLayoutHeightSize(View view) {
        if (((ComponentLayout) view).getComponentMetaData() != null) {
            setComponentLayoutHeightSize(view, ((ComponentLayout) view).getComponentMetaData().getAspectRatio());
        }
    }

    /**
     * Sets height to width times ratio. A MATCH_PARENT width is replaced by the reference view's
     * width, or by the display width, which needs an Activity context. For example, width 1080 and
     * ratio 0.5625 give 607. A ratio of zero or less leaves the height alone.
     */
    public static void setComponentLayoutHeightSize(View view, double cellAspectRatio, View referenceView) {
        if (cellAspectRatio > 0) {
            int expectedWidth = view.getLayoutParams().width;

            if (expectedWidth == ViewGroup.LayoutParams.MATCH_PARENT) {

                expectedWidth = null == referenceView ?
                        OSUtil.getActivityDisplayWidth((Activity) view.getContext()) : referenceView.getWidth();
            }

            view.getLayoutParams().height = (int) (expectedWidth * cellAspectRatio);
        }
    }

    /**
     * Takes the width from the reference view or, when it is null, from the activity display; the
     * context must be an Activity in that case.
     */
    public static void setViewPaddingAndHeight(View view, View referenceView, double cellAspectRatio, Rect cellPadding) {
        int referenceWidth = null == referenceView ?
                OSUtil.getActivityDisplayWidth((Activity) view.getContext()) : referenceView.getWidth();

        setViewPaddingAndHeight(view, referenceWidth, cellAspectRatio, cellPadding);
    }

    /**
     * Horizontal padding is taken off the width before the ratio is applied, and vertical padding
     * is then added to the height. For example, width 1080, side padding 20 each, ratio 0.5 and
     * top and bottom 10 each give (1040 × 0.5) + 20 = 540. A null padding counts as zero.
     */
    static void setViewPaddingAndHeight(View view, int referenceWidth, double cellAspectRatio, Rect cellPadding) {
        if (cellPadding == null) {
            cellPadding = new Rect();
        }

        if (cellAspectRatio > 0) {
            int expectedWidth = getExpectedWidth(view, referenceWidth) - cellPadding.left - cellPadding.right;
            view.getLayoutParams().height = (int) (expectedWidth * cellAspectRatio);
        }

        // This addition runs even when the ratio is not positive, growing whatever height the
        // params already hold.
        view.getLayoutParams().height += cellPadding.top + cellPadding.bottom;

        view.setPadding(cellPadding.left, cellPadding.top, cellPadding.right, cellPadding.bottom);
    }

    /**
     * Returns the layout width unless it is MATCH_PARENT, in which case the caller's reference
     * width is used.
     */
    static int getExpectedWidth(View view, int referenceWidth) {
        int expectedWidth = view.getLayoutParams().width;
        if (expectedWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            expectedWidth = referenceWidth;
        }
        return expectedWidth;
    }

    public static void setComponentLayoutHeightSize(View view, double cellAspectRatio) {
        setComponentLayoutHeightSize(view, cellAspectRatio, null);
    }

    /**
     * The view must be a ComponentLayout whose metadata is set; both are dereferenced without
     * checks.
     */
    public static void setComponentLayoutWidhtSize(View view) {
        setComponentLayoutWidhtSize(view, ((ComponentLayout) view).getComponentMetaData().getAspectRatio());
    }

    public static void setComponentLayoutWidhtSize(View view, double cellAspectRatio) {
        setComponentLayoutWidhtSize(view, cellAspectRatio, null);
    }

    /**
     * Mirrors the height calculation on the other axis: width becomes height times ratio, so
     * height 400 and ratio 1.5 give 600. A MATCH_PARENT height is taken from the reference view or
     * the display.
     */
    public static void setComponentLayoutWidhtSize(View view, double cellAspectRatio, View referenceView) {
        if (cellAspectRatio > 0) {

            int expectedHeight = view.getLayoutParams().height;

            if (expectedHeight == ViewGroup.LayoutParams.MATCH_PARENT) {

                expectedHeight = null == referenceView ?
                        OSUtil.getActivityDisplayHeight((Activity) view.getContext()) : referenceView.getHeight();

            }

            view.getLayoutParams().width = (int) (expectedHeight * cellAspectRatio);
        }
    }

    /**
     * Resolves the main image view id from the name chosen by getImageViewName.
     */
    public static int getImageViewId(ImageLoader.ImageHolder imageHolder) {
        return OSUtil.getResourceId(getImageViewName(imageHolder));
    }

    /**
     * Outside UI builder mode each cell type has its own prefixed image id, and types without a
     * case fall back to "item_image". The type extension must name a CellItemType constant, or
     * valueOf throws.
     */
    public static String getImageViewName(ImageLoader.ImageHolder imageHolder) {
        String resName = null;

        if (GenericAppConfigurationUtil.isUIBuilder()) {
            resName = getUiBuilderImageViewName(imageHolder);
        } else {
            CellItemType cellType = GenericAppConstants.CellItemType.valueOf(imageHolder.getExtension("cell type"));
            switch (cellType) {
                case VOD:
                    resName = "vod_item_image";
                    break;
                case ATOM_ARTICLE:
                    resName = "atom_article_item_image";
                    break;
                case ATOM_LINK:
                    resName = "atom_link_item_image";
                    break;
                case ATOM_PLAYLIST:
                    resName = "atom_playlist_image";
                    break;
                case ATOM_VIDEO:
                    resName = "atom_video_image";
                    break;
                case ATOM_CHANNEL:
                    resName = "atom_channel_image";
                    break;
                case ATOM_PHOTO_GALLERY:
                    resName = "atom_photo_gallery_item_image";
                    break;
                case PROGRAM:
                    resName = "program_item_image";
                    break;
                case SHOW:
                    resName = "show_item_image";
                    break;
                case SUBCATEGORY:
                    resName = "subcategory_item_image";
                    break;
                case LINK:
                    resName = "link_item_image";
                    break;
                case TLC:
                    resName = "tlc_item_image";
                    break;
                case COLLECTION:
                    resName = "collection_item_image";
                    break;
                case NONE:
                    resName = "item_image";
                    break;
                case ITEM_LIST:
                    resName = "itemlist_item_image";
                    break;
                case ATOM_FEED:
                    resName = "atom_feed_item_image";
                    break;
                case ATOM_PHOTO:
                    resName = "atom_photo_item_image";
                    break;
                default:
                    resName = "item_image";
                    break;
            }
        }
        return resName;
    }

    /**
     * The item carries a JSON object of image URLs, and the component's key selects one. For a key
     * of "image_base" and {"image_base":"u"}, the result is "u". An empty key or an unparsable map
     * returns null.
     */
    public static String getImageUrlFromMetadata(ImageLoader.ImageHolder imageHolder, ComponentMetaData componentMetaData) {
        String imageUrl = null;

        String key = componentMetaData.getImageJsonKey();
        if (!StringUtil.isEmpty(key)) {
            String jsonString = imageHolder.getExtension("images_json_hashmap_key");
            Map<String, String> map = SerializationUtils.fromJson(jsonString, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map != null) {
                imageUrl = map.get(key);
            }
        }

        return imageUrl;
    }

    /**
     * In UI builder layouts every type shares "item_image" except ATOM_PHOTO, which has its own
     * view.
     */
    private static String getUiBuilderImageViewName(ImageLoader.ImageHolder imageHolder) {
        String resName;
        CellItemType cellType = GenericAppConstants.CellItemType.valueOf(imageHolder.getExtension("cell type"));
        switch (cellType) {
            default:
                resName = "item_image";
                break;
            case ATOM_PHOTO:
                resName = "atom_photo_item_image";
                break;
        }
        return resName;
    }

    /**
     * Key precedence: the per-type entry in the metadata's image keys, then the component-wide
     * key, then "image_base". For example, a COLLECTION item with no type entry and an empty
     * component key gets "image_base". The image key map must not be null.
     */
    public static String getComponentImageJsonKey(CellItemType cellItemType, ComponentMetaData componentMetaData) {
        Map<String, String> cellItemImageKeys = componentMetaData.getImagesKeys();
        String imageJsonKey;
        String cellItemImageKey = cellItemImageKeys.get(cellItemType.name());
        if (!StringUtil.isEmpty(cellItemImageKey)) {
            imageJsonKey = cellItemImageKeys.get(cellItemType.name());
        } else if (!StringUtil.isEmpty(componentMetaData.getImageJsonKey())) {
            imageJsonKey = componentMetaData.getImageJsonKey();
        } else {
            imageJsonKey = "image_base";
        }
        return imageJsonKey;
    }

    /**
     * Returns the component's second image key, or an empty string when none is set; the cell type
     * is not consulted.
     */
    public static String getSecondImageJsonKey(CellItemType cellItemType, ComponentMetaData componentMetaData) {
        String secondImageJsonKey = "";

        if (!StringUtil.isEmpty(componentMetaData.getSecondImageJsonKey())) {
            secondImageJsonKey = componentMetaData.getSecondImageJsonKey();
        }
        return secondImageJsonKey;
    }

    /**
     * Same rule as the second image key: the component's third image key, or an empty string.
     */
    public static String getThirdImageJsonKey(CellItemType cellItemType, ComponentMetaData componentMetaData) {
        String thirdImageJsonKey = "";
        if (!StringUtil.isEmpty(componentMetaData.getThirdImageJsonKey())) {
            thirdImageJsonKey = componentMetaData.getThirdImageJsonKey();
        }
        return thirdImageJsonKey;
    }

    /**
     * Removes ended programs in place through the iterator, which avoids a
     * ConcurrentModificationException, and returns the same list. Every holder must have a cell
     * type extension, and each PROGRAM holder must have a state extension.
     */
    public static ArrayList<ImageLoader.ImageHolder> filterPastPrograms(ArrayList<ImageLoader.ImageHolder> imageHolders) {
        for (Iterator<ImageLoader.ImageHolder> iterator = imageHolders.iterator(); iterator.hasNext(); ) {
            ImageLoader.ImageHolder currentHolder = iterator.next();
            if ((currentHolder.getExtension("cell type").equalsIgnoreCase("PROGRAM")) &&
                    (currentHolder.getExtension("cell program state").equalsIgnoreCase("ENDED"))) {
                iterator.remove();
            }
        }
        return imageHolders;
    }

    public static boolean shouldOpenPlayer(ImageLoader.ImageHolder imageHolder) {
        // The live extension is read first on every call, so it must be present. FULL live mode
        // always opens the player; PARTIAL opens it only when the program is flagged "true". For
        // example, PARTIAL with "false" gives false.
        return (imageHolder.getExtension("cell program is set as live").equals("true") &&
                GenericAppConfigurationUtil.getLiveMode().toString().equals("PARTIAL")) ||
                (GenericAppConfigurationUtil.getLiveMode().toString().equals("FULL"));
    }

    /**
     * A full-screen background paints the activity's content view instead of the component. A
     * usable CMS color wins; otherwise a named color resource is applied, and a lookup failure is
     * only printed.
     */
    public static void setComponentBackgroundColor(Context context, ComponentMetaData componentMetaData, String cmsColor, View componentContentView) {
        View bgView = componentContentView;

        if (componentMetaData.isBackgroundFullScreen() && context instanceof Activity) {
            bgView = ((Activity) context).findViewById(android.R.id.content);
        }

        if (bgView != null) {
            if (shouldUseCmsColor(componentMetaData, cmsColor)) {
                bgView.setBackgroundColor(ColorUtil.getColorFromString(cmsColor));

            } else if (!StringUtil.isEmpty(componentMetaData.getBackgroundColor())) {
                try {
                    bgView.setBackgroundColor(bgView.getContext().getResources().
                            getColor(OSUtil.getColorResourceIdentifier(componentMetaData.getBackgroundColor())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The background image key is treated as a drawable resource name; a lookup failure is
     * swallowed and the background stays unchanged.
     */
    public static void setBackgroundImageFromResources(Context context, ComponentMetaData componentMetaData, View componentContentView) {
        if (!StringUtil.isEmpty(componentMetaData.getBackgroundImageKey())) {
            try {
                final Drawable placeholderDrawable = context.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier(componentMetaData.getBackgroundImageKey()));

                if (placeholderDrawable != null) {
                    setComponentBackgroundImage(context, componentMetaData, componentContentView, placeholderDrawable);
                }

            } catch (Exception e) {
                // Background image resource not found
            }
        }
    }

    /**
     * The CMS color is used only when the component opts in and a color string was supplied.
     */
    public static boolean shouldUseCmsColor(ComponentMetaData componentMetaData, String cmsColor) {
        return componentMetaData.isCmsColored() && !StringUtil.isEmpty(cmsColor);
    }

    public static void loadBackgroundImage(String backgroundImageKey, View componentContentView) {
        loadBackgroundImage(backgroundImageKey, componentContentView, null);
    }

    /**
     * Loads the image asynchronously and applies the first holder's drawable when the task
     * completes. Start, request and exception callbacks do nothing, so a failed load leaves the
     * background unchanged. Null metadata simply paints the component view rather than the
     * activity.
     */
    public static void loadBackgroundImage(String backgroundImageKey, final View componentContentView, final ComponentMetaData componentMetaData) {
        if (componentContentView != null && !StringUtil.isEmpty(backgroundImageKey)) {
            ImageLoader imageLoader = new ImageLoader(new ImageLoader.APImageListener() {
                @Override
                public void onRequestSent(ImageLoader.ImageHolder holder) {

                }

                @Override
                public void onTaskComplete(ImageLoader.ImageHolder[] holders) {
                    if (holders != null && holders.length > 0) {

                        Drawable drawable = holders[0].getDrawable();

                        if (drawable != null) {
                            setComponentBackgroundImage(componentContentView.getContext(), componentMetaData, componentContentView, drawable);
                        }
                    }
                }

                @Override
                public void onTaskStart() {

                }

                @Override
                public void handleException(Exception e) {

                }
            }, new ImageLoader.ImageHolder[]{new ImageLoader.ImageHolder(backgroundImageKey)});

            imageLoader.loadImages();
        }
    }

    /**
     * Width and height of 0 make the scaled loader fall back to an unsized load with no
     * placeholder.
     */
    public static void loadImage(Context context, ImageView imageView, ImageLoader.ImageHolder imageHolder) {
        loadScaledImage(context, imageView, imageHolder, 0, 0, null);
    }

    /**
     * Clears any earlier request on the view first. A URL containing ".gif" anywhere, such as
     * "a.gif?x=1", goes to Glide, which ignores size and placeholder. All other URLs go to
     * CustomImageLoader, which gets explicit dimensions only when both are positive.
     */
    public static void loadScaledImage(Context context, ImageView imageView, ImageLoader.ImageHolder imageHolder, int width, int height, String placeHolderString) {
        clearImageLoadRequest(imageView);

        String url = imageHolder.getUrl();

        if (!StringUtil.isEmpty(url) && url.contains(".gif")) {
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView);
            Glide.with(context).load(url).into(target);
        } else {
            CustomImageLoader customImageLoader = new CustomImageLoader(imageView, imageHolder, null, placeHolderString);

            if (width > 0 && height > 0) {
                customImageLoader.loadImage(width, height);
            } else {
                customImageLoader.loadImage();
            }
        }
    }

    public static void loadScaledImage(Context context, ImageView imageView, ImageLoader.ImageHolder imageHolder) {
        loadScaledImage(context, imageView, imageHolder, null);
    }

    /**
     * If the view is measured, it loads at that size. Otherwise it loads unsized at once and
     * registers a layout listener, stored in the view's tag. On the first layout with a positive
     * size, the listener clears itself through clearImageLoadRequest and reloads at the real size,
     * so it fires at most once. Weak references keep the listener from retaining the view or
     * context.
     */
    public static void loadScaledImage(Context context, ImageView imageView, ImageLoader.ImageHolder imageHolder, String placeHolderString) {
        clearImageLoadRequest(imageView);

        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (width > 0 && height > 0) {
            // imageView has real dimensions - just use them.
            loadScaledImage(context, imageView, imageHolder, width, height, placeHolderString);

        } else {

            // imageView has no real dimensions yet, so load without them
            loadScaledImage(context, imageView, imageHolder, width, height, placeHolderString);

            // try loading with real dimensions when available
            final WeakReference<ImageView> weakImageView = new WeakReference<>(imageView);
            final WeakReference<Context> weakContext = new WeakReference<>(context);
            View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Context currentContext = weakContext.get();
                    ImageView currentImageView = weakImageView.get();
                    if (currentImageView == null || currentContext == null) {
                        return;
                    }

                    int newWidth = currentImageView.getWidth();
                    int newHeight = currentImageView.getHeight();
                    if (newWidth > 0 && newHeight > 0) {
                        clearImageLoadRequest(imageView);
                        loadScaledImage(currentContext, currentImageView, imageHolder, newWidth, newHeight, placeHolderString);
                    }
                }
            };

            // The listener is also kept in a tag so the next clearImageLoadRequest on this view
            // can find and remove it.
            imageView.addOnLayoutChangeListener(onLayoutChangeListener);
            imageView.setTag(getOnLayoutChangeListenerResourceID(), onLayoutChangeListener);
        }
    }

    /**
     * Cancels both loaders' pending requests and removes a waiting layout listener, so a recycled
     * view never receives the image or reload meant for its previous item.
     */
    private static void clearImageLoadRequest(ImageView imageView) {
        Glide.clear(imageView);
        CustomImageLoader.clear(imageView);

        int onLayoutChangedListenerResourceID = getOnLayoutChangeListenerResourceID();
        View.OnLayoutChangeListener cachedOnLayoutChangeListener = (View.OnLayoutChangeListener) imageView.getTag(onLayoutChangedListenerResourceID);
        if (cachedOnLayoutChangeListener != null) {
            imageView.removeOnLayoutChangeListener(cachedOnLayoutChangeListener);
            imageView.setTag(onLayoutChangedListenerResourceID, null);
        }
    }

    /**
     * This resource id serves only as the tag key for the cached layout listener.
     */
    private static int getOnLayoutChangeListenerResourceID() {
        return R.string.imageview_on_layout_change_listener;
    }

    /**
     * Tears everything down when the item has no playable. The player already tagged on the
     * container is kept when it plays an equal playable, which lets rebinds avoid restarting
     * playback. Any other case removes the old player and adds one for this item.
     */
    private static void updateInlinePlayer(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder,
                                           final ViewGroup videoContainerView, boolean needToBeLazyPlayed) {
        if (!isInlinePlayerAvailable(imageHolder, cellViewHolder)) {
            removeInline(cellViewHolder, videoContainerView);

        } else {

            int playerAdapterTag = getPlayerAdapterTag();

            boolean tagMatch = false;
            if (playerAdapterTag > 0) {
                // check whether the tagged player already plays this item
                PlayerContract tagged = (PlayerContract) videoContainerView.getTag(playerAdapterTag);
                Playable playable = getPlayableForHolder(imageHolder);

                tagMatch = tagged != null
                        && tagged.getFirstPlayable().isEqualToPlayable(playable);
            }

            if (!tagMatch) {
                removeInline(cellViewHolder, videoContainerView);
                addInlinePlayer(imageHolder, cellViewHolder, videoContainerView, needToBeLazyPlayed);
            }
        }
    }

    /**
     * True only when the cell has a video container and the item resolves to a playable.
     */
    private static boolean isInlinePlayerAvailable(ImageLoader.ImageHolder imageHolder, CellViewHolder cellViewHolder) {
        return cellViewHolder.videoContainerView != null && getPlayableForHolder(imageHolder) != null;
    }

    /**
     * Shows the container and chooses one of three paths. Without lazy play, the player attaches
     * at once and a play event is logged. A lazy player whose current global player is on hold for
     * this playable resumes at once. Otherwise a full-size transparent button is laid over the
     * container and attaches the player on the first tap.
     */
    private static void addInlinePlayer(final ImageLoader.ImageHolder imageHolder, final CellViewHolder cellViewHolder,
                                        final ViewGroup videoContainerView, boolean needToBeLazyPlayed) {

        removeInline(cellViewHolder, videoContainerView);

        videoContainerView.setVisibility(View.VISIBLE);

        Playable playable = getPlayableForHolder(imageHolder);

        boolean playerOnHold = false;
        PlayersManager playersManager = PlayersManager.getInstance();
        PlayerContract tagged = playersManager.getCurrentPlayer();
        // This check compares by reference, not with isEqualToPlayable, so only the very same
        // playable object counts as on hold.
        if (tagged != null && tagged.getFirstPlayable() != null &&
                tagged.getFirstPlayable() == playable) {
            playerOnHold = tagged.isPlayerOnHold();
        }

        if (!needToBeLazyPlayed) {
            attachInlinePlayer(cellViewHolder, imageHolder, videoContainerView, false);

            // Analytics
            Map<String, String> analyticsParams = playable.getAnalyticsParams();
            analyticsParams.put("View", "Inline Player");
            AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", analyticsParams);

        } else if (playerOnHold) {
            // if player on hold and need to be lazy player, start the player.
            attachInlinePlayer(cellViewHolder, imageHolder, videoContainerView, true);

        } else {
            // need to be lazy player - add button
            ImageButton imageButton = new ImageButton(videoContainerView.getContext());
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            videoContainerView.addView(imageButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Recorded so removeInline can take the overlay off the container when the cell is
            // rebound before it is tapped.
            cellViewHolder.extraViewsForReuse.put(LAZY_PLAY_BUTTON, imageButton);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Play
                    cellViewHolder.extraViewsForReuse.remove(LAZY_PLAY_BUTTON);

                    // We want to make sure the player is on top
                    videoContainerView.bringToFront();
                    // The player attaches with the lazy flag set because it was started by the
                    // user's tap.
                    attachInlinePlayer(cellViewHolder, imageHolder, videoContainerView, true);

                    // Analytics
                    Playable playable = getPlayableForHolder(imageHolder);
                    Map<String, String> analyticsParams = playable.getAnalyticsParams();
                    analyticsParams.put("View", "Inline Player");
                    AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", analyticsParams);
                }
            });

        }
    }

    /**
     * Attach player to UI & control inline play scenario
     */
    private static void attachInlinePlayer(CellViewHolder cellViewHolder, ImageLoader.ImageHolder imageHolder, final ViewGroup videoContainerView, boolean lazyInlinePlayer) {
        // When the players manager cannot create a player, nothing is attached or tagged.
        // Otherwise the player is tagged on the container before playInline starts, so a rebind
        // during playback can find it through the tag.
        Playable playable = getPlayableForHolder(imageHolder);
        Context context = videoContainerView.getContext();
        PlayerContract playerContract = PlayersManager.getInstance().createPlayer(playable, context);
        PlayableConfiguration playableConfiguration = buildAdsConfiguration(imageHolder, playable);

        if (playerContract != null) {
            playerContract.setIsLazyLoadedPlayer(lazyInlinePlayer);
            playerContract.attachInline(videoContainerView);

            final int playerAdapterTag = getPlayerAdapterTag();
            if (playerAdapterTag > 0) {
                videoContainerView.setTag(playerAdapterTag, playerContract);
            }

            playerContract.playInline(playableConfiguration);
        }
    }

    /**
     * The category comes from the show id extension. Live playables take the pre-roll ad unit for
     * that category, and others take the generic pre-roll extension. The analytics screen name is
     * also attached to the ad configuration.
     */
    private static PlayableConfiguration buildAdsConfiguration(ImageLoader.ImageHolder imageHolder, Playable playable) {
        String categoryId = imageHolder.getExtension("cell show id");
        AdsConfiguration adsConfiguration = new AdsConfiguration();
        adsConfiguration.setCategoryId(categoryId);

        if (playable.isLive()) {
            adsConfiguration.setExtensionName(GenericAdsUtil.getPreRollAdUnit(categoryId));
        } else {
            adsConfiguration.setExtensionName(VideoAdsUtil.getPrerollExtension());
        }

        adsConfiguration.setAnalyticsScreenName(AnalyticsAgentUtil.getScreenName(imageHolder));

        PlayableConfiguration.Builder builder = new PlayableConfiguration.Builder();
        builder.setAdsConfiguration(adsConfiguration);

        return builder.build();
    }

    /**
     * Removes the lazy overlay, stops and detaches any tagged player, clears the tag and hides the
     * container. A second call finds nothing to remove and only hides the container again.
     */
    private static void removeInline(CellViewHolder cellViewHolder, ViewGroup videoContainerView) {
        View lazyPlayButton = cellViewHolder.extraViewsForReuse.remove(LAZY_PLAY_BUTTON);
        if (lazyPlayButton != null) {
            videoContainerView.removeView(lazyPlayButton);
        }
        int playerAdapterTag = getPlayerAdapterTag();
        if (playerAdapterTag > 0) {
            PlayerContract taggedPlayer = (PlayerContract) videoContainerView.getTag(playerAdapterTag);
            if (taggedPlayer != null) {
                taggedPlayer.stopInline();

                cellViewHolder.extraViewsForReuse.remove(LAZY_PLAY_BUTTON);

                taggedPlayer.removeInline(videoContainerView);
            }
            videoContainerView.setTag(playerAdapterTag, null);
        }
        videoContainerView.setVisibility(View.GONE);
    }

    /**
     * The video container's own resource id doubles as the tag key for its attached player; a
     * non-positive result disables tagging.
     */
    private static int getPlayerAdapterTag() {
        return OSUtil.getResourceId("video_container_view");
    }

    /**
     * A channel id extension takes precedence: the channel is looked up on the current account.
     * Otherwise the holder's serialized model is used.
     */
    private static Playable getPlayableForHolder(ImageLoader.ImageHolder imageHolder) {

        Serializable modelForIntermediate = StringUtil.isNotEmpty(imageHolder.getExtension("cell_channel_channel_id"))
                ? AppData.getAPAccount().getChannel(imageHolder.getExtension("cell_channel_channel_id"))
                : imageHolder.getSerializable("model_key");

        return getPlayableForModel(modelForIntermediate);
    }

    /**
     * A model that is already Playable is used as is, and an atom entry supplies its own playable.
     * A program yields its channel only while on air, so a future or ended program gives null and
     * its cell gets no inline player.
     */
    private static Playable getPlayableForModel(Serializable model) {
        Playable playable = null;

        if (model instanceof Playable) {
            playable = (Playable) model;
        } else if (model instanceof APAtomEntry) {
            APAtomEntry apAtomEntry = (APAtomEntry) model;
            playable = apAtomEntry.getPlayable();
        } else if (model instanceof APProgram) {
            // Check if need to enable player:
            APProgram program = (APProgram) model;
            if (DateUtil.getProgramState(program) == DateUtil.ProgramState.ON_AIR) {
                playable = AppData.getAPAccount().getChannel(program.getChannel_id());
            }
        }

        return playable;
    }

    /**
     * Like the color case, a full-screen background goes on the activity's content view; null
     * metadata or a non-Activity context keeps the component view.
     */
    private static void setComponentBackgroundImage(Context context, ComponentMetaData componentMetaData, View componentContentView, Drawable drawable) {

        View bgView = componentContentView;

        if (componentMetaData != null && componentMetaData.isBackgroundFullScreen() && context != null && context instanceof Activity) {
            bgView = ((Activity) context).findViewById(android.R.id.content);
        }

        setBackgroundDrawable(bgView, drawable);
    }

    /**
     * Only screens other than ShowComponentActivity update their title.
     */
    public static boolean shouldUpdateScreenTitle(Context context) {
        return !(context instanceof ShowComponentActivity);
    }

    /**
     * Applies the "activity_background_image" drawable to the content view; when the resource
     * lookup throws, the background stays as it was.
     */
    public static void setActivityBackgroundImage(Activity activity) {
        try {
            Drawable backgroundDrawable = activity.getResources().getDrawable(
                    OSUtil.getDrawableResourceIdentifier("activity_background_image"));

            if (backgroundDrawable != null) {
                setBackgroundDrawable(activity.findViewById(android.R.id.content), backgroundDrawable);
            }
        } catch (Exception e) {
            //Ignore exception. It means that there is no background image for the activity.
        }
    }

    /**
     * setBackground exists from API 16; older devices use the deprecated setBackgroundDrawable. A
     * null view is ignored.
     */
    private static void setBackgroundDrawable(View view, Drawable backgroundDrawable) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(backgroundDrawable);
            } else {
                view.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    /**
     * Caches the child views of one cell so binding does not search the tree again. Fields stay
     * null until a lookup finds them, and cellType stays null until a container is initialised.
     * extraViews is set only through the plugin, while the two maps are always allocated.
     */
    public static class CellViewHolder extends RecyclerView.ViewHolder {
        public View cellView;
        public GenericAppConstants.CellItemType cellType;

        public DateTextView broadcastDateTextView;
        public CustomTextView durationTextView;
        public CustomTextView promotionTextView;
        public CustomTextView channelName;
        public ImageView liveIcon;
        public ImageView topLevelCategoryImage;
        public ImageView secondCellImage;
        public ImageView thirdCellImage;
        public CustomTextView programTimeView;
        public CustomProgressBar broadcastTimeProgressBar;
        public CustomTextView primaryTextView;
        public CustomTextView secondaryTextView;
        public CustomTextView sectionTextView;
        public CustomTextView categoryTextView;
        public CustomTextView authorTextView;
        public CustomTextView description;

        public ImageView imageView;
        public ImageView infoButton;
        public ImageView favoritesButton;
        public ImageView programPlayButton;
        public ImageView programReminderButton;
        public ImageView actionButton_0;
        public ImageView actionButton_1;
        public ImageView actionButton_2;
        public ImageView lockedRibbonImage;
        public ImageView freeRibbonImage;
        public ImageView nativeShareButton;
        public ImageView cellIcon2Image;

        public RelativeLayout videoContainerView;

        public SimpleExoPlayerView simpleExoPlayerView;

        /**
         * Views supplied by the extra-data plugin, keyed by the names it chose; null unless the
         * plugin provided them.
         */
        public Map<String, View> extraViews;
        /**
         * Views added to the cell at bind time that a later bind must remove, currently only the
         * lazy play overlay.
         */
        public Map<String, View> extraViewsForReuse = new HashMap<String, View>();

        /**
         * Keyed by cell type because one recycled view can hold containers for several types, each
         * with its own tinted views.
         */
        public Map<GenericAppConstants.CellItemType, ArrayList<View>> colorableViews = new HashMap<>();

        /**
         * Keeps its own reference to the cell view alongside the one RecyclerView.ViewHolder
         * stores.
         */
        public CellViewHolder(View cellView) {
            super(cellView);
            this.cellView = cellView;
        }
    }
}
