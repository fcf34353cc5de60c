package com.calletro.genericapp.zapp.components.cell.padding;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * Sets the spacing of a component's cells for one layout family.
 */
public interface PaddingSetter {

    /**
     * Returns the component with the spacing of its cells set.
     */
    ComponentMetaData apply(ComponentMetaData component, boolean isTablet, boolean showScalesStyle);
}
