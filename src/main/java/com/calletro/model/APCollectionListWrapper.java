package com.calletro.model;

import java.util.List;

/**
 * The collections of a broadcaster, as the collection list request answers them.
 */
public class APCollectionListWrapper extends APModel {

    protected List<APCollection> collections;

    public List<APCollection> getCollectionsList() {
        return collections;
    }
}
