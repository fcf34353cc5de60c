package com.calletro.genericapp.zapp.components.cell.icon.family5;

import com.calletro.genericapp.zapp.components.cell.icon.DefaultIconSetter;

/**
 * Icons of family 5 list cells: the layout_05_list_* drawables, beside the cell text.
 */
public class Family5ListIconSetter extends DefaultIconSetter {

    public Family5ListIconSetter() {
        super("layout_05_list", true);
    }
}
