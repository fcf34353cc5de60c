/*
 * Describes one navigation menu entry, built from a category, a collection or a bare type, and
 * written to and read from a Parcel. For a category the type is derived in steps: a TopLevel or
 * Show nature decides it outright, otherwise a link URL gives URL_SCHEME or EXTERNAL_LINK, a
 * recognised UI tag then overrides that, and SUB_CATEGORY is the fallback. MenuUITag turns tag
 * strings into enum values, which the private getType(String) maps onto Type. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.calletro.zapproot.datatype;

import android.os.Parcel;
import android.os.Parcelable;

import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APLink;
import com.calletro.model.APModel;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @see com.calletro.zapproot.datatype.NavigationMenuViewHolder
 */
public class NavigationMenuItem implements Parcelable {
    /**
     * Fields to identify one concrete NavigationMenuItem instance.
     */
    public int position;
    /**
     * For category and collection items this is the promotion name when it is non-empty, else the
     * plain name. Items built from a type alone leave it null.
     */
    public String title;
    public String screenId;
    /**
     * Specifies type of menu item.
     */
    public Type type;

    /**
     * Set only by the category constructor or restored from a parcel. getAPModel and isAPCategory
     * treat a non-null value as meaning this is a category item.
     */
    private APCategory category;

    private APCollection collection;

    /**
     * No constructor here fills this list, so it is null on newly built items. Only the Parcel
     * constructor creates one.
     */
    public List<NavigationMenuItem> children;

    /**
     * Android reads this static field to rebuild items from a Parcel through the protected
     * constructor.
     */
    public static final Creator<NavigationMenuItem> CREATOR =  new Creator<NavigationMenuItem>() {

        @Override
        public NavigationMenuItem createFromParcel(Parcel source) {
            return new NavigationMenuItem(source);
        }


        @Override
        public NavigationMenuItem[] newArray(int count) {
            return new NavigationMenuItem[count];
        }

    };
    /**
     * Falls back to the collection whenever no category is set, which gives null for items built
     * from a type alone.
     */
    public APModel getAPModel(){
        if(isAPCategory()){
            return getCategory();
        }else{
            return getCollection();
        }
    }

    public boolean isAPCategory() {
        return category != null;
    }
    /**
     * Enumeration that defines all possible types of MenuItem.
     */
    public enum Type {
        UNSUPPORTED,
        HOME,
        ALL_SHOWS,
        EPG,
        SETTINGS,
        FAVORITES,
        EXTERNAL_LINK,
        URL_SCHEME,
        TOP_LEVEL_CATEGORY,
        SHOW,
        CUSTOMIZATION,
        BUILDER,
        GENERIC_SET,
        LIVE_AUDIO,
        PODCAST,
        FEED,
        CROSSMATES,
        LIVE,
        SEARCH,
        SUB_CATEGORY,
        ARTICLE,
        PHOTO_GALLERY,
        SUBSCRIBED_USER,
        CHANNEL_LIST,
        COLLECTION
    }

    /**
     * Enumeration that defines the UI tags of menu items.
     */
    public enum MenuUITag {
        MENU_UI_TAG_SETTINGS("menu_settings"),
        MENU_UI_TAG_HOME("menu_home"),
        MENU_UI_TAG_ALL_SHOWS("menu_all_shows"),
        MENU_UI_TAG_CUSTOMIZATION("menu_customisation"),
        MENU_UI_TAG_EPG("menu_epg"),
        MENU_UI_TAG_FAVORITES("menu_favorites"),
        MENU_UI_TAG_SHOW("menu_show"),
        MENU_UI_TAG_GENERIC_SET("generic_"),
        MENU_UI_TAG_LIVE_AUDIO("audio_live"),
        MENU_UI_TAG_PODCAST("audio_podcast"),
        MENU_UI_TAG_BUILDER("menu_builder"),
        MENU_UI_TAG_FEED("menu_feed"),
        MENU_UI_TAG_CROSSMATES("menu_crossmates"),
        MENU_UI_TAG_LIVE("menu_livedrawer"),
        MENU_UI_TAG_SEARCH("menu_search");

        public final String value;
        private MenuUITag(String value) {
            this.value = value;
        }

        /**
         * Returns null for a null or unmatched value. The generic-set and live-audio tags match by
         * prefix, so "generic_news" yields MENU_UI_TAG_GENERIC_SET, while every other tag needs an
         * exact match. Tags are checked in declaration order and the first hit wins.
         */
        public static MenuUITag fromString(String value) {
            MenuUITag menuUITag = null;
            if(value != null) {
                for (MenuUITag tag : MenuUITag.values()) {
                    if ((tag == MenuUITag.MENU_UI_TAG_GENERIC_SET && value.startsWith(tag.value)) ||
                            (tag == MenuUITag.MENU_UI_TAG_LIVE_AUDIO && value.startsWith(tag.value)) )  {
                        menuUITag = tag;
                        break;
                    } else if (value.equals(tag.value)) {
                        menuUITag = tag;
                        break;
                    }

                }
            }
            return menuUITag;
        }
    }

    /**
     * Creates a menu item for a category, typed by its nature, link and UI tag.
     *
     * @param category
     * @param position
     * @param ui_tag
     */
    public NavigationMenuItem(APCategory category, int position, String ui_tag) {
        this.category = category;
        this.position = position;
        // getType returns null when nothing matches. The category must be non-null, because
        // getType and the lines below dereference it.
        this.type = getType(category, ui_tag);
        if (this.type == null) {
            this.type = Type.SUB_CATEGORY;
        }
        this.screenId = category.getScreenId();
        this.title = StringUtil.isEmpty(category.getPromotionName()) ?
                category.getName() : category.getPromotionName();
    }

    public NavigationMenuItem(APCollection apCollection, int position){
        this.collection=apCollection;
        this.position=position;
        // A collection is always typed COLLECTION; no nature, link or UI tag is consulted.
        type=Type.COLLECTION;
        this.screenId=apCollection.getScreenId();
        this.title = StringUtil.isEmpty(apCollection.getPromotionName()) ?
                apCollection.getName() : apCollection.getPromotionName();

    }

    /**
     * This constructor should be used for internal implementation of some types of menu items.
     *
     * @param type
     */
    public NavigationMenuItem(Type type) {
        // Leaves category, collection, title, screenId and children null and position at 0.
        this.type = type;
    }

    /**
     * Allows to get menu item from the list by known type.
     *
     * @param items
     * @param type
     * @return First menu item that has specified type.
     */
    public static NavigationMenuItem getNavigationMenuItemByType(List<NavigationMenuItem> items,
                                                                 NavigationMenuItem.Type type) {
        // Linear scan in list order. Returns the first match, or null when none matches, including
        // for an empty list. The list itself and its items must be non-null.
        for (NavigationMenuItem item : items) {
            if (item.type == type) {
                return item;
            }
        }

        return null;
    }

    /**
     * Obtains current menu item type from the APCategory instance.
     *
     * @param category APCategory instance from where type should be obtained.
     * @return MenuItemType value.
     */
    private static Type getType(APCategory category, String ui_tag) {
        Type type = null;

        // The nature is compared by enum constant name. Natures other than TopLevel and Show fall
        // through to the link and tag checks.
        if(category.getNature() != null) {
            switch (category.getNature().name()) {
                case "TopLevel":
                    type = Type.TOP_LEVEL_CATEGORY;
                    break;
                case "Show":
                    type = Type.SHOW;
                    break;
                default:
                    break;
            }
        }

        if (type == null) {
            APLink categoryLink = category.getLink();
            if (categoryLink != null) {
                if (!StringUtil.isEmpty(categoryLink.getUrl())) {
                    type = UrlSchemeUtil.isUrlScheme(categoryLink.getUrl()) ? Type.URL_SCHEME : Type.EXTERNAL_LINK;
                }
            }

            // The tag check runs after the link check and overwrites it. For example, a category
            // with an unmatched nature, an http link and ui_tag "menu_home" ends up as HOME.
            Type typeFromUiTag = getType(ui_tag);
            if (typeFromUiTag != null) {
                type = typeFromUiTag;
            }
        }

        return type;
    }

    /**
     * Obtains current menu item type from the ui_tag label.
     *
     * @param ui_tag String value that represents the UI Tag of the menu item.
     * @return MenuItemType value.
     */
    private static Type getType(String ui_tag) {
        Type type = null;

        final MenuUITag menuUITag = MenuUITag.fromString(ui_tag);

        if (menuUITag != null) {
            // Every MenuUITag constant has a case here, so the default branch is never taken for a
            // non-null tag.
            switch (menuUITag) {
                case MENU_UI_TAG_HOME:
                    type = NavigationMenuItem.Type.HOME;
                    break;
                case MENU_UI_TAG_ALL_SHOWS:
                    type = NavigationMenuItem.Type.ALL_SHOWS;
                    break;
                case MENU_UI_TAG_EPG:
                    type = NavigationMenuItem.Type.EPG;
                    break;
                case MENU_UI_TAG_SETTINGS:
                    type = Type.SETTINGS;
                    break;
                case MENU_UI_TAG_FAVORITES:
                    type = Type.FAVORITES;
                    break;
                case MENU_UI_TAG_SHOW:
                    type = Type.SHOW;
                    break;
                case MENU_UI_TAG_CUSTOMIZATION:
                    type = Type.CUSTOMIZATION;
                    break;
                case MENU_UI_TAG_GENERIC_SET:
                    type = Type.GENERIC_SET;
                    break;
                case MENU_UI_TAG_LIVE_AUDIO:
                    type = Type.LIVE_AUDIO;
                    break;
                case MENU_UI_TAG_PODCAST:
                    type = Type.PODCAST;
                    break;
                case MENU_UI_TAG_BUILDER:
                    type = Type.BUILDER;
                    break;
                case MENU_UI_TAG_FEED:
                    type = Type.FEED;
                    break;
                case MENU_UI_TAG_CROSSMATES:
                    type = Type.CROSSMATES;
                    break;
                case MENU_UI_TAG_LIVE:
                    type = Type.LIVE;
                    break;
                case MENU_UI_TAG_SEARCH:
                    type = Type.SEARCH;
                    break;
                default:
                    break;
             }
        }
        return type;
    }

    public APCategory getCategory() {
        return category;
    }
    public APCollection getCollection(){
        return collection;
    }
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Category and collection go through Java serialization, so their classes must be
        // Serializable. Whichever one is unset is written as null.
        dest.writeSerializable(this.category);
        dest.writeSerializable(this.collection);
        dest.writeInt(this.position);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // Each child is written as a Parcelable, which recurses into this method for nested items.
        dest.writeList(this.children);
        dest.writeString(this.title);
        dest.writeString(this.screenId);
    }

    protected NavigationMenuItem(Parcel in) {
        this.category = (APCategory) in.readSerializable();
        this.collection = (APCollection) in.readSerializable();
        this.position = in.readInt();
        int tmpType = in.readInt();
        // -1 restores a null type, and any other value is an ordinal index; for example, 2 gives
        // ALL_SHOWS.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        // After unparcelling children is always non-null, even if it was null when written,
        // because readList fills this new list and adds nothing for a null list.
        this.children = new ArrayList<NavigationMenuItem>();
        // This class's loader is passed so that the nested item classes named in the parcel can be
        // resolved.
        in.readList(this.children, NavigationMenuItem.class.getClassLoader());
        this.title = in.readString();
        this.screenId = in.readString();
    }
}
