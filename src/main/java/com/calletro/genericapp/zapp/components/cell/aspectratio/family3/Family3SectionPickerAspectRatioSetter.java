package com.calletro.genericapp.zapp.components.cell.aspectratio.family3;

import com.calletro.genericapp.zapp.LayoutFamily;
import com.calletro.genericapp.zapp.components.cell.aspectratio.SectionPickerAspectRatioSetter;

/**
 * Family 3 section pickers: the ratios family 2 and family 4 give theirs (AspectRatioManager).
 */
public class Family3SectionPickerAspectRatioSetter extends SectionPickerAspectRatioSetter {
    public Family3SectionPickerAspectRatioSetter() {
        super(0.04f, 0.12f, LayoutFamily.FAMILY_3);
    }
}
