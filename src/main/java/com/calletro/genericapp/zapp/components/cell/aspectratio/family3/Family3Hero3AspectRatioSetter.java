package com.calletro.genericapp.zapp.components.cell.aspectratio.family3;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.components.cell.aspectratio.AspectRatioSetter;

/**
 * Family 3 hero cells: the plain hero ratio (README), the same in both orientations.
 */
public class Family3Hero3AspectRatioSetter implements AspectRatioSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
        newComponentMetaData.setCellAspectRatio(0.5625f);

        return newComponentMetaData;
    }
}
