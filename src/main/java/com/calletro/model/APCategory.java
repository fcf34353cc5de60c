package com.calletro.model;

import com.calletro.model.interfaces.Collectable;

import java.util.List;

/**
 * A category of a broadcaster: a top level category, a show, a season or a generic one. It holds
 * child categories and vod items, or a link (a web page, url scheme or atom feed).
 */
public class APCategory extends APModel implements Collectable {

    /**
     * link_type of a category whose link is an atom feed.
     */
    public static final String ATOM_LINK_TYPE = "atom";

    public enum Natures {
        TopLevel, Show, Season, Generic
    }

    protected Natures nature;
    protected String ui_tag;
    protected String link_type;
    protected APLink link;
    protected List<APCategory> children;
    protected List<APVodItem> vod_items;
    protected String promotion_name;
    protected String sub_promotion_name;
    protected String show_category_id;
    protected String top_level_category_id;

    public Natures getNature() {
        return nature;
    }

    public void setNature(Natures nature) {
        this.nature = nature;
    }

    public String getUi_tag() {
        return ui_tag;
    }

    public void setUi_tag(String ui_tag) {
        this.ui_tag = ui_tag;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public APLink getLink() {
        return link;
    }

    public void setLink(APLink link) {
        this.link = link;
    }

    /**
     * The URL of the link, or null for a category without one.
     */
    public String getLink_url() {
        return link != null ? link.getUrl() : null;
    }

    /**
     * True for a category that opens a link (an atom category is one too).
     */
    public boolean isLink() {
        return link != null;
    }

    public boolean isAtomCategory() {
        return link != null && ATOM_LINK_TYPE.equals(link_type);
    }

    public boolean isShow() {
        return Natures.Show.equals(nature);
    }

    public List<APCategory> getChildren() {
        return children;
    }

    public List<APVodItem> getVod_items() {
        return vod_items;
    }

    @Override
    public String getPromotionName() {
        return promotion_name;
    }

    @Override
    public void setPromotionName(String promotionName) {
        this.promotion_name = promotionName;
    }

    @Override
    public String getSubPromotionName() {
        return sub_promotion_name;
    }

    @Override
    public void setSubPromotionName(String subPromotionName) {
        this.sub_promotion_name = subPromotionName;
    }

    /**
     * The show this category belongs to (for a season), or null.
     */
    public String getShowCategoryId() {
        return show_category_id;
    }

    public String getShowName() {
        return show_name;
    }

    public String getTopLevelCategoryId() {
        return top_level_category_id;
    }
}
