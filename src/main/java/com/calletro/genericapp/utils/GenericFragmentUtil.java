/*
 * Builds Android support fragments for the app's screens and fills each fragment's argument bundle
 * with JSON meta data strings and data-source values. Meta data comes either from a properties
 * asset, read once into a static cache and looked up by a device-specific prefix plus a screen or
 * component name, or from the screen model held by ScreensManager. Show screens go through
 * getComponentsFragment, which picks a tab-selector style fragment or a generic set fragment from
 * a flavor string. DataSourceHolder carries a source id, type, tag and flags from callers into the
 * bundle builders. Tablet or smartphone layout is decided by APUIUtils.shouldUseTabletBehavior on
 * every call.
 */
package com.calletro.genericapp.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.fragments.ArticleFragment;
import com.calletro.genericapp.fragments.ComponentsBuilderFragment;
import com.calletro.genericapp.fragments.CustomizationFragment;
import com.calletro.genericapp.fragments.PhotoGallerySmartphoneFragment;
import com.calletro.genericapp.fragments.PhotoGalleryTabletFragment;
import com.calletro.genericapp.fragments.ShowTabletFragmentFourLevel;
import com.calletro.genericapp.fragments.ShowTabletFragmentThreeLevel;
import com.calletro.genericapp.fragments.TabSelectorFragment;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Utility methods for creating the app's fragments.
 */
public class GenericFragmentUtil {
    /**
     * Prefixes joined with a screen name or component type to form keys in the properties asset,
     * e.g. "genericSetTabletMetaData_" + "home".
     */
    public static final String GENERIC_SET_JSON_PREFIX_NAME_TABLET = "genericSetTabletMetaData_";
    public static final String GENERIC_SET_JSON_PREFIX_NAME_SMARTPHONE = "genericSetSmartphoneMetaData_";

    public static final String METADATA_PHOTO_GALLERY_SMARTPHONE_JSON_KEY = "photo_gallery_smartphone_metadata_key";
    /**
     * Bundle keys under which getTabSelectorFragment stores the child, link and promoted meta data
     * JSON it looks up for the screen.
     */
    public static final String SELECTOR_ATOM_CHILD_METADATA_JSON_KEY = "show_smartphone_selector_atom_chiled_metadata_key";
    public static final String SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY = "show_smartphone_selector_category_child_metadata_key";
    public static final String SELECTOR_LINK_CHILD_METADATA_JSON_KEY = "show_smartphone_selector_link_chiled_metadata_key";
    public static final String SELECTOR_PROMOTED_CAROUSEL_METADATA_JSON_KEY = "show_smartphone_carousel_promoted_metadata";
    public static final String SELECTOR_PROMOTED_IMAGE_METADATA_JSON_KEY = "show_smartphone_image_promoted_metadata";

    /**
     * Bundle key for the screen's main meta data JSON, set by the favorites, generic set and tab
     * selector builders.
     */
    public static final String METADATA_JSON_KEY = "metadata_json_key";
    public static final String SHOW_EXTERNAL_ID = "showExternalId";
    /**
     * Bundle key for the category id that getTabSelectorFragment passes through unchanged.
     */
    public static final String CATEGORY_DATA_SOURCE_ID = "category_data_source_id";

    /**
     * Bundle keys for data-source values; TARGETED_HEADER is only written when the holder's flag
     * is true.
     */
    public static final String SOURCE_TYPE = "source_type";
    public static final String SOURCE_ID = "source_id";
    public static final String SCREEN_NAME = "screen_name";
    public static final String SCREEN_ID = "screen_id";
    public static final String TARGETED_HEADER = "targeted_header";

    /**
     * Cache of the properties asset, shared by all calls; it stays null until
     * loadCompositeMetaData first gets a non-empty key.
     */
    private static Properties componentsMetaData;

    /**
     * Passes null for the analytics screen name and, through the next overload, for the external
     * id.
     */
    public static Fragment getShowFragment(Context context, String showId, String showName, String showColor) {
        return getShowFragment(context, showId, showName, showColor, null);
    }

    public static Fragment getShowFragment(Context context, String showId, String showName, String showColor, String analyticsScreenName) {
        return getShowFragment(context, showId, showName, showColor, analyticsScreenName, null);
    }

    /**
     * Builds the "show" screen and then adds the show's values on top of the arguments set by
     * getComponentsFragment; every fragment that method returns already has a bundle, so
     * getArguments is not null here.
     */
    public static Fragment getShowFragment(Context context, String showId, String showName, String showColor, String analyticsScreenName, String showExternalId) {
        String screenName = "show";
        String screenConfigurationFlavor = APUIUtils.shouldUseTabletBehavior() ?
                GenericAppConfigurationUtil.showTabletFlavor() : GenericAppConfigurationUtil.showSmartphoneFlavor();

        // The show id doubles as the data source id, e.g. flavor "3" with id "42" gives a
        // ShowTabletFragmentThreeLevel whose CATEGORY_DATA_SOURCE_ID is "42".
        Fragment fragment = getComponentsFragment(context, screenName, showId, screenConfigurationFlavor);

        Bundle bundle = fragment.getArguments();

        bundle.putString("showId", showId);
        bundle.putString("showName", showName);
        bundle.putString("showColor", showColor);
        bundle.putString("showExternalId", showExternalId);
        bundle.putString("analytics_screen_name", analyticsScreenName);
        return fragment;
    }

    /**
     * Context is not used; only the fragment class depends on the device, and both classes get the
     * same two bundle keys.
     */
    public static Fragment getPhotoGalleryFragment(Context context, APAtomEntry entry, String atomFeedName) {
        Fragment fragment;
        Bundle bundle = new Bundle();

        if (APUIUtils.shouldUseTabletBehavior()) {
            fragment = new PhotoGalleryTabletFragment();
        } else {
            fragment = new PhotoGallerySmartphoneFragment();
        }

        bundle.putSerializable("gallery_entry_key", entry);
        bundle.putString("atom_feed_name_key", atomFeedName);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment getArticleFragment(Context context, Serializable entry) {
        Fragment fragment;
        Bundle bundle = new Bundle();

        // Uses the same "gallery_entry_key" as the photo gallery fragment, so both read their
        // entry under one key.
        bundle.putSerializable("gallery_entry_key", entry);

        fragment = new ArticleFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Flavor "1" selects a generic set fragment with no component type; any other value is parsed
     * as an int for getTabSelectorFragment, so "4" gives a four-level fragment and "2" the default
     * TabSelectorFragment, while a non-numeric string makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static Fragment getComponentsFragment(Context context, String screenName, String dataSourceId, String screenConfigurationFlavor) {
        Fragment fragment;
        if (!screenConfigurationFlavor.equals("1")) {
            fragment = getTabSelectorFragment(context, screenName, dataSourceId, Integer.valueOf(screenConfigurationFlavor));
        } else {
            fragment = getGenericSetFragment(context, dataSourceId, null, screenName);
        }
        return fragment;
    }

    public static Fragment getCustomizationFragment() {
        return new CustomizationFragment();
    }

    public static Fragment getComponentsBuilderFragment() {
        return ComponentsBuilderFragment.newInstance();
    }

    /**
     * Favorites keys have no trailing underscore and no screen name; the bundle holds only the
     * meta data, with no data source.
     */
    public static Fragment getFavoritesFragment(Context context) {
        GenericSetBaseFragment fragment = new GenericSetBaseFragment();

        Bundle bundle = new Bundle();
        String metaDataPrefix;
        if (APUIUtils.shouldUseTabletBehavior()) {
            metaDataPrefix = "favoritesTabletMetaData";
        } else {
            metaDataPrefix = "favoritesSmartphoneMetaData";
        }
        String metaData = loadCompositeMetaData(context, metaDataPrefix);

        bundle.putString(METADATA_JSON_KEY, metaData);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the screen's meta data once to work out the data source, then the five-argument
     * overload looks the same JSON up again because componentType is null there.
     */
    public static Fragment getGenericSetFragment(Context context, String categoryDataSourceId, String componentType, String screenName) {
        String metaDataPrefix;
        if (APUIUtils.shouldUseTabletBehavior()) {
            metaDataPrefix = GENERIC_SET_JSON_PREFIX_NAME_TABLET;
        } else {
            metaDataPrefix = GENERIC_SET_JSON_PREFIX_NAME_SMARTPHONE;
        }
        String metaDataJSon = loadCompositeMetaData(context,
                metaDataPrefix + screenName);
        com.calletro.genericapp.components.model.ComponentMetaData screenMetaData = SerializationUtils.fromJson(metaDataJSon, com.calletro.genericapp.components.model.ComponentMetaData.class);

        DataSourceHolder dataSourceHolder = new DataSourceHolder();
        if (screenMetaData != null) {
            dataSourceHolder.sourceType = screenMetaData.getSourceType();

            // For CATEGORY sources the meta data's own id wins, e.g. meta data id "7" and argument
            // "9" give "7", while an empty meta data id gives "9".
            if (com.calletro.genericapp.components.model.ComponentMetaData.DataSourceType.CATEGORY.equals(dataSourceHolder.sourceType)) {
                // Prefer the data source id from the screen's meta data, falling back to the given category id.
                dataSourceHolder.id = !StringUtil.isEmpty(screenMetaData.getDataSourceId()) ? screenMetaData.getDataSourceId() : categoryDataSourceId;
            } else {
                // Any other source type keeps only the UI tag; for COLLECTION the overload below
                // turns it into an id.
                dataSourceHolder.uiTag = screenMetaData.getDataSourceUiTag();
            }
        }
        // The holder is never null here, so the bundle always gets the screen name and analytics
        // keys, even when the meta data could not be parsed.
        return getGenericSetFragment(context, screenName, dataSourceHolder, componentType, null);
    }

    /**
     * Looks up meta data by component type first and falls back to the screen name when that key
     * is missing.
     */
    public static Fragment getGenericSetFragment(Context context, String screenName, DataSourceHolder dataSourceHolder, String componentType, String analyticsScreenName) {
        Bundle bundle = new Bundle();
        String metaDataJSon = null;
        String metaDataPrefix;
        if (APUIUtils.shouldUseTabletBehavior()) {
            metaDataPrefix = GENERIC_SET_JSON_PREFIX_NAME_TABLET;
        } else {
            metaDataPrefix = GENERIC_SET_JSON_PREFIX_NAME_SMARTPHONE;
        }

        if (StringUtil.isNotEmpty(componentType)) {
            metaDataJSon = loadCompositeMetaData(context,
                    metaDataPrefix + componentType);
        }

        // The prefixed key is never empty, so loadCompositeMetaData returns null when the key is
        // absent from the asset, or "" after a read error; only the null case triggers the
        // fallback.
        if (metaDataJSon == null) {
            metaDataJSon = loadCompositeMetaData(context,
                    metaDataPrefix + screenName);
        }

        bundle.putString(METADATA_JSON_KEY, metaDataJSon);

        GenericSetBaseFragment fragment = new GenericSetBaseFragment();
        // With no holder the bundle carries only the meta data JSON.
        if (dataSourceHolder != null) {
            // A COLLECTION source with no id takes its id from the app property named by the UI
            // tag, e.g. tag "featured" becomes AppData.getProperty("featured").
            if (dataSourceHolder.sourceType ==
                    com.calletro.genericapp.components.model.ComponentMetaData.DataSourceType.COLLECTION &&
                    StringUtil.isEmpty(dataSourceHolder.id)) {

                dataSourceHolder.id = AppData.getProperty(dataSourceHolder.uiTag);
            }

            bundle.putString(SOURCE_ID, dataSourceHolder.id);
            if (dataSourceHolder.sourceType != null) {
                bundle.putString(SOURCE_TYPE, dataSourceHolder.sourceType.name());
            }
            if (dataSourceHolder.isTargetedByHeader) {
                bundle.putBoolean(TARGETED_HEADER, true);
            }

            // Analytics default to the screen name; the analytics screen type is the component
            // type and may be null.
            if (analyticsScreenName == null) {
                analyticsScreenName = screenName;
            }

            bundle.putString(SCREEN_NAME, screenName);
            bundle.putString("analytics_screen_name", analyticsScreenName);
            bundle.putString("analytics_screen_type", componentType);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates a TabSelectorFragment by default and replaces it only for screen types 3 and 4; the
     * bundle contents are the same for all three classes.
     */
    public static Fragment getTabSelectorFragment(Context context, String screenName, String categoryDataSourceId, int screenType) {
        Fragment fragment = new TabSelectorFragment();

        switch (screenType) {
            case 3:
                fragment = new ShowTabletFragmentThreeLevel();
                break;
            case 4:
                fragment = new ShowTabletFragmentFourLevel();
                break;
        }

        Bundle bundle = new Bundle();

        String metaDataPrefix;
        String childMetaDataPrefix;
        String promotedCarouselPrefix;
        String promotedImagePrefix;
        String atomChildMetaDataPrefix;
        String linkChildMetaDataPrefix;

        // Six device-specific prefixes, each joined with the screen name; any key absent from the
        // asset puts a null string in the bundle.
        if (APUIUtils.shouldUseTabletBehavior()) {
            metaDataPrefix = "tabSelectorTabletMetaData_";
            childMetaDataPrefix = "tabSelectorChildTabletMetaData_";
            promotedCarouselPrefix = "tabSelectorTabletPromotedCarouselMetaData_";
            promotedImagePrefix = "tabSelectorTabletPromotedImageMetaData_";
            atomChildMetaDataPrefix = "tabSelectorTabletAtomChildMetaData_";
            linkChildMetaDataPrefix = "tabSelectorTabletLinkChildMetaData_";
        } else {
            metaDataPrefix = "tabSelectorSmartphoneMetaData_";
            childMetaDataPrefix = "tabSelectorChildSmartphoneMetaData_";
            promotedCarouselPrefix = "tabSelectorSmartphonePromotedCarouselMetaData_";
            promotedImagePrefix = "tabSelectorSmartphonePromotedImageMetaData_";
            atomChildMetaDataPrefix = "tabSelectorSmartphoneAtomChildMetaData_";
            linkChildMetaDataPrefix = "tabSelectorSmartphoneLinkChildMetaData_";
        }

        String metaDataJSon = loadCompositeMetaData(context,
                metaDataPrefix + screenName);
        bundle.putString(METADATA_JSON_KEY, metaDataJSon);

        String childMetaDataJSon = loadCompositeMetaData(context,
                childMetaDataPrefix + screenName);
        bundle.putString(SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY, childMetaDataJSon);

        String promotedCarousalMetaDataJSon = loadCompositeMetaData(context,
                promotedCarouselPrefix + screenName);
        bundle.putString(SELECTOR_PROMOTED_CAROUSEL_METADATA_JSON_KEY, promotedCarousalMetaDataJSon);

        String promotedImageMetaDataJSon = loadCompositeMetaData(context,
                promotedImagePrefix + screenName);
        bundle.putString(SELECTOR_PROMOTED_IMAGE_METADATA_JSON_KEY, promotedImageMetaDataJSon);

        String linkChildMetaDataJSon = loadCompositeMetaData(context,
                linkChildMetaDataPrefix + screenName);
        bundle.putString(SELECTOR_LINK_CHILD_METADATA_JSON_KEY, linkChildMetaDataJSon);


        String atomChildMetaDataJSon = loadCompositeMetaData(context,
                atomChildMetaDataPrefix + screenName);
        bundle.putString(SELECTOR_ATOM_CHILD_METADATA_JSON_KEY, atomChildMetaDataJSon);

        bundle.putString(CATEGORY_DATA_SOURCE_ID, categoryDataSourceId);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The second parameter is the full property key, not only a screen name. An empty key returns
     * "" without touching the asset, a missing key returns null, and an IOException is logged and
     * returns "".
     */
    public static String loadCompositeMetaData(Context context, String screenName) {
        String userMetaDataJSon = "";
        if (!StringUtil.isEmpty(screenName)) {
            try {
                // The asset is read only on the first call; the stream is closed by
                // try-with-resources even if load fails.
                if (componentsMetaData == null) {
                    componentsMetaData = new Properties();
                    try (InputStream metaDataStream = context.getAssets().open("componentsMetaData.properties")) {
                        componentsMetaData.load(metaDataStream);
                    }
                }
                userMetaDataJSon = componentsMetaData.getProperty(screenName);
            } catch (IOException e) {
                Log.e(AppData.class.getSimpleName(), "Missing componentsMetaData properties file");
            }
        }
        return userMetaDataJSon;
    }

    /**
     * Delegates directly; the component type is the screen id in the ScreensManager lookup.
     */
    public static Fragment getGenericSetFragmentForScreenType(Context context, String screenName, DataSourceHolder dataSourceHolder, String componentType, String analyticsScreenName) {
        return getGenericSetFragmentFromZappAPI(context, screenName, dataSourceHolder, componentType, analyticsScreenName);
    }

    /**
     * Loads a {@link GenericSetBaseFragment} with its {@link com.calletro.genericapp.components.model.ComponentMetaData}
     * obtained from the {@link ScreensManager} model.
     * */
    public static Fragment getGenericSetFragmentFromZappAPI(Context context, String screenName, DataSourceHolder dataSourceHolder, String componentType, String analyticsScreenName) {
        // An empty component type or an unknown screen id throws; otherwise the screen's meta data
        // comes from ScreensManager rather than the properties asset.
        Bundle bundle = new Bundle();

        if (StringUtil.isEmpty(componentType)) {
            throw new ApScreenIdEmptyException(dataSourceHolder != null ? dataSourceHolder.id : null);
        }

        ZappScreen screen = ScreensManager.getInstance().getScreenForID(componentType);

        if (screen == null) {
            throw new ApScreenNotFoundException(componentType);
        }

        com.calletro.genericapp.components.model.ComponentMetaData screenMetaData = ScreensManager.getInstance().getComponentMetaData(screen);

        GenericSetBaseFragment fragment = new GenericSetBaseFragment();
        // SOURCE_TYPE from the holder is written first and may be replaced below by the screen's
        // own type.
        if (dataSourceHolder != null) {
            if (dataSourceHolder.sourceType != null) {
                bundle.putString(SOURCE_TYPE, dataSourceHolder.sourceType.name());
            }

            // Prioritizing the holder clears the screen's source id, so the branch below always
            // falls through to the holder's id.
            if (dataSourceHolder.shouldPrioritize) {
                clearSourceMetaData(screenMetaData);
            }

            // The screen's own id wins over the holder's, e.g. screen id "12" with holder id "30"
            // puts "12" and the screen's type; an empty or null screen id puts "30" and keeps the
            // holder's type.
            if (screenMetaData.getDataSourceId() != null && screenMetaData.getDataSourceId().length() != 0) {
                // The screen's own data source takes precedence over the holder's.
                bundle.putString(SOURCE_ID, screenMetaData.getDataSourceId());
                bundle.putString(SOURCE_TYPE, screenMetaData.getSourceType().name());
            } else {
                bundle.putString(SOURCE_ID, dataSourceHolder.id);
            }

            if (analyticsScreenName == null) {
                analyticsScreenName = screenName;
            }

            bundle.putString(SCREEN_NAME, screenName);
            bundle.putString("analytics_screen_name", analyticsScreenName);
            bundle.putString("analytics_screen_type", componentType);
        }

        // Serialized after any clearing, so the fragment's meta data matches the prioritized
        // source.
        bundle.putString(METADATA_JSON_KEY, SerializationUtils.toJson(screenMetaData));

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears the source id and source type from the root and all the meta data's children.
     * */
    private static void clearSourceMetaData(com.calletro.genericapp.components.model.ComponentMetaData screenMetaData) {
        // Only the root and its direct children are cleared; components nested below the children
        // keep their source values.
        screenMetaData.setDataSourceId(null);
        screenMetaData.setSourceType(null);
        if (screenMetaData.getComponents() != null) {
            for (com.calletro.genericapp.components.model.ComponentMetaData child : screenMetaData.getComponents()) {
                child.setDataSourceId(null);
                child.setSourceType(null);
            }
        }
    }

    /**
     * Launches a {@link GenericSetActivity} with the given data to be used as source.
     */
    public static boolean createDataSourceAndLaunch(Context context, String screenId, String dataSourceId, String screenName) {
        // Wraps the launch in a CATEGORY holder with an empty UI tag and the screen id as its
        // screen name; any exception from the launch is printed and reported as false instead of
        // being thrown.
        boolean success;
        try {
            GenericSetActivity.launchGenericSetActivityWithScreenId(context,
                    new DataSourceHolder(com.calletro.genericapp.components.model.ComponentMetaData.DataSourceType.CATEGORY.name(), dataSourceId, "", screenId),
                    "", screenId, "", screenId, screenName);
            success = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            success = false;
        }
        return success;
    }

    /**
     * The fields are package-private and read directly by the builders above; the no-argument
     * constructor is used by the four-argument getGenericSetFragment.
     */
    public static class DataSourceHolder {
        String id;
        String screenName;
        String uiTag;
        com.calletro.genericapp.components.model.ComponentMetaData.DataSourceType sourceType;
        /**
         * isTargetedByHeader is read only by the five-argument getGenericSetFragment, and
         * shouldPrioritize only by getGenericSetFragmentFromZappAPI.
         */
        boolean isTargetedByHeader;
        boolean shouldPrioritize;

        DataSourceHolder() {

        }

        public DataSourceHolder(String sourceType, String id, String uiTag, String screenName) {
            // The source type arrives as a name and is stored as the enum value from
            // DataSourceType.fromName.
            this.sourceType = com.calletro.genericapp.components.model.ComponentMetaData.DataSourceType.fromName(sourceType);
            this.id = id;
            this.uiTag = uiTag;
            this.screenName = screenName;
        }

        public void setShouldPrioritize(boolean shouldPrioritize) {
            this.shouldPrioritize = shouldPrioritize;
        }

        public void setTargetedByHeader(boolean targetedHeader) {
            isTargetedByHeader = targetedHeader;
        }

        public String getUiTag() {
            return uiTag;
        }
    }
}
