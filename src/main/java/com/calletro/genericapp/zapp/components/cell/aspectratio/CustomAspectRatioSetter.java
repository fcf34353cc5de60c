package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;

/**
 * Sets the component's own ratio to the given portrait or landscape value (the top and bottom
 * components, such as tickers).
 */
public class CustomAspectRatioSetter implements AspectRatioSetter {

    private final float portraitRatio;
    private final float landscapeRatio;

    public CustomAspectRatioSetter(float portraitRatio, float landscapeRatio) {
        this.portraitRatio = portraitRatio;
        this.landscapeRatio = landscapeRatio;
    }

    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
        newComponentMetaData.setAspectRatio(isPortrait ? portraitRatio : landscapeRatio);

        return newComponentMetaData;
    }
}
