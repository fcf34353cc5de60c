package com.calletro.genericapp.zapp.components.cell.mapper;

import android.support.v4.util.ArrayMap;

import com.calletro.genericapp.components.styles.HeaderStyle;

import java.util.Map;

/**
 * Class to map between the server header options and the app's, within family 2.
 */
public class Family2HeaderMapper implements FamilyHeaderMapper {

    private final Map<String, HeaderStyle.LayoutType> mHeaderMap;

    public Family2HeaderMapper() {
        // initialize the map - the key is the header  name on server side
        mHeaderMap = new ArrayMap<>();

        // HEADER_1 is the only server header name this family maps. Any other name has no entry.
        mHeaderMap.put("HEADER_1", HeaderStyle.LayoutType.LAYOUT_02_HEADER_01);
    }

    /**
     * Gets the map mapping between server header names and the app's layout names.
     * @return The map.
     */
    @Override
    public Map<String, HeaderStyle.LayoutType> getMap() {
        // Returns the field itself rather than a copy.
        return mHeaderMap;
    }
}
