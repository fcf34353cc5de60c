package com.calletro.genericapp.zapp.components.cell.aspectratio.family7;

import com.calletro.genericapp.zapp.LayoutFamily;
import com.calletro.genericapp.zapp.components.cell.aspectratio.SectionPickerAspectRatioSetter;

/**
 * Family 7 section pickers: the ratios family 2 and family 4 give theirs (AspectRatioManager).
 */
public class Family7SectionPickerAspectRatioSetter extends SectionPickerAspectRatioSetter {
    public Family7SectionPickerAspectRatioSetter() {
        super(0.04f, 0.12f, LayoutFamily.FAMILY_7);
    }
}
