package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 carousel 1 cells: the layout_01_carousel_01_* drawables, on the play button over the image.
 */
public class Family1Carousel1IconSetter extends DefaultIconSetter {

    public Family1Carousel1IconSetter() {
        super("layout_01_carousel_01", false);
    }
}
