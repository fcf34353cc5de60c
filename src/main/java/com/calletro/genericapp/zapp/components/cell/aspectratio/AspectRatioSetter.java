package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * Sets the aspect ratio of a component or of its cells for one cell layout of one family.
 */
public interface AspectRatioSetter {

    /**
     * Returns the metadata with the ratio set (a copy, or the given object where the setter says).
     */
    ComponentMetaData apply(ComponentMetaData data, boolean isPortrait);
}
