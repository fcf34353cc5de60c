package com.calletro.genericapp.zapp;

/**
 * The UI builder's layout families. A component names its family as a string
 * ("FAMILY_4", ComponentMetaData.getLayoutFamily()); the cell styling tables
 * (AspectRatioManager, PaddingManager) are keyed by these constants.
 */
public enum LayoutFamily {
    FAMILY_1,
    FAMILY_2,
    FAMILY_3,
    FAMILY_4,
    FAMILY_5,
    FAMILY_6,
    FAMILY_7
}
