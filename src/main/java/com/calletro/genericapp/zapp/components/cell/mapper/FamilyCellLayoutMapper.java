package com.calletro.genericapp.zapp.components.cell.mapper;

import com.calletro.genericapp.components.styles.ComponentStyle;

import java.util.Map;

/**
 * Maps the server's cell layout names ("GRID_1", "HERO_CELL_3") to the app's cell layouts of one
 * family.
 */
public interface FamilyCellLayoutMapper {

    /**
     * The map from server cell layout name to app cell layout.
     */
    Map<String, ComponentStyle.CellLayout> getMap();
}
