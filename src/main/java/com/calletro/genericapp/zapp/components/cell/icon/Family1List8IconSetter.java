package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 list 8 cells: the layout_01_list_08_* drawables, beside the cell text.
 */
public class Family1List8IconSetter extends DefaultIconSetter {

    public Family1List8IconSetter() {
        super("layout_01_list_08", true);
    }
}
