/*
 * These tests exercise the cell styling classes without an activity. Family4CellLayoutMapper maps
 * server layout names to CellLayouts. AspectRatioManager sets ratios by family, component type and
 * cell layout. PaddingManager walks a screen's components and sets padding, spacing and columns by
 * family. CellLayoutIconSetterMapper picks an icon setter. The cell helper builds a cell from a
 * server layout, a CellLayout and a column count, and the screen helper holds cells under a family
 * name, which is the input PaddingManager reads.
 */
package com.calletro.genericapp.zapp.components.cell;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.LayoutFamily;
import com.calletro.genericapp.zapp.components.cell.icon.CellLayoutIconSetterMapper;
import com.calletro.genericapp.zapp.components.cell.icon.family4.Family4LargeIconSetter;
import com.calletro.genericapp.zapp.components.cell.mapper.Family4CellLayoutMapper;
import com.calletro.genericapp.zapp.model.ZappScreen;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Cell styling per family (layout map, aspect ratio, padding, icons).
 */
public class CellStylingTest {

    @Test
    public void aFamily4Grid1CellOnAPhoneGetsItsLayoutRatioSpacingAndIcon() {
        ComponentStyle.CellLayout layout = new Family4CellLayoutMapper().getMap().get("GRID_1");
        // The GRID_1 server name maps to the family 4 grid layout.
        assertEquals(ComponentStyle.CellLayout.LAYOUT_04_GRID_01, layout);

        ComponentMetaData cell = cell("GRID_1", layout, 2);
        ComponentMetaData sized = new AspectRatioManager().process(cell, LayoutFamily.FAMILY_4,
                ZappScreen.ZappComponentType.GRID, layout, true);
        // 0.5625 is 9/16, a 16:9 cell.
        assertEquals(0.5625f, sized.getCellAspectRatio(), 0f);

        // PaddingManager takes the screen rather than the cell and reaches the cell through the
        // screen's components.
        ComponentMetaData screen = screen("FAMILY_4", sized);
        // the second and third arguments reach Family4PaddingSetter as (isTablet, showScalesStyle)
        new PaddingManager().process(screen, false, false);
        // On a phone the values are 16 for side padding and 12 between cells.
        assertEquals(16, sized.getSidePadding());
        assertEquals(12, sized.getInnerSpacing());
        assertEquals("a phone keeps the grid's columns", 2, sized.getComponentStyle().getNumOfColumns());
        // The screen's own style gets a divider height of zero.
        assertEquals(0, screen.getComponentStyle().getDividerHeight());

        assertTrue(CellLayoutIconSetterMapper.getInstance().getIconSetterByCellLayout(layout) instanceof Family4LargeIconSetter);
    }

    @Test
    public void onATabletFamily4GridsGetFourColumnsHeroesTheirHeroLayoutOtherFamiliesThePlainSpacing() {
        ComponentMetaData grid = cell("GRID_1", ComponentStyle.CellLayout.LAYOUT_04_GRID_01, 2);
        ComponentMetaData hero = cell("HERO_CELL_2", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_02, 1);
        new PaddingManager().process(screen("FAMILY_4", grid, hero), true, false);

        // On a tablet the family 4 grid goes from 2 to 4 columns, and its padding and spacing
        // double to 32 and 24.
        assertEquals(4, grid.getComponentStyle().getNumOfColumns());
        assertEquals(32, grid.getSidePadding());
        assertEquals(24, grid.getInnerSpacing());
        // The hero cell gets the HERO_7 component layout and no side padding.
        assertEquals("HERO_7", hero.getComponentStyle().getComponentLayout());
        assertEquals(0, hero.getSidePadding());

        ComponentMetaData family1Grid = cell("GRID_1", ComponentStyle.CellLayout.LAYOUT_01_GRID_01, 2);
        // Family 1 gets the same tablet flag but keeps the phone values and its 2 columns.
        new PaddingManager().process(screen("FAMILY_1", family1Grid), true, false);
        assertEquals("a family without a table takes the plain spacing", 16, family1Grid.getSidePadding());
        assertEquals(12, family1Grid.getInnerSpacing());
        assertEquals(2, family1Grid.getComponentStyle().getNumOfColumns());
    }

    @Test
    public void theComponentTypeEntryWinsOverTheCellLayout() {
        ComponentMetaData ticker = cell("LIST_1", ComponentStyle.CellLayout.LAYOUT_01_LIST_01, 1);
        AspectRatioManager manager = new AspectRatioManager();
        // The HTML_TICKER type has its own ratio entry, which is used even though the cell layout
        // is a list.
        ComponentMetaData sized = manager.process(ticker, LayoutFamily.FAMILY_1,
                ZappScreen.ZappComponentType.HTML_TICKER, ComponentStyle.CellLayout.LAYOUT_01_LIST_01, true);
        // That ratio goes to the component's aspect ratio and leaves the cell aspect ratio at 0.
        assertEquals(0.04f, sized.getAspectRatio(), 0f);
        assertEquals("the list ratio was not applied", 0f, sized.getCellAspectRatio(), 0f);

        ComponentMetaData webView = cell("LIST_1", ComponentStyle.CellLayout.LAYOUT_04_LIST_01, 1);
        // WEB_VIEW in family 4 returns the very object it was given.
        assertSame("an empty setter leaves the metadata as it is", webView, new AspectRatioManager().process(webView,
                LayoutFamily.FAMILY_4, ZappScreen.ZappComponentType.WEB_VIEW, ComponentStyle.CellLayout.LAYOUT_04_LIST_01, true));

        // The same manager instance is reused, so the returned object must be the new input and
        // not the earlier ticker result.
        ComponentMetaData unmatched = cell("LIST_1", ComponentStyle.CellLayout.LAYOUT_01_LIST_01, 1);
        // A family 1 list layout in family 4 matches no setter.
        assertSame("a component no setter takes comes back as it is, not as the one before", unmatched, manager.process(unmatched,
                LayoutFamily.FAMILY_4, ZappScreen.ZappComponentType.LIST, ComponentStyle.CellLayout.LAYOUT_01_LIST_01, true));
    }

    @Test
    public void anUnregisteredFamilyKeepsItsPaddingAndNoFamilyFailsWithANullPointer() {
        ComponentMetaData grid = cell("GRID_1", ComponentStyle.CellLayout.LAYOUT_04_GRID_01, 2);
        // FAMILY_9 has no entry in the family map, so the grid keeps its default side padding of
        // 0.
        new PaddingManager().process(screen("FAMILY_9", grid), false, false);
        assertEquals("the family map has no setter for it", 0, grid.getSidePadding());
        try {
            // A null family ends in a NullPointerException, which the catch below accepts as the
            // expected outcome.
            new AspectRatioManager().process(new ComponentMetaData(), null, ZappScreen.ZappComponentType.GRID,
                    ComponentStyle.CellLayout.LAYOUT_04_GRID_01, true);
            fail("aspect ratio for no family");
        } catch (NullPointerException expected) {
            // the family has no inner map
        }
    }

    private static ComponentMetaData cell(String serverLayout, ComponentStyle.CellLayout layout, int columns) {
        ComponentMetaData cell = new ComponentMetaData();
        // The server name goes to setCelllayout, and the CellLayout enum goes into the style
        // together with it.
        cell.setCelllayout(serverLayout);
        ComponentStyle style = new ComponentStyle(serverLayout, layout);
        style.setNumOfColumns(columns);
        cell.setComponentStyle(style);
        return cell;
    }

    private static ComponentMetaData screen(String family, ComponentMetaData... cells) {
        ComponentMetaData screen = new ComponentMetaData();
        screen.setLayoutFamily(family);
        screen.setComponentStyle(new ComponentStyle());
        for (ComponentMetaData cell : cells) {
            screen.addComponent(cell);
        }
        return screen;
    }
}
