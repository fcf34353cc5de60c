package com.calletro.genericapp.zapp.components.cell.icon.family6;

import com.calletro.genericapp.zapp.components.cell.icon.DefaultIconSetter;

/**
 * Icons of family 6 list cells: the layout_06_list_01_* drawables, beside the cell text.
 */
public class Family6List1IconSetter extends DefaultIconSetter {

    public Family6List1IconSetter() {
        super("layout_06_list_01", true);
    }
}
