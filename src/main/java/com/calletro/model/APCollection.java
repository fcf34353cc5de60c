package com.calletro.model;

import com.calletro.model.interfaces.Collectable;

import java.util.List;

/**
 * A collection of a broadcaster: a list of mixed items (categories, vod items, channels, ...)
 * delivered in pages.
 */
public class APCollection extends APModel implements Collectable {

    protected String ui_tag;
    protected String promotion_name;
    protected String sub_promotion_name;
    protected APPagination pagination;
    protected List<Collectable> results;

    public String getUi_tag() {
        return ui_tag;
    }

    public APPagination getPagination() {
        return pagination;
    }

    /**
     * The items of the collection, as the item type the caller works with (all are Collectable).
     */
    @SuppressWarnings("unchecked")
    public <T extends Collectable> List<T> getResults() {
        return (List<T>) results;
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
}
