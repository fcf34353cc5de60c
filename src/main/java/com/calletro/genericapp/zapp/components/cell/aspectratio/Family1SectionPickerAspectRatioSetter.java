package com.calletro.genericapp.zapp.components.cell.aspectratio;

import com.calletro.genericapp.zapp.LayoutFamily;

/**
 * Family 1 section pickers: the ratios family 2 and family 4 give theirs (AspectRatioManager).
 */
public class Family1SectionPickerAspectRatioSetter extends SectionPickerAspectRatioSetter {
    public Family1SectionPickerAspectRatioSetter() {
        super(0.04f, 0.12f, LayoutFamily.FAMILY_1);
    }
}
