package com.calletro.genericapp.zapp.components.cell.mapper;

import com.calletro.genericapp.components.styles.HeaderStyle;

import java.util.Map;

/**
 * Maps the server's header names ("HEADER_1") to the app's header layouts of one family.
 */
public interface FamilyHeaderMapper {

    /**
     * The map from server header name to app header layout.
     */
    Map<String, HeaderStyle.LayoutType> getMap();
}
