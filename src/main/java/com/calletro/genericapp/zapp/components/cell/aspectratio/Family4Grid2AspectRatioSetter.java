package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * Family 4 grid cells: the plain grid ratio (README), the same in both orientations.
 */
public class Family4Grid2AspectRatioSetter implements AspectRatioSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
        newComponentMetaData.setCellAspectRatio(0.5625f);

        return newComponentMetaData;
    }
}
