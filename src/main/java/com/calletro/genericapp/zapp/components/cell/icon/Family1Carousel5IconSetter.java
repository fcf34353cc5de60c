package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 carousel 5 cells: the layout_01_carousel_05_* drawables, on the play button over the image.
 */
public class Family1Carousel5IconSetter extends DefaultIconSetter {

    public Family1Carousel5IconSetter() {
        super("layout_01_carousel_05", false);
    }
}
