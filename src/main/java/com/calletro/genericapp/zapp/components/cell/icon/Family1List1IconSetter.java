package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 list 1 cells: the layout_01_list_01_* drawables, beside the cell text.
 */
public class Family1List1IconSetter extends DefaultIconSetter {

    public Family1List1IconSetter() {
        super("layout_01_list_01", true);
    }
}
