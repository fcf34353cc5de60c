package com.calletro.genericapp.zapp.components.cell.icon;

import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;

/**
 * Sets the icons of a cell's views for the type of item the cell shows.
 */
public interface IconSetter {

    void apply(GenericAppConstants.CellItemType type, ComponentsUtil.CellViewHolder target);
}
