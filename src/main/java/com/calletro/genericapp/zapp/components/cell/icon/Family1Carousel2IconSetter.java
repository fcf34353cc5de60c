package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 carousel 2 cells: the layout_01_carousel_02_* drawables, on the play button over the image.
 */
public class Family1Carousel2IconSetter extends DefaultIconSetter {

    public Family1Carousel2IconSetter() {
        super("layout_01_carousel_02", false);
    }
}
