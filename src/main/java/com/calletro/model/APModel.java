package com.calletro.model;

import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the content models parsed from the content server's JSON. images_json and extensions
 * arrive as JSON text and are parsed each time a value is asked for. Any model can be an item of
 * a collection.
 */
public class APModel implements Serializable, Collectable {

    private static final String TAG = APModel.class.getSimpleName();

    /**
     * AppData property holding the base URL of the public (web) pages of models.
     */
    public static final String PUBLIC_PAGE_BASE_URL_PROPERTY = "public_page_base_url";

    private static final String DEFAULT_PUBLIC_PAGE_BASE_URL = "https://public.platform.example/";

    /**
     * The kinds of public page; the name is the path part of the page URL.
     */
    public enum PublicPageType {
        app, vod_item, channel
    }

    protected String id;
    protected String name;
    protected String description;
    protected String images_json;
    protected String extensions;
    protected String show_name;
    protected String color;
    protected String screen_id;
    protected String promotion_title;
    protected String show_voucher_template_id;
    protected String item_voucher_template_id;
    protected String season_voucher_template_id;
    protected Object external_policy;
    protected APCategory top_level_category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Models without a promotion name give null; the models that carry one override this.
     */
    public String getPromotionName() {
        return null;
    }

    public void setPromotionName(String promotionName) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no promotion name");
    }

    /**
     * Models without a sub promotion name give null; the models that carry one override this.
     */
    public String getSubPromotionName() {
        return null;
    }

    public void setSubPromotionName(String subPromotionName) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no sub promotion name");
    }

    public String getShow_name() {
        return show_name;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public String getColor() {
        return color;
    }

    public String getScreenId() {
        return screen_id;
    }

    public String getPromotion_title() {
        return promotion_title;
    }

    /**
     * The image URLs of the model as JSON text, keyed by image name.
     */
    public String getImages_json() {
        return images_json;
    }

    /**
     * The URL of one image from images_json, or null when there is no such image or the text is
     * not a JSON object.
     */
    public String getImage_json(String key) {
        JSONObject images = parse(images_json);
        if (images == null || key == null || images.isNull(key)) {
            return null;
        }
        return images.optString(key);
    }

    /**
     * The extensions of the model as JSON text.
     */
    public String getExtensions() {
        return extensions;
    }

    /**
     * One extension value (a String, Number, Boolean or a JSON value), or null when absent.
     */
    public Object getExtension(String key) {
        JSONObject values = parse(extensions);
        if (values == null || key == null || values.isNull(key)) {
            return null;
        }
        return values.opt(key);
    }

    /**
     * True only for an extension that is true or "true" (any letter case).
     */
    public boolean getBooleanExtension(String key) {
        return Boolean.parseBoolean(String.valueOf(getExtension(key)));
    }

    /**
     * Whether url is one of the app's public pages (they open in the browser).
     */
    public static boolean isPublicPage(String url) {
        return url != null && url.startsWith(getPublicPageBaseUrl());
    }

    /**
     * The public page of a channel, or of a vod item when isChannel is false.
     */
    public static String getPublicPageUrl(String id, boolean isChannel) {
        return getPublicPageUrl(id, isChannel ? PublicPageType.channel : PublicPageType.vod_item);
    }

    public static String getPublicPageUrl(String id, PublicPageType type) {
        return getPublicPageBaseUrl() + type.name() + "/" + id;
    }

    private static String getPublicPageBaseUrl() {
        String baseUrl = AppData.getProperty(PUBLIC_PAGE_BASE_URL_PROPERTY);
        if (StringUtil.isEmpty(baseUrl)) {
            baseUrl = DEFAULT_PUBLIC_PAGE_BASE_URL;
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    private static JSONObject parse(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
