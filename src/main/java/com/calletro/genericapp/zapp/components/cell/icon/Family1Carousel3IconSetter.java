package com.calletro.genericapp.zapp.components.cell.icon;

/**
 * Icons of family 1 carousel 3 cells: the layout_01_carousel_03_* drawables, on the play button over the image.
 */
public class Family1Carousel3IconSetter extends DefaultIconSetter {

    public Family1Carousel3IconSetter() {
        super("layout_01_carousel_03", false);
    }
}
