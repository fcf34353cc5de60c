package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * Family 4 hero cells: the plain hero ratio (README), the same in both orientations.
 */
public class Family4Hero8AspectRatioSetter implements AspectRatioSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
        newComponentMetaData.setCellAspectRatio(0.5625f);

        return newComponentMetaData;
    }
}
