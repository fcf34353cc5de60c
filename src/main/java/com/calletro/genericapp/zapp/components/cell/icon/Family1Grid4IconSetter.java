package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 grid 4 cells: the layout_01_grid_04_* drawables, on the play button over the image.
 */
public class Family1Grid4IconSetter extends DefaultIconSetter {

    public Family1Grid4IconSetter() {
        super("layout_01_grid_04", false);
    }
}
