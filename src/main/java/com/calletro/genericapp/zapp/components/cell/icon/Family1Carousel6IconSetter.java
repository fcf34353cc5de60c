package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 carousel 6 cells: the layout_01_carousel_06_* drawables, on the play button over the image.
 */
public class Family1Carousel6IconSetter extends DefaultIconSetter {

    public Family1Carousel6IconSetter() {
        super("layout_01_carousel_06", false);
    }
}
