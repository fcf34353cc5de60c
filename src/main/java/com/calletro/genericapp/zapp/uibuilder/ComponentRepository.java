/*
 * Declares the two lookups the UI builder needs, both returned as Observables so callers subscribe
 * for results. Component metadata is derived from a whole screen, and an icon setter is then
 * chosen from that metadata together with a cell item type.
 */
package com.calletro.genericapp.zapp.uibuilder;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.model.ZappScreen;

import io.reactivex.Observable;

/**
 * Repository for ZappScreen components.
 */

public interface ComponentRepository {
    Observable<ComponentMetaData> getComponentMetadata(ZappScreen screen);
    Observable<IconSetter> getIconSetter(ComponentMetaData componentMetaData, GenericAppConstants.CellItemType cellItemType);
}
