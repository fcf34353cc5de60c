/*
 * Sets the section picker's own aspect ratio by orientation, then takes its last child as the
 * dropdown. That child goes through the family 2 setter that AspectRatioManager holds for the
 * child's cell layout. The result is appended to a new metadata object built from the picker. The
 * input is changed as well: its ratio is set and its last child is removed before the copy is
 * made.
 */
package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.LayoutFamily;
import com.calletro.genericapp.zapp.components.cell.AspectRatioManager;

import java.util.Map;

public class Family2SectionPickerAspectRatioSetter implements AspectRatioSetter {
    @Override
    public ComponentMetaData apply(ComponentMetaData data, boolean isPortrait) {
        // This sets setAspectRatio on data itself, not the cell ratio used by the other setters:
        // 0.04 in portrait, 0.12 in landscape.
        data.setAspectRatio(isPortrait ? 0.04f : 0.12f);

        // The dropdown is taken to be the last child; with three children, index 2 is removed from
        // data's list, and an empty list gives index -1, on which remove throws.
        int dropdownIndex = data.getComponents().size() - 1;
        ComponentMetaData dropdown = data.getComponents().remove(dropdownIndex);
        Map<Enum<?>, AspectRatioSetter> aspectRatioSetterMap =
                AspectRatioManager.getFamilyAspectRatioMap().get(LayoutFamily.FAMILY_2);
        // The setter is chosen by the dropdown's own cell layout within the family 2 map, and the
        // lookup result is used directly.
        AspectRatioSetter aspectRatioSetter = aspectRatioSetterMap.get(dropdown.getComponentStyle().getCellLayout());
        ComponentMetaData processedDropdown = aspectRatioSetter.apply(dropdown, isPortrait);

        ComponentMetaData newComponentMetaData = new ComponentMetaData(data);
        // add appends, so the processed dropdown ends up last in the new object's component list,
        // the same position it was taken from.
        newComponentMetaData.getComponents().add(processedDropdown);
        return newComponentMetaData;
    }
}
