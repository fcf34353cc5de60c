package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 grid 2 cells: the layout_01_grid_02_* drawables, on the play button over the image.
 */
public class Family1Grid2IconSetter extends DefaultIconSetter {

    public Family1Grid2IconSetter() {
        super("layout_01_grid_02", false);
    }
}
