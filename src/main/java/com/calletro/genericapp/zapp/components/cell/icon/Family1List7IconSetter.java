package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 list 7 cells: the layout_01_list_07_* drawables, beside the cell text.
 */
public class Family1List7IconSetter extends DefaultIconSetter {

    public Family1List7IconSetter() {
        super("layout_01_list_07", true);
    }
}
