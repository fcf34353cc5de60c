package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * For components whose size is not set by a ratio (web views, tab bars, screen pickers): leaves
 * the metadata as it is.
 */
public class EmptyAspectRatioSetter implements AspectRatioSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        return data;
    }
}
