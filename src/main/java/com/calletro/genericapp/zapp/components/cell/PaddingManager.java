/*
 * Sends a component's padding setup to one setter per layout family. The family name stored on the
 * metadata is resolved to a LayoutFamily constant, which picks a PaddingSetter from a map filled
 * when the manager is built. That setter's apply is then called with the first and last position
 * flags. Whatever apply returns is not used: the same object that came in is returned, whether or
 * not a setter ran.
 */
package com.calletro.genericapp.zapp.components.cell;

import android.support.v4.util.ArrayMap;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.utils.EnumUtil;
import com.calletro.genericapp.zapp.LayoutFamily;
import com.calletro.genericapp.zapp.components.cell.padding.Family1PaddingSetter;
import com.calletro.genericapp.zapp.components.cell.padding.Family2PaddingSetter;
import com.calletro.genericapp.zapp.components.cell.padding.Family3PaddingSetter;
import com.calletro.genericapp.zapp.components.cell.padding.Family4PaddingSetter;
import com.calletro.genericapp.zapp.components.cell.padding.Family5PaddingSetter;
import com.calletro.genericapp.zapp.components.cell.padding.Family6PaddingSetter;
import com.calletro.genericapp.zapp.components.cell.padding.Family7PaddingSetter;
import com.calletro.genericapp.zapp.components.cell.padding.PaddingSetter;
import com.calletro.util.StringUtil;

import java.util.Map;

public class PaddingManager {
    /**
     * One setter per family, keyed by the enum constant that process resolves from the metadata's
     * family name; only the seven families put below have an entry.
     */
    private Map<LayoutFamily, PaddingSetter> familyPaddingSetterMap = new ArrayMap<LayoutFamily, PaddingSetter>();

    {
        // This instance initializer runs for each new PaddingManager before any constructor body,
        // so every manager builds its own seven setter objects; a family missing here is skipped
        // by process.
        familyPaddingSetterMap.put(LayoutFamily.FAMILY_1, new Family1PaddingSetter());
        familyPaddingSetterMap.put(LayoutFamily.FAMILY_2, new Family2PaddingSetter());
        familyPaddingSetterMap.put(LayoutFamily.FAMILY_3, new Family3PaddingSetter());
        familyPaddingSetterMap.put(LayoutFamily.FAMILY_4, new Family4PaddingSetter());
        familyPaddingSetterMap.put(LayoutFamily.FAMILY_5, new Family5PaddingSetter());
        familyPaddingSetterMap.put(LayoutFamily.FAMILY_6, new Family6PaddingSetter());
        familyPaddingSetterMap.put(LayoutFamily.FAMILY_7, new Family7PaddingSetter());
    }

    /**
     * A null data or an empty family name skips all work, and the input (possibly null) is
     * returned as is.
     */
    public ComponentMetaData process(ComponentMetaData data, boolean isFirst, boolean isLast) {
        if (data != null) {
            if (StringUtil.isNotEmpty(data.getLayoutFamily())) {
                // The stored name is turned into the enum constant that keys the map; for example,
                // a name matching FAMILY_3 selects the Family3PaddingSetter built above.
                LayoutFamily layoutFamily = EnumUtil.getEnumByName(LayoutFamily.class, data.getLayoutFamily());
                PaddingSetter paddingSetter = familyPaddingSetterMap.get(layoutFamily);
                // With no setter for the resolved family, the lookup gives null and data is
                // returned without any padding change.
                if (paddingSetter != null) {
                    paddingSetter.apply(data, isFirst, isLast);
                }
            }
        }

        return data;
    }
}
