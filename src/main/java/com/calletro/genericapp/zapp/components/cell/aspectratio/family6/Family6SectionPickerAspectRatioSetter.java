package com.calletro.genericapp.zapp.components.cell.aspectratio.family6;

import com.calletro.genericapp.zapp.LayoutFamily;
import com.calletro.genericapp.zapp.components.cell.aspectratio.SectionPickerAspectRatioSetter;

/**
 * Family 6 section pickers: the ratios family 2 and family 4 give theirs (AspectRatioManager).
 */
public class Family6SectionPickerAspectRatioSetter extends SectionPickerAspectRatioSetter {
    public Family6SectionPickerAspectRatioSetter() {
        super(0.04f, 0.12f, LayoutFamily.FAMILY_6);
    }
}
