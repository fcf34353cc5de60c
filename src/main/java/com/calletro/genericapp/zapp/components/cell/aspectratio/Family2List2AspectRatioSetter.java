/*
 * Sets a fixed cell aspect ratio for family 2 list 2 cells on a new metadata object built from the
 * input, plus a top padding in one case.
 */
package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

public class Family2List2AspectRatioSetter implements AspectRatioSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);

        // Only a max item count of exactly 10000 gets a top padding of 48; any other count keeps
        // what the new object was built with.
        if (newComponentMetaData.getMaxItemsNum() == 10000) {
            newComponentMetaData.setTopPadding(48);
        }
        // Same ratio in both orientations, since isPortrait is not read here.
        newComponentMetaData.setCellAspectRatio(0.56f);

        return newComponentMetaData;
    }
}
