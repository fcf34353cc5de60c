package com.calletro.genericapp.zapp.components.cell.icon.family3;

import com.calletro.genericapp.zapp.components.cell.icon.DefaultIconSetter;

/**
 * Icons of family 3 cells: the layout_03_* drawables, on the play button over the image.
 */
public class Family3IconSetter extends DefaultIconSetter {

    public Family3IconSetter() {
        super("layout_03", false);
    }
}
