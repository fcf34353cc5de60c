/*
 * Translates family 4 server cell layout names such as "LIST_3" or "HERO_CELL_12" into
 * ComponentStyle.CellLayout values through a fixed lookup table that the constructor builds once
 * per instance. Callers then look names up in the table that getMap returns.
 */
package com.calletro.genericapp.zapp.components.cell.mapper;

import android.support.v4.util.ArrayMap;

import com.calletro.genericapp.components.styles.ComponentStyle;

import java.util.Map;

/**
 * Class to map between the server cell layout options and the app's, within family 4.
 */
public class Family4CellLayoutMapper implements FamilyCellLayoutMapper {

    /**
     * Keyed by the exact server name, so lookups are case-sensitive string matches, and a name
     * that is not listed gets null from get.
     */
    private final Map<String, ComponentStyle.CellLayout> mCellLayoutMap;

    /**
     * Fills the table with 22 entries: 8 lists, 2 grids and 12 heroes; a second put with the same
     * key would replace the earlier value, so each server name must appear only once.
     */
    public Family4CellLayoutMapper() {
        // initialize the map - the key is the cell layout name on server side
        mCellLayoutMap = new ArrayMap<>();

        // Server list numbers line up one-to-one with the app's family 4 list layouts, e.g.
        // "LIST_5" maps to LAYOUT_04_LIST_05.
        mCellLayoutMap.put("LIST_1", ComponentStyle.CellLayout.LAYOUT_04_LIST_01);
        mCellLayoutMap.put("LIST_2", ComponentStyle.CellLayout.LAYOUT_04_LIST_02);
        mCellLayoutMap.put("LIST_3", ComponentStyle.CellLayout.LAYOUT_04_LIST_03);
        mCellLayoutMap.put("LIST_4", ComponentStyle.CellLayout.LAYOUT_04_LIST_04);
        mCellLayoutMap.put("LIST_5", ComponentStyle.CellLayout.LAYOUT_04_LIST_05);
        mCellLayoutMap.put("LIST_6", ComponentStyle.CellLayout.LAYOUT_04_LIST_06);
        mCellLayoutMap.put("LIST_7", ComponentStyle.CellLayout.LAYOUT_04_LIST_07);
        mCellLayoutMap.put("LIST_8", ComponentStyle.CellLayout.LAYOUT_04_LIST_08);

        // Only two grid layouts are mapped in this family, so "GRID_3" or any higher grid name
        // gets no entry.
        mCellLayoutMap.put("GRID_1", ComponentStyle.CellLayout.LAYOUT_04_GRID_01);
        mCellLayoutMap.put("GRID_2", ComponentStyle.CellLayout.LAYOUT_04_GRID_02);

        // Server hero cells map onto carousel layouts, e.g. "HERO_CELL_10" to
        // LAYOUT_04_CAROUSEL_10; these are the same hero names that Family4PaddingSetter keys its
        // hero overrides by.
        mCellLayoutMap.put("HERO_CELL_1", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_01);
        mCellLayoutMap.put("HERO_CELL_2", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_02);
        mCellLayoutMap.put("HERO_CELL_3", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_03);
        mCellLayoutMap.put("HERO_CELL_4", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_04);
        mCellLayoutMap.put("HERO_CELL_5", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_05);
        mCellLayoutMap.put("HERO_CELL_6", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_06);
        mCellLayoutMap.put("HERO_CELL_7", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_07);
        mCellLayoutMap.put("HERO_CELL_8", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_08);
        mCellLayoutMap.put("HERO_CELL_9", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_09);
        mCellLayoutMap.put("HERO_CELL_10", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_10);
        mCellLayoutMap.put("HERO_CELL_11", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_11);
        mCellLayoutMap.put("HERO_CELL_12", ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_12);

    }

    /**
     * Gets the map mapping between server cell layout names and the app's layout names.
     * @return The map.
     */
    @Override
    public Map<String, ComponentStyle.CellLayout> getMap() {
        // Returns the live table rather than a copy, so a caller's put or remove changes lookups
        // for every later user of this instance.
        return mCellLayoutMap;
    }
}
