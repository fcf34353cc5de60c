package com.calletro.genericapp.components.utils;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a composite component list: the component it belongs to, the items it shows and
 * whether it is a special row such as the component's header.
 */
public class CompositeRowHolder {

    /**
     * Rows that are not cells of the component. The list's view types count on a type after
     * HEADER: a header row takes view type (component types + HEADER's ordinal + 1), which must
     * stay below (component types + internal types), where the dynamic rows' types begin.
     */
    public enum InternalType {
        HEADER,
        FOOTER
    }

    private final int size;
    private final ComponentMetaData itemMetaData;
    private List<ImageHolder> holders;
    private InternalType internalType;
    private boolean isFirstInComponent;

    /**
     * @param size how many items the row shows, e.g. the columns of a grid row
     */
    public CompositeRowHolder(int size, ComponentMetaData itemMetaData) {
        this.size = size;
        this.itemMetaData = itemMetaData;
    }

    public int getSize() {
        return size;
    }

    public ComponentMetaData getItemMetaData() {
        return itemMetaData;
    }

    /**
     * The row's items, or null for a component that loads its own data.
     */
    public List<ImageHolder> getHolders() {
        return holders;
    }

    public void setHolders(List<ImageHolder> holders) {
        this.holders = holders;
    }

    /**
     * Adds an item; a null item stands for an empty cell. The row takes the given type.
     */
    public void addHolder(ImageHolder holder, InternalType internalType) {
        if (holders == null) {
            holders = new ArrayList<ImageHolder>();
        }
        holders.add(holder);
        this.internalType = internalType;
    }

    /**
     * Empties the row and clears its type.
     */
    public void clearHolders() {
        holders = new ArrayList<ImageHolder>();
        internalType = null;
    }

    public InternalType getInternalType() {
        return internalType;
    }

    public boolean isFirstInComponent() {
        return isFirstInComponent;
    }

    public void setIsFirstInComponent(boolean isFirstInComponent) {
        this.isFirstInComponent = isFirstInComponent;
    }
}
