/*
 * Holds one lazily created table from each cell layout to the icon setter object that handles it.
 * Callers reach the single instance through getInstance and look up a setter with
 * getIconSetterByCellLayout. The private constructor fills the table family by family, and no
 * shown method changes it afterwards. Several layouts share a setter class, but every entry gets
 * its own new instance. Some layouts map explicitly to null and layouts never listed also yield
 * null, so callers must handle a null setter.
 */
package com.calletro.genericapp.zapp.components.cell.icon;

import android.support.v4.util.ArrayMap;

import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.components.cell.icon.family3.Family3IconSetter;
import com.calletro.genericapp.zapp.components.cell.icon.family4.Family4LargeIconSetter;
import com.calletro.genericapp.zapp.components.cell.icon.family4.Family4SmallIconSetter;
import com.calletro.genericapp.zapp.components.cell.icon.family5.Family5ListIconSetter;
import com.calletro.genericapp.zapp.components.cell.icon.family6.Family6Hero1IconSetter;
import com.calletro.genericapp.zapp.components.cell.icon.family6.Family6List1IconSetter;
import com.calletro.genericapp.zapp.components.cell.icon.family7.Family7IconSetter;

import java.util.Map;

public class CellLayoutIconSetterMapper {
    /**
     * Set on the first getInstance call; because it is static, every later call anywhere returns
     * this same object.
     */
    private static CellLayoutIconSetterMapper sInstance;
    /**
     * Keyed by CellLayout with values that may be null; it is read only through
     * getIconSetterByCellLayout.
     */
    private Map<ComponentStyle.CellLayout, IconSetter> mCellLayoutIconSetterMap;

    /**
     * Private, so getInstance is the only way to build the table. All setters are created up
     * front, so the first getInstance call bears the whole cost.
     */
    private CellLayoutIconSetterMapper() {
        mCellLayoutIconSetterMap = new ArrayMap<ComponentStyle.CellLayout, IconSetter>();
        // Family 1 layouts each get a setter class of their own, apart from the three mapped to
        // null below.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_01, new Family1List1IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_02, new Family1List2IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_03, new Family1List3IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_04, new Family1List4IconSetter());
        // A null value makes get return null exactly as for a layout with no entry; GRID_03,
        // CAROUSEL_04 and LAYOUT_05_LIST_03 are stored the same way.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_05, null);
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_06, new Family1List6IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_07, new Family1List7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_08, new Family1List8IconSetter());

        // Grid layouts reuse the list pattern: a dedicated class per layout, with GRID_03 stored
        // as null.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_GRID_01, new Family1Grid1IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_GRID_02, new Family1Grid2IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_GRID_03, null);
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_GRID_04, new Family1Grid4IconSetter());

        // Carousel 4 is the only family 1 carousel without a setter.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_01, new Family1Carousel1IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_02, new Family1Carousel2IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_03, new Family1Carousel3IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_04, null);
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_05, new Family1Carousel5IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_06, new Family1Carousel6IconSetter());

        // Both family 2 lists use DefaultIconSetter, each as a separate instance.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_02_LIST_01, new DefaultIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_02_LIST_02, new DefaultIconSetter());

        // All listed family 3 hero, list and horizontal list layouts share Family3IconSetter; any
        // family 3 layout not put here returns null.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_03_HERO_01, new Family3IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_03_HERO_02, new Family3IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_03_HERO_03, new Family3IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_03_LIST_01, new Family3IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_03_LIST_03, new Family3IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_03_HORIZONTAL_LIST_02, new Family3IconSetter());

        // Every family 4 carousel from 01 to 12 uses the large setter.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_01, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_02, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_03, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_04, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_05, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_06, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_07, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_08, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_09, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_10, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_11, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_12, new Family4LargeIconSetter());

        // Both family 4 grids also take the large setter.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_GRID_01, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_GRID_02, new Family4LargeIconSetter());

        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_01, new Family4LargeIconSetter());
        // Family 4 lists split by size: LIST_02 and LIST_06 take the small setter, while LIST_01,
        // 05, 07 and 08 take the large one.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_02, new Family4SmallIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_05, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_06, new Family4SmallIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_07, new Family4LargeIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_08, new Family4LargeIconSetter());

        // Family 5 lists share one setter class, except LIST_03, which is put last with null.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_01, new Family5ListIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_02, new Family5ListIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_04, new Family5ListIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_05, new Family5ListIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_06, new Family5ListIconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_03, null);

        // The family 6 hero and list layouts use different setter classes.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_06_HERO_01, new Family6Hero1IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_06_LIST_01, new Family6List1IconSetter());

        // Every listed family 7 layout (list, grid, hero and horizontal list) shares
        // Family7IconSetter.
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_LIST_01, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_LIST_02, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_LIST_03, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_LIST_04, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_GRID_01, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_GRID_02, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_HERO_01, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_HERO_02, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_HORIZONTAL_LIST_01, new Family7IconSetter());
        mCellLayoutIconSetterMap.put(ComponentStyle.CellLayout.LAYOUT_07_HORIZONTAL_LIST_02, new Family7IconSetter());
    }

    /**
     * Because the method is synchronized, the null check and the creation happen as one step, so
     * two threads making the first call cannot build two mappers; each call takes the lock, even
     * after creation.
     */
    public static synchronized CellLayoutIconSetterMapper getInstance() {
        if (sInstance == null) {
            sInstance = new CellLayoutIconSetterMapper();
        }

        return sInstance;
    }

    /**
     * Returns null both for layouts stored with null and for layouts absent from the table; for
     * example, LAYOUT_04_LIST_06 yields a Family4SmallIconSetter, while LAYOUT_01_GRID_03 yields
     * null.
     */
    public IconSetter getIconSetterByCellLayout(ComponentStyle.CellLayout cellLayout) {
        return mCellLayoutIconSetterMap.get(cellLayout);
    }
}
