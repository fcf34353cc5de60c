package com.calletro.genericapp.zapp.components.cell.icon.family4;

import com.calletro.genericapp.zapp.components.cell.icon.DefaultIconSetter;

/**
 * Icons of family 4 cells with a large image: the layout_04_large_* drawables, on the play button over the image.
 */
public class Family4LargeIconSetter extends DefaultIconSetter {

    public Family4LargeIconSetter() {
        super("layout_04_large", false);
    }
}
