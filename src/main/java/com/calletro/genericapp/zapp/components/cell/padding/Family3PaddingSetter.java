package com.calletro.genericapp.zapp.components.cell.padding;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * Sets the spacing of family 3 cells to the plain values (README), those of family 4's phone
 * table: 16 at the sides (0 for hero cells) and 12 between cells, no divider.
 */
public class Family3PaddingSetter implements PaddingSetter {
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
