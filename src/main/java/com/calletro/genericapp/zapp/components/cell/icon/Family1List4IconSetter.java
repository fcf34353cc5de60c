package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 list 4 cells: the layout_01_list_04_* drawables, beside the cell text.
 */
public class Family1List4IconSetter extends DefaultIconSetter {

    public Family1List4IconSetter() {
        super("layout_01_list_04", true);
    }
}
