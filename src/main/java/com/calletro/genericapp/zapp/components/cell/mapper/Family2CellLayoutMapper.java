package com.calletro.genericapp.zapp.components.cell.mapper;

import android.support.v4.util.ArrayMap;

import com.calletro.genericapp.components.styles.ComponentStyle;

import java.util.Map;

/**
 * Class to map between the server cell layout options and the app's, within family 2.
 */
public class Family2CellLayoutMapper implements FamilyCellLayoutMapper {

    private final Map<String, ComponentStyle.CellLayout> mCellLayoutMap;

    public Family2CellLayoutMapper() {
        // initialize the map - the key is the cell layout name on server side
        mCellLayoutMap = new ArrayMap<>();

        // Family 2 maps only these two list names, so grid and hero names from the server have no
        // entry here.
        mCellLayoutMap.put("LIST_1", ComponentStyle.CellLayout.LAYOUT_02_LIST_01);
        mCellLayoutMap.put("LIST_2", ComponentStyle.CellLayout.LAYOUT_02_LIST_02);
    }

    /**
     * Gets the map mapping between server cell layout names and the app's layout names.
     * @return The map.
     */
    @Override
    public Map<String, ComponentStyle.CellLayout> getMap() {
        // Returns the field itself, so a caller's changes affect this mapper.
        return mCellLayoutMap;
    }
}
