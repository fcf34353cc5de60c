package com.calletro.genericapp.zapp.components.cell.icon.family4;

import com.calletro.genericapp.zapp.components.cell.icon.DefaultIconSetter;

/**
 * Icons of family 4 cells with a small image: the layout_04_small_* drawables, beside the cell text.
 */
public class Family4SmallIconSetter extends DefaultIconSetter {

    public Family4SmallIconSetter() {
        super("layout_04_small", true);
    }
}
