package com.calletro.genericapp.zapp.components.cell.mapper;

import android.support.v4.util.ArrayMap;

import com.calletro.genericapp.components.styles.ComponentStyle;

import java.util.Map;

/**
 * Class to map between the server cell layout options and the app's, within family 1.
 */
public class Family1CellLayoutMapper implements FamilyCellLayoutMapper {

    /**
     * Keys are the cell layout names sent by the server, and values are the family 1 app layouts.
     * Each server name is put once, so a second put with the same key would replace the first
     * value.
     */
    private final Map<String, ComponentStyle.CellLayout> mCellLayoutMap;

    public Family1CellLayoutMapper() {
        // initialize the map - the key is the cell layout name on server side
        mCellLayoutMap = new ArrayMap<>();

        // LIST_n maps to LAYOUT_01_LIST_0n and GRID_n to LAYOUT_01_GRID_0n. A server name not
        // listed here has no entry.
        mCellLayoutMap.put("LIST_1", ComponentStyle.CellLayout.LAYOUT_01_LIST_01);
        mCellLayoutMap.put("LIST_2", ComponentStyle.CellLayout.LAYOUT_01_LIST_02);
        mCellLayoutMap.put("LIST_3", ComponentStyle.CellLayout.LAYOUT_01_LIST_03);
        mCellLayoutMap.put("LIST_4", ComponentStyle.CellLayout.LAYOUT_01_LIST_04);
        mCellLayoutMap.put("LIST_5", ComponentStyle.CellLayout.LAYOUT_01_LIST_05);
        mCellLayoutMap.put("LIST_6", ComponentStyle.CellLayout.LAYOUT_01_LIST_06);
        mCellLayoutMap.put("LIST_7", ComponentStyle.CellLayout.LAYOUT_01_LIST_07);
        mCellLayoutMap.put("LIST_8", ComponentStyle.CellLayout.LAYOUT_01_LIST_08);

        mCellLayoutMap.put("GRID_1", ComponentStyle.CellLayout.LAYOUT_01_GRID_01);
        mCellLayoutMap.put("GRID_2", ComponentStyle.CellLayout.LAYOUT_01_GRID_02);
        mCellLayoutMap.put("GRID_3", ComponentStyle.CellLayout.LAYOUT_01_GRID_03);
        mCellLayoutMap.put("GRID_4", ComponentStyle.CellLayout.LAYOUT_01_GRID_04);

        // Server hero cells map to carousel layouts, e.g. HERO_CELL_3 becomes
        // LAYOUT_01_CAROUSEL_03.
        mCellLayoutMap.put("HERO_CELL_1", ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_01);
        mCellLayoutMap.put("HERO_CELL_2", ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_02);
        mCellLayoutMap.put("HERO_CELL_3", ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_03);
        mCellLayoutMap.put("HERO_CELL_4", ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_04);
        mCellLayoutMap.put("HERO_CELL_5", ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_05);
        mCellLayoutMap.put("HERO_CELL_6", ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_06);

    }

    /**
     * Gets the map mapping between server cell layout names and the app's layout names.
     * @return The map.
     */
    @Override
    public Map<String, ComponentStyle.CellLayout> getMap() {
        // Returns the field itself, not a copy, so a caller's changes show up in every later
        // lookup.
        return mCellLayoutMap;
    }
}
