/*
 * Adds per-screen-size cell settings to a component's metadata. It picks the cell's screen entry
 * for the current size name and copies padding, spacing, aspect ratios, image key, scroll flag and
 * bottom padding onto the passed metadata, which is the object returned. The cell aspect ratio
 * comes either from a fixed cell height and width or from a width derived from a fixed reference
 * screen width.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;

public class CellDataMapper {

    private final ScreenSizeHelper screenSizeHelper;

    public CellDataMapper(ScreenSizeHelper screenSizeHelper) {
        this.screenSizeHelper = screenSizeHelper;
    }

    ComponentMetaData decorateWithCellMetadata(ComponentMetaData metaData, FamilyEntity.Cell cell) {

        ComponentMetaData component = new ComponentMetaData(metaData);
        final ComponentStyle componentStyle = component.getComponentStyle();

        // With no screen entry for this size name, all per-screen values are skipped, but the
        // tablet grid switch below still applies.
        FamilyEntity.Screen screen = cell.getScreen(screenSizeHelper.getName());

        if (screen != null) {

            int sidePadding = screen.getSidePadding();
            int divider = screen.getDivider();
            int innerSpacing = screen.getInnerSpacing();
            int cellHeight = screen.getCellHeight();
            int cellWidth = screen.getCellWidth();

            metaData.setSidePadding(sidePadding);
            componentStyle.setDividerHeight(divider);
            metaData.setInnerSpacing(screen.getInnerSpacing());
            metaData.setAspectRatio(screen.getAspectRatio());

            // A configured cell width wins; zero means the width is derived from the reference
            // screen width, the side padding and the column count.
            float cellWidthToUSe = cellWidth != 0 ?
                    cellWidth : calculateCellWidth(sidePadding, screen.getColumnsFromCell(),
                    innerSpacing);

            // Height divided by width: a height of 200 over a width of 160 gives 1.25. A height of
            // 0 uses the screen's own aspect cell ratio instead.
            metaData.setCellAspectRatio(cellHeight != 0 ?
                    calculateAspectCellRatio(cellHeight, cellWidthToUSe) : screen.getAspectCellRatio());

            if (screen.getImageJsonKey() != null) {

                metaData.setImageJsonKey(screen.getImageJsonKey());
            }

            metaData.setWebviewInternalSctoll(cell.isWebScrollable());

            metaData.setBottomPadding(screen.getBottomPadding());

        }

        // On tablets a LIST component becomes a GRID.
        if (metaData.getComponentType() == ComponentMetaData.ComponentType.LIST) {

            if (screenSizeHelper.isTablet()) {

                metaData.setComponentType(ComponentMetaData.ComponentType.GRID);
            }
        }

        componentStyle.setHideTabs(false);
        component.setComponentStyle(componentStyle);

        return metaData;
    }

    private float calculateAspectCellRatio(float cellHeight, float cellWidthOverColumnsNum) {

        return cellHeight / cellWidthOverColumnsNum;
    }

    // Cell width derived from a reference screen width (tablet or phone) minus paddings and spacing
    private float calculateCellWidth(int sidePadding, final int numOfColumns, int innerSpacing) {

        // The reference widths are constants, not measured from the device.
        int screenWidth = screenSizeHelper.isTablet() ? 1280 : 360;

        // Zero or negative column counts are treated as one, which keeps the division below from
        // dividing by zero.
        int columns = numOfColumns <= 0 ? 1 : numOfColumns;

        // Phone with side padding 16, inner spacing 8 and 2 columns: (360 - 32 - 8) / 2 = 160.
        return (float) (screenWidth - sidePadding * 2 - innerSpacing * (columns - 1)) / columns;
    }

}
