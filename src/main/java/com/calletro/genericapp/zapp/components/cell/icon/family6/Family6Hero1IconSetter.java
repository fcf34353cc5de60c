package com.calletro.genericapp.zapp.components.cell.icon.family6;

import com.calletro.genericapp.zapp.components.cell.icon.DefaultIconSetter;

/**
 * Icons of family 6 hero cells: the layout_06_hero_01_* drawables, on the play button over the image.
 */
public class Family6Hero1IconSetter extends DefaultIconSetter {

    public Family6Hero1IconSetter() {
        super("layout_06_hero_01", false);
    }
}
