package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 list 6 cells: the layout_01_list_06_* drawables, beside the cell text.
 */
public class Family1List6IconSetter extends DefaultIconSetter {

    public Family1List6IconSetter() {
        super("layout_01_list_06", true);
    }
}
