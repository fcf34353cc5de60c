package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * Family 5 list cells: the plain list ratio (README), the same in both orientations.
 */
public class Family5List4AspectRatioSetter implements AspectRatioSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
        newComponentMetaData.setCellAspectRatio(0.25f);

        return newComponentMetaData;
    }
}
