package com.calletro.model;

import com.calletro.loader.json.APItemListLoader;
import com.calletro.model.interfaces.Collectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Item lists: as an item of a collection it names one item list to load (its id); built from item
 * list loaders it holds the loaded lists in order.
 */
public class APItemListCollection extends APModel implements Collectable {

    protected String promotion_name;
    protected String sub_promotion_name;
    protected List<APCategory> item_lists;

    public APItemListCollection() {
    }

    public APItemListCollection(List<APItemListLoader> itemListLoaders) {
        item_lists = new ArrayList<>();
        for (APItemListLoader loader : itemListLoaders) {
            item_lists.add(loader.getBean());
        }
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
