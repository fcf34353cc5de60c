package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 list 2 cells: the layout_01_list_02_* drawables, beside the cell text.
 */
public class Family1List2IconSetter extends DefaultIconSetter {

    public Family1List2IconSetter() {
        super("layout_01_list_02", true);
    }
}
