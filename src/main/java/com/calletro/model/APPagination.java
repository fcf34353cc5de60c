package com.calletro.model;

import java.io.Serializable;

/**
 * Paging data of a collection page: how many items the whole collection has and how many one page
 * holds.
 */
public class APPagination implements Serializable {

    protected int total_items;
    protected int items_per_page;

    public int getTotal_items() {
        return total_items;
    }

    public int getItems_per_page() {
        return items_per_page;
    }
}
