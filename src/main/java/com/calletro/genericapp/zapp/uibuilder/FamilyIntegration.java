/*
 * Returns true only for the two listed family names. Null and any other value give false.
 */
package com.calletro.genericapp.zapp.uibuilder;

public class FamilyIntegration {

    public static boolean isFamilyIntegrated(String family){
        if("FAMILY_5".equals(family) || "FAMILY_1".equals(family))
            return true;

        return false;
    }
}
