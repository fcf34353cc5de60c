package com.calletro.genericapp.zapp.components.cell.padding;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * The spacing of the families that have no table of their own (README): the values of family 4's
 * phone table, 16 at the sides (0 for hero cells) and 12 between cells, and no divider.
 */
public class PlainPaddingSetter implements PaddingSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData component, boolean isTablet, boolean showScalesStyle) {
        component.getComponentStyle().setDividerHeight(0);
        for (ComponentMetaData cell : component.getComponents()) {
            cell.setSidePadding(cell.getCellLayout().startsWith("HERO") ? 0 : 16);
            cell.setInnerSpacing(12);
        }
        return component;
    }
}
