/*
 * Turns content models (categories, VOD items, programs, collections, item lists, atom feed
 * entries and broadcasters) into ImageLoader.ImageHolder objects. Each holder carries a name, an
 * id and a main image URL, plus a flat set of string extensions under fixed keys, and usually the
 * source model under "model_key". The Collectable entry point picks a per-type builder by runtime
 * type, and the list builders loop and call the single builders. Each builder asks ImageKeys for
 * up to three image_json keys, then resolves URLs through fallback chains over the model, its show
 * category, its channel and its top-level category. The readers near the end (isFutureProgram,
 * getCellType and others) read back extensions written here, so their key strings must match the
 * builders.
 */
package com.calletro.genericapp.utils;

import com.calletro.atom.helpers.MediaItemIdentifier;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.billing.v3.util.APBillingUtil;
import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APBroadcaster;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APItemListCollection;
import com.calletro.model.APModel;
import com.calletro.model.APProgram;
import com.calletro.model.APVodItem;
import com.calletro.model.interfaces.Collectable;
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.util.AppData;
import com.calletro.util.BroadcastersUtil;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Generates ImageHolders for used Models (APProgram/APVod/APatom Models etc.)..
 */
public class ImageHoldersUtil {

    private static final String TAG = ImageHoldersUtil.class.getSimpleName();

    /**
     * Creates an ImageHolder from image url only..
     */
    public static ImageLoader.ImageHolder createImageHolder(String url){
        // The holder gets only a URL and a "cell type" extension, so getCellType has a value to
        // read even though no model is attached.
        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(url);
        imageHolder.setExtension("cell type", GenericAppConstants.CellItemType.NONE.toString());

        return imageHolder;
    }

    /**
     * The first instanceof test that matches wins. An item that is both an APItemListCollection
     * and an APCollection therefore goes to the item-list builder, because that test comes first.
     * Any other Collectable type falls through and returns null.
     */
    public static ImageLoader.ImageHolder createImageHolder(Collectable item,
                                                            ComponentMetaData componentMetaData,
                                                            String... imageJsonPriorityMap) {
        ImageLoader.ImageHolder imageHolder = null;

        if (item instanceof APCategory) {
            APCategory category = (APCategory) item;
            imageHolder = createCategoryHolder(category, componentMetaData, imageJsonPriorityMap);
        } else if (item instanceof APVodItem) {
            APVodItem apVodItem = (APVodItem) item;
            imageHolder = createVodHolder(apVodItem, componentMetaData, imageJsonPriorityMap);
        } else if (item instanceof APProgram) {
            APProgram apProgram = (APProgram) item;
            imageHolder = createProgramHolder(apProgram, componentMetaData, imageJsonPriorityMap);
        } else if (item instanceof APItemListCollection) {
            APItemListCollection itemListCollection = (APItemListCollection) item;
            imageHolder = createItemListHolder(itemListCollection, componentMetaData, imageJsonPriorityMap);
        } else if (item instanceof  APCollection) {
            APCollection collection = (APCollection) item;
            imageHolder = createCollectionHolder(collection, componentMetaData, imageJsonPriorityMap);
        }

        return imageHolder;
    }

    /**
     * Creates a list of Image Holders from Collectable Collection.
     */
    public static List<ImageLoader.ImageHolder> createCollectionImageHolders(final APCollection apCollection,
                                                                             final ComponentMetaData componentMetaData,
                                                                             final String... imageJsonPriorityMap){
        // A null collection yields an empty list. Otherwise there is one entry per result, in
        // result order, including null entries for types that createImageHolder does not handle.
        List<ImageLoader.ImageHolder> imageHolders = new ArrayList<>();

        if (apCollection != null) {
            for (Collectable collectable : apCollection.getResults()) {
                ImageLoader.ImageHolder imageHolder = createImageHolder(collectable,componentMetaData, imageJsonPriorityMap);
                imageHolders.add(imageHolder);
            }
        }

        return imageHolders;
    }

    /**
     * Creates a list of Image Holders from Collectable Collection.
     */
    public static List<ImageLoader.ImageHolder> createCollectionImageHolders(final APCollection apCollection){
        // With null metadata and a one-element priority array, ImageKeys takes the holder key from
        // element 0 and leaves the second and third keys at their empty defaults.
        return createCollectionImageHolders(apCollection,null,"");
    }


    /**
     * Creates a list of ImageHolders from Programs list.
     * @param apPrograms - program list.
     * @return List of Image Holders.
     */
    public static List<ImageLoader.ImageHolder> createProgramsHolders(final List<APProgram> apPrograms,
                                                                      final ComponentMetaData componentMetaData,
                                                                      final String... imageJsonPriorityMap){

        // A null list yields an empty list. Otherwise each program maps to exactly one holder, in
        // the same order.
        final ArrayList<ImageLoader.ImageHolder> imageHolders = new ArrayList<>();
        if (apPrograms != null) {
            for (APProgram program : apPrograms) {
                ImageLoader.ImageHolder imageHolder = createProgramHolder(program,componentMetaData, imageJsonPriorityMap);
                imageHolders.add(imageHolder);
            }
        }
        return imageHolders;
    }

    /**
     * Creates Program ImageHolder.
     * @param program - APProgram to build ImageHolder from.
     */
    public static ImageLoader.ImageHolder createProgramHolder(final APProgram program,
                                                              final ComponentMetaData componentMetaData,
                                                              final String... imageJsonPriorityMap) {
        // Unlike the VOD and category builders, this map stores each priority key's resolved URL
        // after the full program fallback chain, not the raw image_json value. For example, if the
        // key "poster" is empty but the program has image_base, "poster" maps to the image_base
        // URL.
        final Map<String, String> imagesJsonHash = new HashMap<>();

        String holderImageUrl;
        for (int i = 0; i< imageJsonPriorityMap.length; i++) {
            holderImageUrl = getProgramImageUrl(program, imageJsonPriorityMap[i], false);
            imagesJsonHash.put(imageJsonPriorityMap[i],holderImageUrl);
        }

        // Only the holder image goes through getProgramImageUrl's fallbacks; the second and third
        // images are read raw and may be empty.
        ImageKeys imageKeys = ImageKeys.getImageKeys(componentMetaData,GenericAppConstants.CellItemType.PROGRAM,imageJsonPriorityMap);

        holderImageUrl = getProgramImageUrl(program, imageKeys.holderImageKey, false);
        String secondImageUrl = program.getImage_json(imageKeys.secondImageKey);
        String thirdImageUrl = program.getImage_json(imageKeys.thirdImageKey);

        final ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(program.getName(), program.getId(), holderImageUrl);
        imageHolder.setExtension("cell_second_image_url",secondImageUrl);
        imageHolder.setExtension("cell_third_image_url",thirdImageUrl);
        // The two image extensions differ. The hashmap key holds the model's own images json, and
        // the list key holds the JSON of the priority-key-to-URL map built above.
        imageHolder.setExtension("images_json_hashmap_key",program.getImages_json());
        imageHolder.setExtension("images_json_list_key",SerializationUtils.toJson(imagesJsonHash));
        imageHolder.setExtension("cell type", GenericAppConstants.CellItemType.PROGRAM.name());
        imageHolder.setExtension("cell promotion", program.getPromotionName());
        imageHolder.setExtension("cell subpromotion", program.getSubPromotionName());
        imageHolder.setExtension("cell program start", program.getStarts_at());
        imageHolder.setExtension("cell program end", program.getEnds_at());
        // The time text and the state string both come from DateUtil.getProgramState. The state
        // string is what isFutureProgram and isProgramOnAir later compare against.
        imageHolder.setExtension("cell program time", createBroadcastTimeString(program));
        imageHolder.setExtension("cell program state", getProgramState(program).toString());
        imageHolder.setExtension("cell description", program.getDescription());
        // Passing true makes getChannelLogoURL treat the id as a channel id and return that
        // channel's channel_logo_thumbnail, or null when no channel matches.
        imageHolder.setExtension("top level category logo image", getChannelLogoURL(program.getChannel_id(), true));
        imageHolder.setExtension("cell program is set as live", program.getIs_live());
        imageHolder.setExtension("cell program channel id",program.getChannel_id());
        imageHolder.setExtension("generic cms color",program.getColor());
        imageHolder.setExtension("is_program_image_the_channel_image","false");


        // Without metadata the clickable flag is not written at all, rather than written as false.
        if (componentMetaData != null) {
            imageHolder.setExtension("cell_is_clickable",String.valueOf(componentMetaData.isClickable()));
        }

        // The plugin may be null; the lock check then falls back to its own subscription test.
        LoginContract loginPlugin = LoginManager.getLoginPlugin();


        // The lock and free flags come from the program's channel, looked up by channel id, not
        // from the program itself.
        // Both are left unset when no channel matches the id.
        APChannel programChannel = getChannelById(program.getChannel_id());
        if (programChannel != null) {
            imageHolder.setExtension("show_lock_indicator_key", String.valueOf(getLockIndicatorKey(programChannel, loginPlugin)));
            imageHolder.setExtension("vod_free_indicator_key", String.valueOf(getFreeIndicatorKey(programChannel, loginPlugin)));
        }
        // The app-wide property value is copied as is, so every program holder carries the same
        // value.
        imageHolder.setExtension("program_item_should_play",AppData.getProperty("alarmManegerNotificationToPlayChannel"));
        imageHolder.setExtension("program_item_channel_id",program.getChannel_id());
        // The attached show category object wins over the program's flat show id and name fields.
        if (program.getShowCategory() != null) {
            imageHolder.setExtension("cell show id", program.getShowCategory().getId());
            imageHolder.setExtension("cell show name", program.getShowCategory().getName());
        } else {
            imageHolder.setExtension("cell show id", program.getShow_Category_Id());
            imageHolder.setExtension("cell show name", program.getShow_name());
        }

        // The program's own icon_1 comes first. Only when that is empty does getProgramLogoUrl try
        // the channel, then the show category, then its top-level category.
        imageHolder.setExtension("icon logo image", getProgramLogoUrl(program.getChannel_id(), program.getShowCategory(), program.getImage_json("icon_1")));
        imageHolder.setSerializable("model_key", program);

        return imageHolder;
    }

    /**
     * The fallback order is the requested key, then image_base, large_thumbnail and
     * program_image_thumbnail on the program. If all are empty it tries the show category (same
     * key, then image_base, then large_thumbnail) and finally the channel (same key, then
     * image_base, then channel_smartphone_epg). When every source is empty, the channel lookup's
     * empty-string default is what comes back.
     */
    private static String getProgramImageUrl(APProgram program, String imageJson,boolean forFullScreen){
        String imageUrl = "";

        // An empty key skips the direct lookup and goes straight to the generic program image
        // keys.
        if(StringUtil.isNotEmpty(imageJson))
            imageUrl=program.getImage_json(imageJson);

        if(StringUtil.isEmpty(imageUrl)){
            if(!StringUtil.isEmpty(program.getImage_json("image_base"))) {
                imageUrl = program.getImage_json("image_base");
            }else if(!StringUtil.isEmpty(program.getImage_json("large_thumbnail"))){
                imageUrl = program.getImage_json("large_thumbnail");
            }else if(!StringUtil.isEmpty(program.getImage_json("program_image_thumbnail"))){
                imageUrl = program.getImage_json("program_image_thumbnail");
            }

            if(StringUtil.isEmpty(imageUrl)){
                // The show category is tried with the same requested key before any channel image
                // is considered.
                if (program.getShowCategory() != null)
                    imageUrl = getAPModelImageUrl(program.getShowCategory(),imageJson);
                // if we do not have show image we get the channel image
                if(StringUtil.isEmpty(imageUrl))
                    imageUrl = getChannelImageUrl(program.getChannel_id(),imageJson);
            }
        }

        return imageUrl;
    }

    /**
     * Create ImageHolder from APVod Item.
     * @param apVodItem - VOD item to create ImageHolder from.
     */
    public static ImageLoader.ImageHolder createVodHolder(APVodItem apVodItem,
                                                           ComponentMetaData componentMetaData,
                                                           String... imageJsonPriorityMap){
        LoginContract loginPlugin = LoginManager.getLoginPlugin();

        // Unlike programs and categories, the VOD holder image has no fallback: an empty
        // configured key gives an empty or missing URL.
        ImageKeys imageKeys = ImageKeys.getImageKeys(componentMetaData,GenericAppConstants.CellItemType.VOD,imageJsonPriorityMap);
        String holderImageUrl = apVodItem.getImage_json(imageKeys.holderImageKey);
        String secondImageUrl = apVodItem.getImage_json(imageKeys.secondImageKey);
        String thirdImageUrl = apVodItem.getImage_json(imageKeys.thirdImageKey);

        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(apVodItem.getName(),apVodItem.getId(),holderImageUrl);

        imageHolder.setExtension("cell_second_image_url",secondImageUrl);
        imageHolder.setExtension("cell_third_image_url",thirdImageUrl);

        // Raw image_json values are stored per priority key, with no fallback, so a missing key
        // maps to whatever the model returns for it.
        final Map<String, String> imagesJsonHash = new HashMap<>();
        for (int i = 0; i< imageJsonPriorityMap.length; i++) {
            imagesJsonHash.put(imageJsonPriorityMap[i],apVodItem.getImage_json(imageJsonPriorityMap[i]));
        }

        imageHolder.setExtension("images_json_list_key",SerializationUtils.toJson(imagesJsonHash));
        imageHolder.setExtension("images_json_hashmap_key",apVodItem.getImages_json());

        imageHolder.setExtension("cell type", GenericAppConstants.CellItemType.VOD.name());
        imageHolder.setExtension("cell promotion", apVodItem.getPromotionName());
        imageHolder.setExtension("cell subpromotion", apVodItem.getSubPromotionName());
        imageHolder.setExtension("cell show name", apVodItem.getShow_name());
        imageHolder.setExtension("cell description", apVodItem.getDescription());
        imageHolder.setExtension("cell Season Name", apVodItem.getSeason_name());
        imageHolder.setExtension("cell show id", apVodItem.getShow_category_id());
        imageHolder.setExtension("cell parent category id", apVodItem.getCategory_id());
        imageHolder.setExtension("cell top level category id", apVodItem.getTopLevelCategoryId());
        // Both the top-level category name and its logo are looked up by the item's top-level
        // category id. Passing false makes getChannelLogoURL read the top-level category image
        // instead of a channel image.
        imageHolder.setExtension("cell top level category name", TopLevelCategoryUtils.getTopLevelCategoryName(apVodItem.getTopLevelCategoryId()));
        imageHolder.setExtension("top level category logo image", getChannelLogoURL(apVodItem.getTopLevelCategoryId(), false));
        imageHolder.setExtension("cell season category id", apVodItem.getSeason_category_id());
        imageHolder.setExtension("vod_external_id_key", apVodItem.getExternal_id());
        imageHolder.setExtension("generic cms color", apVodItem.getColor());
        // The fallback order is the item's icon_1, then the top-level category's icon_1, then its
        // logo_image_tag.
        imageHolder.setExtension("icon logo image",getModelLogoUrl(apVodItem.getTopLevelCategoryId(), apVodItem.getImage_json("icon_1")));
        // Both indicators are stored as "true" or "false" strings built from the Boolean results.
        imageHolder.setExtension("vod_free_indicator_key", String.valueOf(getFreeIndicatorKey(apVodItem, loginPlugin)));
        imageHolder.setExtension("show_lock_indicator_key", String.valueOf(getLockIndicatorKey(apVodItem, loginPlugin)));
        if (componentMetaData != null) {
            imageHolder.setExtension("cell_is_clickable",String.valueOf(componentMetaData.isClickable()));
        }
        imageHolder.setSerializable("model_key", apVodItem);

        return imageHolder;
    }

    /**
     * Check if this VOD item should show free item indication icon.
     *
     * @param apVodItem - item to check
     * @return True if we should show indication.
     */
    public static Boolean getFreeIndicatorKey(APVodItem apVodItem, LoginContract loginPlugin) {
        // True only for a free item in an app that is not itself free. For example, a free item in
        // a free app gives false, because nothing needs marking there.
        return apVodItem.isFree() && !AppData.isApplicationFree();
    }

    /**
     * Check if this VOD item should show lock item indicator
     *
     * @param apVodItem - item to check
     * @return True if we should show indication.
     */
    public static Boolean getLockIndicatorKey(APVodItem apVodItem, LoginContract loginPlugin) {
        // Locally, an item counts as locked when it is paid, or the whole app is free, and the
        // user profile has no valid subscription. That value is computed first, but when a login
        // plugin exists its isItemLocked answer is returned instead.
        boolean locked = ((!apVodItem.isFree() || AppData.isApplicationFree()) && !APBillingUtil.hasValidSubscription(AppData.getUserProfile()));
        return (loginPlugin != null)? loginPlugin.isItemLocked(apVodItem) : locked;
    }

    /**
     * Creates ImageHolders from APCategory.
     * @param category to extract imageHolders from
     */
    public static ImageLoader.ImageHolder createCategoryHolder(APCategory category,
                                                               ComponentMetaData componentMetaData,
                                                               String... imageJsonPriorityMap){

        GenericAppConstants.CellItemType categoryType;
        // The URL starts as null and is set later, because the image keys depend on the cell type,
        // which is only known after the branches below.
        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(category.getName(), category.getId(), null);
        ImageKeys imageKeys;

        imageHolder.setExtension("cell_screen_id", category.getScreenId());

        // These branches read getLink() with no null check, so a link or atom category is expected
        // to carry a link.
        if (category.isLink() || category.isAtomCategory()) {

            // The atom test comes first, so a category that is both an atom category and a link
            // becomes ATOM_FEED.
            if (category.isAtomCategory()){
                categoryType = GenericAppConstants.CellItemType.ATOM_FEED;
            } else {
                categoryType = GenericAppConstants.CellItemType.LINK;
            }
            // Both link kinds are marked with the ATOM_FEED data source, and the link URL is
            // stored under the atom content key as well as the link URL key.
            imageHolder.setExtension("header data source type", ComponentMetaData.DataSourceType.ATOM_FEED.name());
            imageHolder.setExtension("atom content src key",category.getLink().getUrl());
            imageHolder.setExtension("cell link url type", category.getLink().getUrl());
            imageHolder.setExtension("cell link orientation",category.getLink().getOrientation().toString());
            imageHolder.setExtension("is_zoom_enabled",Boolean.toString(category.getLink().isZoomEnabled()));

        } else {   //Not a Link

            imageHolder.setExtension("header data source type", ComponentMetaData.DataSourceType.CATEGORY.name());
            // A show is classified before nature is checked. Only non-show categories are split
            // into TLC and SUBCATEGORY.
            if (category.isShow()){
                categoryType = GenericAppConstants.CellItemType.SHOW;

            } else {
                // The nature is compared by enum name: TopLevel gives TLC, and any other nature
                // gives SUBCATEGORY.
                if (APCategory.Natures.TopLevel.name().equals(category.getNature().name())){
                    categoryType = GenericAppConstants.CellItemType.TLC;
                } else {
                    categoryType = GenericAppConstants.CellItemType.SUBCATEGORY;
                }
            }
        }

        imageKeys = ImageKeys.getImageKeys(componentMetaData,categoryType,imageJsonPriorityMap);
        // The holder image goes through getAPModelImageUrl (key, then image_base, then
        // large_thumbnail); the second and third images are read raw.
        String holderImageUrl = getAPModelImageUrl(category,imageKeys.holderImageKey);
        String secondImageUrl = category.getImage_json(imageKeys.secondImageKey);
        String thirdImageUrl = category.getImage_json(imageKeys.thirdImageKey);

        imageHolder.setUrl(holderImageUrl);
        imageHolder.setExtension("cell_second_image_url",secondImageUrl);
        imageHolder.setExtension("cell_third_image_url",thirdImageUrl);

        imageHolder.setExtension("cell type",categoryType.name());


        final Map<String, String> imagesJsonHash = new HashMap<>();
        for (int i = 0; i< imageJsonPriorityMap.length; i++) {
            imagesJsonHash.put(imageJsonPriorityMap[i],category.getImage_json(imageJsonPriorityMap[i]));
        }
        imageHolder.setExtension("images_json_list_key",SerializationUtils.toJson(imagesJsonHash));
        imageHolder.setExtension("images_json_hashmap_key",category.getImages_json());
        imageHolder.setExtension("cell promotion", category.getPromotionName());
        imageHolder.setExtension("cell subpromotion", category.getSubPromotionName());
        imageHolder.setExtension("cell description", category.getDescription());
        // A category with no show category id uses its own id, so a show category points at
        // itself.
        imageHolder.setExtension("cell show id", category.getShowCategoryId() != null ? category.getShowCategoryId() : category.getId());
        imageHolder.setExtension("cell show name", category.getShowName());
        imageHolder.setExtension("cell top level category id", category.getTopLevelCategoryId());
        imageHolder.setExtension("cell top level category name", TopLevelCategoryUtils.getTopLevelCategoryName(category.getTopLevelCategoryId()));
        imageHolder.setExtension("top level category logo image",
                getChannelLogoURL(category.getTopLevelCategoryId(), false));
        imageHolder.setExtension("category_nature", category.getNature().name());
        imageHolder.setExtension("category ui_tag", category.getUi_tag());

        imageHolder.setExtension("generic cms color", category.getColor());


        // The device class picks which extension holds the banner id. The value is cast to String,
        // so that extension must be a String or null.
        String categoryBannerKey = APUIUtils.shouldUseTabletBehavior() ? "banner_android_tablet" : "banner_android_phone";
        String categoryBannerValue = (String)category.getExtension(categoryBannerKey);
        imageHolder.setExtension("generic banner id", categoryBannerValue);

        imageHolder.setExtension("icon logo image", getModelLogoUrl(category.getTopLevelCategoryId(), category.getImage_json("icon_1")));

        // The three url scheme extensions are cast to String and copied unchanged, null included.
        imageHolder.setExtension("urlscheme_0", (String)category.getExtension("urlscheme_0"));
        imageHolder.setExtension("urlscheme_1", (String)category.getExtension("urlscheme_1"));
        imageHolder.setExtension("urlscheme_2", (String)category.getExtension("urlscheme_2"));
        imageHolder.setExtension("icon_2",category.getImage_json("icon_2"));

        imageHolder.setSerializable("model_key", category);

        // The analytics screen name is written only when non-empty, so consumers see either a real
        // name or no extension.
        if (componentMetaData != null) {
            imageHolder.setExtension("cell_is_clickable",String.valueOf(componentMetaData.isClickable()));
            if (StringUtil.isNotEmpty(componentMetaData.getAnalyticsScreenName()))
                imageHolder.setExtension("analytics_screen_name",componentMetaData.getAnalyticsScreenName());
        }

        return imageHolder;
    }

    /**
     * Create list of image holders from APCatgory.
     * @param category the category to use for the extraction.
     * @return List of image holders.
     */
    public static List<ImageLoader.ImageHolder> createCategoryImageHolders(APCategory category,
                                                                            ComponentMetaData componentMetaData,
                                                                            String... imageJsonPriorityMap) {

        // Children win over everything. A category whose children list is non-null but empty
        // yields an empty list, even if it is a link or has VOD items. A link or atom category
        // without children yields a single holder for itself. Otherwise there is one holder per
        // VOD item, or an empty list.
        List<ImageLoader.ImageHolder> imageHolders = new ArrayList<>();

        // We will check for children, link and vod items to extract imageHolders.
        if (category.getChildren() != null){
            for (APCategory childCategory: category.getChildren()) {
                ImageLoader.ImageHolder categoryHolder = createCategoryHolder(childCategory,componentMetaData, imageJsonPriorityMap);
                imageHolders.add(categoryHolder);
            }
        } else if (category.isLink() || category.isAtomCategory()) {
            ImageLoader.ImageHolder categoryHolder = createCategoryHolder(category,componentMetaData, imageJsonPriorityMap);
            imageHolders.add(categoryHolder);
        } else {
            if (category.getVod_items() != null && category.getVod_items().size() > 0) {
                for (APVodItem apVodItem: category.getVod_items()) {
                    ImageLoader.ImageHolder vodHolder = createVodHolder(apVodItem,componentMetaData,imageJsonPriorityMap);
                    imageHolders.add(vodHolder);
                }
            }
        }

        return imageHolders;
    }

    /**
     * Get the images URL form Category ot TLC - we will get image_json.
     * @param apModel - The category to check
     * @param primaryKey - The primary image key to use
     */
    private static String getAPModelImageUrl(APModel apModel, String primaryKey){

        // Returns "" for a null model. The order is the primary key, then image_base, then
        // large_thumbnail. For example, with the primary key empty and image_base set, the
        // image_base URL is returned.
        String r = "";
        if (apModel != null) {

            if (!StringUtil.isEmpty(apModel.getImage_json(primaryKey)))
                r = apModel.getImage_json(primaryKey);
            // First we will check for image_base, large_thumbnail if primary was empty.
            else if (!StringUtil.isEmpty(apModel.getImage_json("image_base"))) {
                r = apModel.getImage_json("image_base");
            } else if (!StringUtil.isEmpty(apModel.getImage_json("large_thumbnail"))) {
                r = apModel.getImage_json("large_thumbnail");
            }
        }
        return r;
    }

    /**
     * Returns the model image if set, else the TLC icon_1/logo image if exists
     */
    private static String getModelLogoUrl(String category_id,String modelImage) {
        // The fallback order is the model image, then the top-level category's icon_1, then its
        // logo_image_tag, each tried only if the previous one is empty.
        String r = modelImage;
        if(StringUtil.isEmpty(r))
            r = TopLevelCategoryUtils.getTopLevelCategoryImageURL(category_id,"icon_1");

        if(StringUtil.isEmpty(r))
            r= TopLevelCategoryUtils.getTopLevelCategoryImageURL(category_id,"logo_image_tag");

        return r;
    }

    /**
     * Every fallback beyond the given logo needs a channel matching ChannelId. With no match, the
     * given logo is returned as is, even if empty, and the category is not tried. The category's
     * top-level category images are used only after both the channel's and the category's own
     * icon_1 and logo_image_tag are empty.
     */
    private static String getProgramLogoUrl(String ChannelId, APCategory category , String cellChannelLogo) {
        String r = cellChannelLogo;
        if(StringUtil.isEmpty(r)) {
            APChannel channel = getChannelById(ChannelId);
            if (channel != null) {
                r = imageLogoURLString(channel);
                if (StringUtil.isEmpty(r) && category != null) {
                    r = imageLogoURLString(category);
                    if (StringUtil.isEmpty(r)) {
                        r = TopLevelCategoryUtils.getTopLevelCategoryImageURL(category.getTopLevelCategoryId(), "icon_1");
                        if (StringUtil.isEmpty(r))
                            r = TopLevelCategoryUtils.getTopLevelCategoryImageURL(category.getTopLevelCategoryId(), "logo_image_tag");
                    }
                }
            }
        }
        return r;
    }


    /**
     * Returns null for a null model. Otherwise it returns icon_1, or logo_image_tag when icon_1 is
     * empty.
     */
    private static String imageLogoURLString(APModel model){
        String r = null;
        if (model!=null) {
            r = model.getImage_json("icon_1");
            if (StringUtil.isEmpty(r)) {
                r = model.getImage_json("logo_image_tag");
            }
        }
        return r;
    }

    /**
     * Get the logo URL for Cell/Program.
     * @param showAsChannel - determines if we use TLC or channel.
     * @return The logo URL.
     */
    private static String  getChannelLogoURL(String channelId,boolean showAsChannel){
        // The same id parameter means a channel id when showAsChannel is true and a top-level
        // category id otherwise. The result is null when no channel matches.
        String channelLogoUrl = null;

        if (showAsChannel) {
            APChannel channel = getChannelById(channelId);
            if (channel != null) {
                channelLogoUrl = channel.getImage_json("channel_logo_thumbnail");
            }
        } else {
            channelLogoUrl = TopLevelCategoryUtils.getTopLevelCategoryImageURL(channelId);
        }
        return channelLogoUrl;
    }


    /**
     * Returns the Channel image if exists
     */
    private static String getChannelImageUrl(String channelId,String key) {
        // Returns "" when no channel matches or all three keys (the given key, image_base,
        // channel_smartphone_epg) are empty.
        String r = "";
        APChannel channel = getChannelById(channelId);
        if (channel != null) {
            if (!StringUtil.isEmpty(channel.getImage_json(key))) {
                r = channel.getImage_json(key);
            } else if (!StringUtil.isEmpty(channel.getImage_json("image_base"))) {
                r = channel.getImage_json("image_base");
            }else if (!StringUtil.isEmpty(channel.getImage_json("channel_smartphone_epg"))) {
                r = channel.getImage_json("channel_smartphone_epg");
            }
        }
        return r;
    }

    /**
     * This is a linear scan of the account's channels using a case-insensitive id match, and the
     * first match wins. A null channelId matches nothing, because equalsIgnoreCase(null) is false.
     * It needs AppData to hold a loaded account, and a program holder can call it several times
     * (lock flags, logo, channel image).
     */
    private static APChannel getChannelById(String channelId){
        APChannel channel = null;

        for (APChannel ch : AppData.getAPAccount().getChannels()) {
            if(ch.getId().equalsIgnoreCase(channelId)){
                channel = ch;
                break;
            }
        }

        return channel;
    }

    /**
     * Get the Program State.
     * @param program - Program to get the state for
     * @return Program state (Not started/Started/finished/Undefined).
     */
    private static DateUtil.ProgramState getProgramState(APProgram program){
        return DateUtil.getProgramState(program);
    }

    /**
     * Creates the broadcast time string according to the program state.
     */
    private static String createBroadcastTimeString(APProgram program){
        // Future programs get a formatted start date, and the 7-day flag lets parseProgramDate
        // choose a shorter form for near dates. On-air and ended programs get localized texts, and
        // any other state leaves the string empty.
        String broadCastDate = "";
        final DateUtil.ProgramState programState = getProgramState(program);

        switch (programState){
            case FUTURE:
                boolean isWithinXDays = GenericDateUtil.isProgramWithinXDays(program, 7);
                // The start time is converted from the server date string to a long before
                // formatting.
                long broadcastTime = DateUtil.getServerDateAsLong(program.getStarts_at());
                broadCastDate = GenericDateUtil.parseProgramDate(broadcastTime, isWithinXDays);
                break;
            case ON_AIR:
                broadCastDate = StringUtil.getTextFromKey("program_now");
                break;
            case ENDED:
                broadCastDate = StringUtil.getTextFromKey("program_ended");
                break;
            default:
                break;

        }

        return broadCastDate;
    }

    /**
     * The holder is expected to come from a program builder here, which writes the state with the
     * same toString form that this comparison uses.
     */
    public static boolean isFutureProgram(ImageLoader.ImageHolder programHolder){
        return programHolder.getExtension("cell program state").equals(DateUtil.ProgramState.FUTURE.toString());
    }

    public static boolean isProgramOnAir(ImageLoader.ImageHolder programHolder){
        return programHolder.getExtension("cell program state").equals(DateUtil.ProgramState.ON_AIR.toString());
    }

    public static boolean isProgramSetLive(ImageLoader.ImageHolder programHolder){
        // parseBoolean returns true only for "true", ignoring case; any other value, including
        // null, gives false.
        return Boolean.parseBoolean(programHolder.getExtension("cell program is set as live"));
    }


    /**
     * Holds the three image_json keys a builder uses. Each key defaults to "" when neither
     * metadata nor enough priority entries provide it.
     */
    private static class ImageKeys {
        public String holderImageKey = "";
        public String secondImageKey = "";
        public String thirdImageKey = "";

        public static ImageKeys getImageKeys (ComponentMetaData componentMetaData,
                                              GenericAppConstants.CellItemType itemType,String... imagesJsonPriority) {
            ImageKeys imageKeys = new ImageKeys();
            // Metadata, when present, fully overrides the priority array. Without metadata,
            // priority {"a", "b"} gives holder key "a", second key "b", and third key "".
            if (componentMetaData != null) {
                // The metadata keys are chosen per cell type, which is why the builders pass their
                // item type.
                imageKeys.holderImageKey = ComponentsUtil.getComponentImageJsonKey(itemType,componentMetaData);
                imageKeys.secondImageKey = ComponentsUtil.getSecondImageJsonKey(itemType,componentMetaData);
                imageKeys.thirdImageKey = ComponentsUtil.getThirdImageJsonKey(itemType,componentMetaData);
            } else if (imagesJsonPriority.length > 0) {
                imageKeys.holderImageKey = imagesJsonPriority[0];
                if (imagesJsonPriority.length > 1) {
                    imageKeys.secondImageKey = imagesJsonPriority[1];
                    if (imagesJsonPriority.length > 2) {
                        imageKeys.thirdImageKey = imagesJsonPriority[2];
                    }
                }
            }
            return imageKeys;
        }
    }

    /**
     * Creates ImageHolder list from APAtomFeed Entries
     */
    public static List<ImageLoader.ImageHolder> createAtomFeedImageHolders(final APAtomFeed atomFeed, final String[] imageJsonPriorityMap) {
        // Builds the holders without component metadata, so image keys come only from the priority
        // array.
        return createAtomFeedImageHolders(atomFeed, null, imageJsonPriorityMap);
    }

    public static List<ImageLoader.ImageHolder> createAtomFeedImageHolders(final APAtomFeed atomFeed,
                                                                           final ComponentMetaData componentMetaData,
                                                                           final String[] imageJsonPriorityMap) {
        // The position grows only for entries that produce a holder, so positions stay 0, 1, 2...
        // with no gaps when entries are skipped.
        int position = 0;
        List<ImageLoader.ImageHolder> imageHolders = new ArrayList<>();

        if (atomFeed != null) {

            //Generate all entries for ImageHolders.
            for (APAtomEntry atomEntry:atomFeed.getEntries()) {
                // Every entry, including skipped ones, is stamped with the feed id before
                // filtering, so the input feed is changed.
                atomEntry.setContainerId(atomFeed.getId());
                // Check we what to create a Cell for this type.
                if (getAtomCellType(atomEntry.getType()) != null) {
                    ImageLoader.ImageHolder imageHolder = createAtomEntryImageHolder(atomEntry,componentMetaData, imageJsonPriorityMap);
                    // A nested feed entry also gets the ATOM_FEED data source and its screen id,
                    // the same fields a link or atom category holder gets.
                    if(atomEntry instanceof APAtomFeed){
                        imageHolder.setExtension("header data source type", ComponentMetaData.DataSourceType.ATOM_FEED.name());
                        APAtomFeed apAtomFeed = (APAtomFeed) atomEntry;
                        imageHolder.setExtension("cell_screen_id", apAtomFeed.getScreenId());
                    }
                    imageHolder.setPosition(position++);
                    imageHolders.add(imageHolder);
                }
            }

        }
        return imageHolders;

    }

    public static ImageLoader.ImageHolder createAtomEntryImageHolder(APAtomEntry apAtomEntry,
                                                                     ComponentMetaData componentMetaData,
                                                                     String... imageJsonPriorityMap) {
        // The cell type chosen for the entry decides which metadata image keys apply.
        ImageKeys imageKeys = ImageKeys.getImageKeys(componentMetaData,getAtomCellType(apAtomEntry.getType()),imageJsonPriorityMap);
        String imageUrl = getImageUrl(apAtomEntry, imageKeys.holderImageKey);
        String promoVideoUrl = getPromoVideoUrl(apAtomEntry);

        Map<String, String> imagesJsonHash = new HashMap<>() ;
        // As for programs, each priority key maps to a URL resolved through getImageUrl's
        // thumbnail fallbacks, not a raw lookup.
        for (String imageJson:imageJsonPriorityMap) {
            imagesJsonHash.put(imageJson,getImageUrl(apAtomEntry,imageJson));
        }


        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(apAtomEntry.getTitle(), apAtomEntry.getId(), imageUrl);
        imageHolder.setExtension("images_json_list_key",SerializationUtils.toJson(imagesJsonHash));
        imageHolder.setExtension("images_json_hashmap_key",apAtomEntry.getImages_json());
        // The promo video is added only when a video group has a promo_video item.
        if (promoVideoUrl != null) {
            imageHolder.setExtension("promo_video", promoVideoUrl);
        }

        imageHolder.setExtension("cell description", apAtomEntry.getSummary());
        imageHolder.setExtension("cell_atom_published_date",apAtomEntry.getPublished());
        imageHolder.setExtension("cell_atom_updated_date",apAtomEntry.getUpdated());
        if (apAtomEntry.getContent() != null) {
            imageHolder.setExtension("atom content src key",apAtomEntry.getContent().src);
        }
        imageHolder.setExtension("cell type",getAtomCellType(apAtomEntry.getType()).name());
        imageHolder.setExtension("cell atom share url key", apAtomEntry.getShareUrl());
        imageHolder.setExtension("atom_feed_name_key", apAtomEntry.getAtomFeedName());

        // The entry's color is written under both the generic color key and the category color
        // key.
        if (apAtomEntry.getExtension("color", String.class) != null) {
            imageHolder.setExtension("generic cms color",apAtomEntry.getExtension("color", String.class));
            imageHolder.setExtension("category_color",apAtomEntry.getExtension("color", String.class));
        }

        if (componentMetaData != null) {
            imageHolder.setExtension("cell_is_clickable",String.valueOf(componentMetaData.isClickable()));
        }

        if (apAtomEntry.getLink() != null) {
            imageHolder.setExtension("atom entry link",apAtomEntry.getLink().getHref());
            imageHolder.setExtension("cell link orientation",apAtomEntry.getLink().getLinkOrientation());
            imageHolder.setExtension("is_zoom_enabled",""+apAtomEntry.getLink().isZoomEnabled());
        }

        // Program entries carry start and end times as extensions. A minimal APProgram holding
        // only those times lets the shared time and state helpers run. model_key is written again
        // with the entry itself near the end, replacing this program.
        if (GenericAppConstants.CellItemType.PROGRAM.equals(getAtomCellType(apAtomEntry.getType()))) {
            imageHolder.setExtension("cell program start", stringifyExtension(apAtomEntry.getExtensions().get("start_time")));
            imageHolder.setExtension("cell program end", stringifyExtension(apAtomEntry.getExtensions().get("end_time")));
            APProgram program = new APProgram();
            program.setStarts_at(stringifyExtension(apAtomEntry.getExtensions().get("start_time")));
            program.setEnds_at(stringifyExtension(apAtomEntry.getExtensions().get("end_time")));
            imageHolder.setSerializable("model_key", program);
            String channelId = "";
            // A missing channel id stays "", so the logo lookup below finds no channel. A present
            // one is normalized, for example "12.0" becomes "12".
            if ((apAtomEntry.getExtensions().get("calletro_channel_id") != null)) {
                channelId = stringifyExtension(apAtomEntry.getExtensions().get("calletro_channel_id"));
                channelId = convertToIntString(channelId);
            }
            imageHolder.setExtension("cell program time", createBroadcastTimeString(program));
            imageHolder.setExtension("cell program state", getProgramState(program).toString());
            imageHolder.setExtension("top level category logo image", getChannelLogoURL(channelId, true));
            // When the entry has no is_live extension, the program counts as live.
            if (apAtomEntry.getExtensions().get("is_live") != null) {
                imageHolder.setExtension("cell program is set as live", apAtomEntry.getExtensions().get("is_live").toString());
            } else {
                imageHolder.setExtension("cell program is set as live", String.valueOf(true));
            }

            imageHolder.setExtension("cell program channel id",channelId);
            imageHolder.setExtension("program_item_should_play",AppData.getProperty("alarmManegerNotificationToPlayChannel"));
            imageHolder.setExtension("program_item_channel_id",channelId);
        }

        // A missing channel id becomes "" through stringifyExtension. Parsing "" fails, so the
        // stored id is "".
        if (GenericAppConstants.CellItemType.ATOM_CHANNEL.equals(getAtomCellType(apAtomEntry.getType()))) {
            String channelId = stringifyExtension(apAtomEntry.getExtensions().get("calletro_channel_id"));
            channelId = convertToIntString(channelId);
            imageHolder.setExtension("cell_channel_channel_id",channelId);
        }

        // Unlike the other builders, promotion names are written only when non-empty.
        if (apAtomEntry.getPromotionName() != null && StringUtil.isNotEmpty(apAtomEntry.getPromotionName())) {
            imageHolder.setExtension("cell promotion", apAtomEntry.getPromotionName());
        }

        if (apAtomEntry.getSubPromotionName() != null && StringUtil.isNotEmpty(apAtomEntry.getSubPromotionName())) {
            imageHolder.setExtension("cell subpromotion", apAtomEntry.getSubPromotionName());
        }
        imageHolder.setExtension("author_name",apAtomEntry.getAuthor());
        imageHolder.setSerializable("model_key", apAtomEntry);
        imageHolder.setCategory(apAtomEntry.getCategory());
        // The section extension is cast to String, so it must hold a String.
        if ((apAtomEntry.getExtensions() != null) && (apAtomEntry.getExtensions().containsKey("section"))) {
            imageHolder.setExtension("section", ((String) apAtomEntry.getExtensions().get("section")));
        }

        return imageHolder;
    }

    /**
     * The value is parsed with US number format, and the result is truncated to an int. For
     * example, "12.7" gives "12", "1,234" gives "1234", and "42abc" gives "42" because parsing
     * stops at the first non-number character. Values outside the int range wrap as
     * Number.intValue does. Input that does not start with a number prints the error and returns
     * "".
     */
    static String convertToIntString(String str) {
        String result = "";
        try {
            result = String.valueOf(NumberFormat.getInstance(Locale.US).parse(str).intValue());
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    /**
     * Turns a missing extension into "" so callers can store or parse it without a null check.
     */
    private static String stringifyExtension(Object o) {
        return o != null ? o.toString() : "";
    }

    /**
     * The method will return the URL for promo video
     *
     * @param apAtomEntry - entry to extract media groups from.
     * @return url string for video.
     */
    private static String getPromoVideoUrl(APAtomEntry apAtomEntry) {
        // The type and key matches ignore case. The first video group containing a promo_video
        // item wins, and null means none was found.
        if (apAtomEntry.getMediaGroups() != null) {
            for (APAtomEntry.MediaGroup group : apAtomEntry.getMediaGroups()) {
                if (group.type.equalsIgnoreCase("video")) {
                    for (APAtomEntry.MediaItem item : group.mediaItems) {
                        if (item.key.equalsIgnoreCase("promo_video")) {
                            return item.src;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Get the image Url from Media Item.
     *
     * @param apAtomEntry - atom entry to extract image from.
     */
    private static String getImageUrl(APAtomEntry apAtomEntry, String key) {
        // There are four lookup stages: an image group with the key; a thumbnail group using the
        // key as scale; a thumbnail group at scale large; and finally any image group. The builder
        // is reused, so setKey(null) clears the key for the thumbnail stages. For example, key
        // "wide" with no "wide" image tries the thumbnail at scale "wide", then at "large".
        MediaItemIdentifier.Builder mediaItemIdentifierBuilder = new MediaItemIdentifier.Builder();
        mediaItemIdentifierBuilder.setForm("image").setGroupType("image").setKey(key);
        MediaItemIdentifier mediaItemIdentifier = mediaItemIdentifierBuilder.build();
        String url = apAtomEntry.getMediaUrl(mediaItemIdentifier);


        // if key was not found, get thumbnail image
        if (StringUtil.isEmpty(url)) {
            mediaItemIdentifierBuilder.setGroupType("thumbnail").setKey(null).setScale(key);
            mediaItemIdentifier = mediaItemIdentifierBuilder.build();
            url = apAtomEntry.getMediaUrl(mediaItemIdentifier);

            if (StringUtil.isEmpty(url)) {
                mediaItemIdentifierBuilder.setScale("large");
                mediaItemIdentifier = mediaItemIdentifierBuilder.build();
                url = apAtomEntry.getMediaUrl(mediaItemIdentifier);
            }

            // if big image is not available take any
            if (url == null) {
                mediaItemIdentifierBuilder = new MediaItemIdentifier.Builder();
                mediaItemIdentifierBuilder.setForm("image").setGroupType("image");
                mediaItemIdentifier = mediaItemIdentifierBuilder.build();
                url = apAtomEntry.getMediaUrl(mediaItemIdentifier);
            }
        }

        return url;
    }

    /**
     * This method will return the cell type for the corresponding AtomEntry.
     * @param type type of atom entry.
     * @return CellItemType for the wanted cell.
     */
    public static GenericAppConstants.CellItemType getAtomCellType(APAtomEntry.Type type) {
        // The type must be non-null, because switching on a null enum throws NullPointerException.
        // Types with no case return null, and callers treat that as no cell. Audio becomes
        // ATOM_AUDIO only in UI builder mode and falls back to ATOM_ARTICLE otherwise.
        GenericAppConstants.CellItemType cellItemType = null;
       switch (type) {
           case ARTICLE:
               cellItemType = GenericAppConstants.CellItemType.ATOM_ARTICLE;
               break;
           case VIDEO:
               cellItemType = GenericAppConstants.CellItemType.ATOM_VIDEO;
               break;
           case IMAGE_GALLERY:
               cellItemType = GenericAppConstants.CellItemType.ATOM_PHOTO_GALLERY;
               break;
           case IMAGE:
               cellItemType = GenericAppConstants.CellItemType.ATOM_PHOTO;
               break;
           case LINK:
               cellItemType = GenericAppConstants.CellItemType.ATOM_LINK;
               break;
           case PLAYLIST:
               cellItemType = GenericAppConstants.CellItemType.ATOM_PLAYLIST;
               break;
           case FEED:
               cellItemType = GenericAppConstants.CellItemType.ATOM_FEED;
               break;
           case PROGRAM:
               cellItemType = GenericAppConstants.CellItemType.PROGRAM;
               break;
           case CHANNEL:
               cellItemType = GenericAppConstants.CellItemType.ATOM_CHANNEL;
               break;
           case AUDIO:
               cellItemType = GenericAppConfigurationUtil.isUIBuilder() ? GenericAppConstants.CellItemType.ATOM_AUDIO : GenericAppConstants.CellItemType.ATOM_ARTICLE;
               break;
           default:
               break;
       }
       return cellItemType;
    }

    /**
     * The header text goes in the name slot, with null id and URL. The action title comes from the
     * header metadata, which must be non-null.
     */
    public static ImageLoader.ImageHolder createHeaderHolder(String content, ComponentHeaderMetaData headerMetaData) {
        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(content, null, null);
        imageHolder.setExtension("header action title", headerMetaData.getActionTitle());
        imageHolder.setExtension("cell type", GenericAppConstants.CellItemType.HEADER.name());

        return imageHolder;
    }

    public static ImageLoader.ImageHolder createHeaderHolder(String content, APAtomFeed atomFeed) {
        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(content, null, null);
        // The action URL is copied only when non-empty, so an empty value leaves no extension.
        String headerActionUrl = atomFeed.getExtension("header_action_url", String.class);

        // Set action url if exist.
        if (StringUtil.isNotEmpty(headerActionUrl)) {
            imageHolder.setExtension("header_action_url", headerActionUrl);
        }
        imageHolder.setExtension("cell type", GenericAppConstants.CellItemType.HEADER.name());

        return imageHolder;
    }


    /**
     * Images are read raw with no fallback, and unlike the other model builders there is no
     * images_json_list_key extension.
     */
    private static ImageLoader.ImageHolder createItemListHolder(APItemListCollection apItemListCollection,
                                                                ComponentMetaData componentMetaData,
                                                                String[] imageJsonPriorityMap) {

        ImageKeys imageKeys = ImageKeys.getImageKeys(componentMetaData,GenericAppConstants.CellItemType.ITEM_LIST,imageJsonPriorityMap);

        String holderImageUrl = apItemListCollection.getImage_json(imageKeys.holderImageKey);
        String secondImageUrl = apItemListCollection.getImage_json(imageKeys.secondImageKey);
        String thirdImageUrl = apItemListCollection.getImage_json(imageKeys.thirdImageKey);

        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(apItemListCollection.getName(),apItemListCollection.getId(),holderImageUrl);

        imageHolder.setExtension("cell_second_image_url",secondImageUrl);
        imageHolder.setExtension("cell_third_image_url",thirdImageUrl);
        imageHolder.setExtension("cell type", GenericAppConstants.CellItemType.ITEM_LIST.name());
        imageHolder.setExtension("cell promotion", apItemListCollection.getPromotionName());
        imageHolder.setExtension("cell subpromotion", apItemListCollection.getSubPromotionName());
        imageHolder.setExtension("images_json_hashmap_key",apItemListCollection.getImages_json());
        if (componentMetaData != null) {
            imageHolder.setExtension("cell_is_clickable",String.valueOf(componentMetaData.isClickable()));
        }

        imageHolder.setSerializable("model_key", apItemListCollection);

        return imageHolder;
    }

    public static ImageLoader.ImageHolder createCollectionHolder(APCollection collection,
                                                                 ComponentMetaData componentMetaData,
                                                                 String... imageJsonPriorityMap) {
        // The holder starts with no URL. The URL is filled in once the image keys are resolved,
        // with the holder image falling back through image_base and large_thumbnail.
        GenericAppConstants.CellItemType itemType = GenericAppConstants.CellItemType.COLLECTION;
        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(collection.getName(), collection.getId(), null);
        imageHolder.setExtension("cell_screen_id", collection.getScreenId());
        imageHolder.setExtension("header data source type", ComponentMetaData.DataSourceType.COLLECTION.name());

        imageHolder.setExtension("cell type", itemType.name());
        imageHolder.setExtension("cell promotion", collection.getPromotionName());
        imageHolder.setExtension("cell subpromotion", collection.getSubPromotionName());
        imageHolder.setExtension("images_json_hashmap_key", collection.getImages_json());

        ImageKeys imageKeys = ImageKeys.getImageKeys(componentMetaData, itemType, imageJsonPriorityMap);
        String holderImageUrl = getAPModelImageUrl(collection, imageKeys.holderImageKey);
        String secondImageUrl = collection.getImage_json(imageKeys.secondImageKey);
        String thirdImageUrl = collection.getImage_json(imageKeys.thirdImageKey);

        imageHolder.setUrl(holderImageUrl);
        imageHolder.setExtension("cell_second_image_url", secondImageUrl);
        imageHolder.setExtension("cell_third_image_url", thirdImageUrl);

        imageHolder.setExtension("cell type", itemType.name());

        final Map<String, String> imagesJsonHash = new HashMap<>();
        // Raw image_json values are stored per priority key, as for categories and VOD items.
        for (int i = 0; i< imageJsonPriorityMap.length; i++) {
            imagesJsonHash.put(imageJsonPriorityMap[i],collection.getImage_json(imageJsonPriorityMap[i]));
        }
        imageHolder.setExtension("images_json_list_key",SerializationUtils.toJson(imagesJsonHash));
        imageHolder.setExtension("cell description", collection.getDescription());
        imageHolder.setExtension("category ui_tag", collection.getUi_tag());
        imageHolder.setExtension("generic cms color", collection.getColor());

        // The clickable flag and a non-empty analytics screen name are written only when metadata
        // is given.
        if (componentMetaData != null) {
            imageHolder.setExtension("cell_is_clickable",String.valueOf(componentMetaData.isClickable()));
            if (StringUtil.isNotEmpty(componentMetaData.getAnalyticsScreenName()))
                imageHolder.setExtension("analytics_screen_name",componentMetaData.getAnalyticsScreenName());
        }

        imageHolder.setSerializable("model_key", collection);

        return imageHolder;

    }

    /**
     * A null list yields an empty list. Each broadcaster's id slot holds its locale string from
     * BroadcastersUtil, and its URL is empty.
     */
    public static ArrayList<ImageLoader.ImageHolder> createBroadcasterImageHolders(List<APBroadcaster> broadcasters) {
        ArrayList<ImageLoader.ImageHolder> holders = new ArrayList<>();

        if (broadcasters != null) {
            for (APBroadcaster broadcaster : broadcasters) {
                ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(
                        broadcaster.getName(),
                        BroadcastersUtil.localeStringForBroadcaster(broadcaster),
                        "");
                imageHolder.setExtension("cell type", GenericAppConstants.CellItemType.BROADCASTER.name());
                imageHolder.setSerializable("model_key", broadcaster);
                holders.add(imageHolder);
            }
        }

        return holders;
    }

    public static GenericAppConstants.CellItemType getCellType(ImageLoader.ImageHolder imageHolder) {
        // valueOf needs the exact enum constant name. A holder whose "cell type" is missing or not
        // a constant name makes this throw.
        return GenericAppConstants.CellItemType.valueOf(imageHolder.getExtension("cell type"));
    }
}
