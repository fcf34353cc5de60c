/*
 * In portrait, returns a new metadata object built from the input with the same fixed cell aspect
 * ratio as list 7; in landscape, returns the input unchanged.
 */
package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

public class Family4List8AspectRatioSetter implements AspectRatioSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        // Only portrait builds a new object with the ratio; landscape returns the same data
        // reference, not a copy.
        if(isPortrait) {
            ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
            newComponentMetaData.setCellAspectRatio(0.29523027f);
            return newComponentMetaData;
        }

        return data;
    }
}
