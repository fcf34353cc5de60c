package com.calletro.genericapp.components.utils;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.DynamicListComponentUtil.CellHolderList;
import com.calletro.genericapp.components.views.DynamicComponentListLayout;

/**
 * A row of a dynamic component list inside a composite list: the cells of the row and its place
 * among the component's rows.
 */
public class CompositeDynamicRowHolder extends CompositeRowHolder {

    private final CellHolderList<DynamicComponentListLayout.CellHolder> cells;
    private final int relativePosition;
    private final int firstRowViewType;

    /**
     * @param relativePosition  the row's index within its component
     * @param firstRowViewType  the dynamic view types used by the dynamic lists before this one
     */
    public CompositeDynamicRowHolder(ComponentMetaData itemMetaData, CellHolderList<DynamicComponentListLayout.CellHolder> cells,
                                     int relativePosition, int firstRowViewType) {
        super(cells.size(), itemMetaData);
        this.cells = cells;
        this.relativePosition = relativePosition;
        this.firstRowViewType = firstRowViewType;
    }

    public CellHolderList<DynamicComponentListLayout.CellHolder> getCells() {
        return cells;
    }

    public int getRelativePosition() {
        return relativePosition;
    }

    /**
     * The row's dynamic view type among all dynamic lists of the composite list.
     */
    public int getRowViewType() {
        return firstRowViewType + cells.getRowViewType();
    }
}
