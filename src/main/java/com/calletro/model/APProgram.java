package com.calletro.model;

import com.calletro.model.interfaces.Collectable;

/**
 * A program of a channel's schedule (EPG): when it starts and ends, whether it is live, and the
 * show it belongs to.
 */
public class APProgram extends APModel implements Collectable {

    protected String channel_id;
    protected String starts_at;
    protected String ends_at;
    protected String is_live;
    protected String show_category_id;
    protected APCategory show_category;
    protected String promotion_name;
    protected String sub_promotion_name;

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * Server date text.
     */
    public String getStarts_at() {
        return starts_at;
    }

    public void setStarts_at(String starts_at) {
        this.starts_at = starts_at;
    }

    /**
     * Server date text.
     */
    public String getEnds_at() {
        return ends_at;
    }

    public void setEnds_at(String ends_at) {
        this.ends_at = ends_at;
    }

    /**
     * "true" when the program is broadcast live.
     */
    public String getIs_live() {
        return is_live;
    }

    public String getShow_Category_Id() {
        return show_category_id;
    }

    /**
     * The show category of the program, or null when the server sent only its id.
     */
    public APCategory getShowCategory() {
        return show_category;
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
