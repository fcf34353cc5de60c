package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 grid 1 cells: the layout_01_grid_01_* drawables, on the play button over the image.
 */
public class Family1Grid1IconSetter extends DefaultIconSetter {

    public Family1Grid1IconSetter() {
        super("layout_01_grid_01", false);
    }
}
