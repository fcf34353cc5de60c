package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 list 3 cells: the layout_01_list_03_* drawables, beside the cell text.
 */
public class Family1List3IconSetter extends DefaultIconSetter {

    public Family1List3IconSetter() {
        super("layout_01_list_03", true);
    }
}
