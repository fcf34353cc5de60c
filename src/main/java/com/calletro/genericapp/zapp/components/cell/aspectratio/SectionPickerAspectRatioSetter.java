package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.LayoutFamily;
import com.calletro.genericapp.zapp.components.cell.AspectRatioManager;

import java.util.Map;

/**
 * A section picker of the given family, in the way of Family2SectionPickerAspectRatioSetter: the
 * picker gets the portrait or landscape ratio, and its last child (the dropdown) goes through the
 * family's setter for its cell layout.
 */
public class SectionPickerAspectRatioSetter implements AspectRatioSetter {

    private final float portraitRatio;
    private final float landscapeRatio;
    private final LayoutFamily layoutFamily;

    public SectionPickerAspectRatioSetter(float portraitRatio, float landscapeRatio, LayoutFamily layoutFamily) {
        this.portraitRatio = portraitRatio;
        this.landscapeRatio = landscapeRatio;
        this.layoutFamily = layoutFamily;
    }

    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        data.setAspectRatio(isPortrait ? portraitRatio : landscapeRatio);

        ComponentMetaData dropdown = data.getComponents().remove(data.getComponents().size() - 1);
        Map<Enum<?>, AspectRatioSetter> aspectRatioSetterMap =
                AspectRatioManager.getFamilyAspectRatioMap().get(layoutFamily);
        ComponentMetaData processedDropdown = aspectRatioSetterMap
                .get(dropdown.getComponentStyle().getCellLayout()).apply(dropdown, isPortrait);

        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
        newComponentMetaData.getComponents().add(processedDropdown);
        return newComponentMetaData;
    }
}
