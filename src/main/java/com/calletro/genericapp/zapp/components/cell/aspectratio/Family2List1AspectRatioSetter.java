/*
 * Gives family 2 list 1 cells a fixed aspect ratio by orientation, on a new metadata object built
 * from the input.
 */
package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

public class Family2List1AspectRatioSetter implements AspectRatioSetter{
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
        // Portrait gets 0.8 and landscape 1.6, twice the portrait value; data itself is not
        // changed here.
        newComponentMetaData.setCellAspectRatio(isPortrait ? 0.8f : 1.6f);

        return newComponentMetaData;
    }
}
