package com.calletro.genericapp.zapp.components.cell.icon.family7;

import com.calletro.genericapp.zapp.components.cell.icon.DefaultIconSetter;

/**
 * Icons of family 7 cells: the layout_07_* drawables, on the play button over the image.
 */
public class Family7IconSetter extends DefaultIconSetter {

    public Family7IconSetter() {
        super("layout_07", false);
    }
}
