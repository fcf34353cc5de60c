/*
 * Maps each layout family to a table of aspect-ratio setters and uses it to turn a component's
 * metadata into its resized form. A static block fills one inner table per family, keyed by either
 * a component type (tickers, pickers, web views, tab bars and the like) or a cell layout, and
 * stores all seven in a shared registry when the class loads. Process first looks up the component
 * type in the chosen family's table and applies that setter. Only when that key has no entry does
 * it look up the cell layout, and if neither matches, the given metadata comes back unchanged. The
 * per-call result travels through the resultMetaData field, which process resets on entry.
 */
package com.calletro.genericapp.zapp.components.cell;

import android.support.v4.util.ArrayMap;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.LayoutFamily;
import com.calletro.genericapp.zapp.components.cell.aspectratio.AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.CustomAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.EmptyAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Grid1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Grid2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Grid3AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Grid4AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Hero1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Hero2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Hero3AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Hero5AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1Hero6AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1List1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1List2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1List3AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1List4AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1List6AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1List7AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1List8AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1SectionPickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family1TickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family2List1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family2List2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family2SectionPickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family2TickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Grid1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Grid2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero10AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero11AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero12AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero3AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero5AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero6AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero7AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero8AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4Hero9AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4List1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4List2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4List5AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4List7AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family4List8AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family5HtmlTicker1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family5HtmlTicker2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family5List1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family5List3AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.Family5List4AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.SectionPickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3Grid1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3Hero1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3Hero2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3Hero3AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3HorizontalList1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3HorizontalList2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3List1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3List2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3List3AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3SectionPickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family3.Family3TickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family6.Family6ButtonAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family6.Family6Grid1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family6.Family6Hero1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family6.Family6HorizontalList1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family6.Family6HorizontalList2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family6.Family6List1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family6.Family6SectionPickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family6.Family6TickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7ButtonAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7Grid1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7HeroAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7HorizontalList1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7HorizontalList2AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7List1AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7List3AspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7SectionPickerAspectRatioSetter;
import com.calletro.genericapp.zapp.components.cell.aspectratio.family7.Family7TickerAspectRatioSetter;
import com.calletro.genericapp.zapp.model.ZappScreen;

import java.util.Map;

/**
 * Instances carry only the per-call result field. The lookup tables are static and shared by every
 * instance, so any two managers resolve the same family and key to the very same setter object.
 */
public class AspectRatioManager {

    /**
     * The outer key is the family. The inner key is Enum<?> because one table holds both
     * ComponentStyle.CellLayout and ZappScreen.ZappComponentType constants. Those are distinct
     * enum types, so a lookup with a value of one type can never return an entry stored under the
     * other. It is filled once at class load and never modified by this class afterwards.
     */
    private static Map<LayoutFamily,Map<Enum<?>,AspectRatioSetter>> familyAspectRatioMap = new ArrayMap<>();
    
    static {

        Map<Enum<?>, AspectRatioSetter> familyMap1 = new ArrayMap<>();

        // ** Regular Cells **//
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_GRID_01, new Family1Grid1AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_GRID_02, new Family1Grid2AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_GRID_03, new Family1Grid3AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_GRID_04, new Family1Grid4AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_01, new Family1Hero1AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_02, new Family1Hero2AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_03, new Family1Hero3AspectRatioSetter());
        // Carousel 04 uses the same setter class as carousel 01, so changing
        // Family1Hero1AspectRatioSetter changes both layouts, although each key holds its own
        // instance.
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_04, new Family1Hero1AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_05, new Family1Hero5AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_CAROUSEL_06, new Family1Hero6AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_01, new Family1List1AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_02, new Family1List2AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_03, new Family1List3AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_04, new Family1List4AspectRatioSetter());
        // List 05 shares the Family1List3 setter class with list 03.
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_05, new Family1List3AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_06, new Family1List6AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_07, new Family1List7AspectRatioSetter());
        familyMap1.put(ComponentStyle.CellLayout.LAYOUT_01_LIST_08, new Family1List8AspectRatioSetter());

        // ** Top & Bottom Cells **//
        familyMap1.put(ZappScreen.ZappComponentType.HTML_TICKER, new Family1TickerAspectRatioSetter());
        // WEB_VIEW, TAB_BAR and SCREEN_PICKER get the empty setter rather than being left out.
        // Because an entry exists, process treats the component as handled and never falls back to
        // the cell layout's setter, whatever that layout is.
        familyMap1.put(ZappScreen.ZappComponentType.WEB_VIEW, new EmptyAspectRatioSetter());
        familyMap1.put(ZappScreen.ZappComponentType.TAB_BAR, new EmptyAspectRatioSetter());
        familyMap1.put(ZappScreen.ZappComponentType.SCREEN_PICKER, new EmptyAspectRatioSetter());
        // In this block only the ticker and the section picker use family-specific setter classes;
        // the other three entries use the empty setter.
        familyMap1.put(ZappScreen.ZappComponentType.SECTION_PICKER, new Family1SectionPickerAspectRatioSetter());

        // Family 2 registers just two cell layouts. Any other cell layout passed with FAMILY_2,
        // combined with a component type not listed here, finds nothing and leaves the metadata
        // unchanged.
        Map<Enum<?>, AspectRatioSetter> familyMap2 = new ArrayMap<>();

        // ** Regular Cells **//
        familyMap2.put(ComponentStyle.CellLayout.LAYOUT_02_LIST_01, new Family2List1AspectRatioSetter());
        familyMap2.put(ComponentStyle.CellLayout.LAYOUT_02_LIST_02, new Family2List2AspectRatioSetter());

        // ** Top & Bottom Cells **//
        familyMap2.put(ZappScreen.ZappComponentType.HTML_TICKER, new Family2TickerAspectRatioSetter());
        familyMap2.put(ZappScreen.ZappComponentType.WEB_VIEW, new EmptyAspectRatioSetter());
        familyMap2.put(ZappScreen.ZappComponentType.TAB_BAR, new EmptyAspectRatioSetter());
        familyMap2.put(ZappScreen.ZappComponentType.SCREEN_PICKER, new EmptyAspectRatioSetter());
        familyMap2.put(ZappScreen.ZappComponentType.SECTION_PICKER, new Family2SectionPickerAspectRatioSetter());


        // Every family 3 key has its own setter class; none is shared between two keys, unlike in
        // families 1, 4, 5 and 7.
        Map<Enum<?>, AspectRatioSetter> familyMap3 = new ArrayMap<>();

        // ** Regular Cells **//
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_HERO_01, new Family3Hero1AspectRatioSetter());
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_HERO_02, new Family3Hero2AspectRatioSetter());
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_HERO_03, new Family3Hero3AspectRatioSetter());
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_LIST_01, new Family3List1AspectRatioSetter());
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_LIST_02, new Family3List2AspectRatioSetter());
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_LIST_03, new Family3List3AspectRatioSetter());
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_GRID_01, new Family3Grid1AspectRatioSetter());
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_HORIZONTAL_LIST_01, new Family3HorizontalList1AspectRatioSetter());
        familyMap3.put(ComponentStyle.CellLayout.LAYOUT_03_HORIZONTAL_LIST_02, new Family3HorizontalList2AspectRatioSetter());

        // ** Top & Bottom Cells **//
        familyMap3.put(ZappScreen.ZappComponentType.HTML_TICKER, new Family3TickerAspectRatioSetter());
        familyMap3.put(ZappScreen.ZappComponentType.WEB_VIEW, new EmptyAspectRatioSetter());
        familyMap3.put(ZappScreen.ZappComponentType.TAB_BAR, new EmptyAspectRatioSetter());
        familyMap3.put(ZappScreen.ZappComponentType.SCREEN_PICKER, new EmptyAspectRatioSetter());
        familyMap3.put(ZappScreen.ZappComponentType.SECTION_PICKER, new Family3SectionPickerAspectRatioSetter());


        // Family 4 is the only table that mixes constructor-configured setters
        // (CustomAspectRatioSetter and SectionPickerAspectRatioSetter) with per-layout classes. It
        // is also the only one with STANDINGS and FIXTURES entries.
        Map<Enum<?>, AspectRatioSetter> familyMap4 = new ArrayMap<>();

        // ** Regular Cells **//
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_01, new Family4Hero1AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_02, new Family4Hero2AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_03, new Family4Hero3AspectRatioSetter());
        // Carousel 04 reuses carousel 03's setter class.
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_04, new Family4Hero3AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_05, new Family4Hero5AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_06, new Family4Hero6AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_07, new Family4Hero7AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_08, new Family4Hero8AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_09, new Family4Hero9AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_10, new Family4Hero10AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_11, new Family4Hero11AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_CAROUSEL_12, new Family4Hero12AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_01, new Family4List1AspectRatioSetter());
        // Lists 02 and 06 are given the empty setter. With FAMILY_4 those layouts therefore still
        // count as matched in the cell-layout lookup, and the result is whatever the empty setter
        // returns.
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_02, new EmptyAspectRatioSetter());
        // Lists 03 and 04 both use the Family4List2 setter class.
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_03, new Family4List2AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_04, new Family4List2AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_05, new Family4List5AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_06, new EmptyAspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_07, new Family4List7AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_LIST_08, new Family4List8AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_GRID_01, new Family4Grid1AspectRatioSetter());
        familyMap4.put(ComponentStyle.CellLayout.LAYOUT_04_GRID_02, new Family4Grid2AspectRatioSetter());

        // ** Top & Bottom Cells **//
        familyMap4.put(ZappScreen.ZappComponentType.HTML_TICKER, new CustomAspectRatioSetter(0.04f, 0.12f));
        familyMap4.put(ZappScreen.ZappComponentType.WEB_VIEW, new EmptyAspectRatioSetter());
        familyMap4.put(ZappScreen.ZappComponentType.TAB_BAR, new EmptyAspectRatioSetter());
        familyMap4.put(ZappScreen.ZappComponentType.SCREEN_PICKER, new EmptyAspectRatioSetter());
        // This entry receives the same 0.04f and 0.12f pair as the HTML_TICKER entry above, plus
        // FAMILY_4. The two pairs are written separately, so editing the ticker's values does not
        // change this one.
        familyMap4.put(ZappScreen.ZappComponentType.SECTION_PICKER, new SectionPickerAspectRatioSetter(0.04f, 0.12f, LayoutFamily.FAMILY_4));
        // STANDINGS and FIXTURES exist only in this family's table. In every other family these
        // component types find no entry and fall through to the cell-layout lookup.
        familyMap4.put(ZappScreen.ZappComponentType.STANDINGS, new EmptyAspectRatioSetter());
        familyMap4.put(ZappScreen.ZappComponentType.FIXTURES, new EmptyAspectRatioSetter());


        // ** Regular Cells **//
        Map<Enum<?>, AspectRatioSetter> familyMap5 = new ArrayMap<>();
        // Among component-type keys, family 5 has only SCREEN_PICKER, so HTML_TICKER, WEB_VIEW,
        // TAB_BAR and SECTION_PICKER fall through to the cell layout here. Example: FAMILY_5 with
        // HTML_TICKER and LAYOUT_05_TICKER_01 misses in the component lookup, then resolves the
        // cell layout and applies Family5HtmlTicker1AspectRatioSetter.
        familyMap5.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_01, new Family5List1AspectRatioSetter());
        // List 02 reuses list 01's setter class.
        familyMap5.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_02, new Family5List1AspectRatioSetter());
        familyMap5.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_03, new Family5List3AspectRatioSetter());
        familyMap5.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_04, new Family5List4AspectRatioSetter());
        // Lists 04, 05 and 06 all use the Family5List4 setter class.
        familyMap5.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_05, new Family5List4AspectRatioSetter());
        familyMap5.put(ComponentStyle.CellLayout.LAYOUT_05_LIST_06, new Family5List4AspectRatioSetter());
        // Family 5 registers its two tickers as cell layouts with distinct setters, not under the
        // HTML_TICKER component type.
        familyMap5.put(ComponentStyle.CellLayout.LAYOUT_05_TICKER_01, new Family5HtmlTicker1AspectRatioSetter());
        familyMap5.put(ComponentStyle.CellLayout.LAYOUT_05_TICKER_02, new Family5HtmlTicker2AspectRatioSetter());

        // ** Top & Bottom Cells **//
        familyMap5.put(ZappScreen.ZappComponentType.SCREEN_PICKER, new EmptyAspectRatioSetter());


        // ** Regular Cells **//
        Map<Enum<?>, AspectRatioSetter> familyMap6 = new ArrayMap<>();
        // Family 6 gives each cell layout its own setter class. Its BUTTON layout is registered
        // only in families 6 and 7.
        familyMap6.put(ComponentStyle.CellLayout.LAYOUT_06_HERO_01, new Family6Hero1AspectRatioSetter());
        familyMap6.put(ComponentStyle.CellLayout.LAYOUT_06_LIST_01, new Family6List1AspectRatioSetter());
        familyMap6.put(ComponentStyle.CellLayout.LAYOUT_06_GRID_01, new Family6Grid1AspectRatioSetter());
        familyMap6.put(ComponentStyle.CellLayout.LAYOUT_06_HORIZONTAL_LIST_01, new Family6HorizontalList1AspectRatioSetter());
        familyMap6.put(ComponentStyle.CellLayout.LAYOUT_06_HORIZONTAL_LIST_02, new Family6HorizontalList2AspectRatioSetter());
        familyMap6.put(ComponentStyle.CellLayout.LAYOUT_06_BUTTON_01, new Family6ButtonAspectRatioSetter());
        // ** Top & Bottom Cells **//
        familyMap6.put(ZappScreen.ZappComponentType.HTML_TICKER, new Family6TickerAspectRatioSetter());
        familyMap6.put(ZappScreen.ZappComponentType.WEB_VIEW, new EmptyAspectRatioSetter());
        familyMap6.put(ZappScreen.ZappComponentType.TAB_BAR, new EmptyAspectRatioSetter());
        familyMap6.put(ZappScreen.ZappComponentType.SCREEN_PICKER, new EmptyAspectRatioSetter());
        familyMap6.put(ZappScreen.ZappComponentType.SECTION_PICKER, new Family6SectionPickerAspectRatioSetter());

        // ** Regular Cells **//
        Map<Enum<?>, AspectRatioSetter> familyMap7 = new ArrayMap<>();
        // In family 7, most layouts come in pairs that share one setter class: lists 01/02, lists
        // 03/04, heroes 01/02 and grids 01/02. The two horizontal lists and the button each have
        // their own class.
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_LIST_01, new Family7List1AspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_LIST_02, new Family7List1AspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_LIST_03, new Family7List3AspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_LIST_04, new Family7List3AspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_HERO_01, new Family7HeroAspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_HERO_02, new Family7HeroAspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_GRID_01, new Family7Grid1AspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_GRID_02, new Family7Grid1AspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_HORIZONTAL_LIST_01, new Family7HorizontalList1AspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_HORIZONTAL_LIST_02, new Family7HorizontalList2AspectRatioSetter());
        familyMap7.put(ComponentStyle.CellLayout.LAYOUT_07_BUTTON_01, new Family7ButtonAspectRatioSetter());
        // ** Top & Bottom Cells **//
        familyMap7.put(ZappScreen.ZappComponentType.HTML_TICKER, new Family7TickerAspectRatioSetter());
        familyMap7.put(ZappScreen.ZappComponentType.WEB_VIEW, new EmptyAspectRatioSetter());
        familyMap7.put(ZappScreen.ZappComponentType.TAB_BAR, new EmptyAspectRatioSetter());
        familyMap7.put(ZappScreen.ZappComponentType.SCREEN_PICKER, new EmptyAspectRatioSetter());
        familyMap7.put(ZappScreen.ZappComponentType.SECTION_PICKER, new Family7SectionPickerAspectRatioSetter());


        // These puts run after all inner tables are filled and during class initialisation, so the
        // registry is complete before any process call can read it.
        familyAspectRatioMap.put(LayoutFamily.FAMILY_1, familyMap1);
        familyAspectRatioMap.put(LayoutFamily.FAMILY_2, familyMap2);
        familyAspectRatioMap.put(LayoutFamily.FAMILY_3, familyMap3);
        familyAspectRatioMap.put(LayoutFamily.FAMILY_4, familyMap4);
        familyAspectRatioMap.put(LayoutFamily.FAMILY_5, familyMap5);
        familyAspectRatioMap.put(LayoutFamily.FAMILY_6, familyMap6);
        familyAspectRatioMap.put(LayoutFamily.FAMILY_7, familyMap7);
    }

    /**
     * Returns the registry object itself, not a copy. A caller that adds or replaces entries
     * changes the lookup for every AspectRatioManager, now and in later calls.
     */
    public static Map<LayoutFamily, Map<Enum<?>, AspectRatioSetter>> getFamilyAspectRatioMap() {
        return familyAspectRatioMap;
    }

    /**
     * Holds the outcome of the current process call: the given metadata itself until a setter is
     * found, so a call that matches nothing returns it unchanged.
     */
    private ComponentMetaData resultMetaData;

    /**
     * The component type is tried before the cell layout, so a component-type entry always wins,
     * and componentMetaData goes to at most one setter's apply along with landscape. Example:
     * FAMILY_1 with WEB_VIEW and LAYOUT_01_LIST_01 resolves WEB_VIEW to the empty setter and
     * returns its result; Family1List1AspectRatioSetter is never applied.
     */
    public ComponentMetaData process(ComponentMetaData componentMetaData, LayoutFamily layoutFamily, ZappScreen.ZappComponentType zappScreenComponentType,
                                     ComponentStyle.CellLayout cellLayout, boolean landscape){

        // Resetting the field before the lookups means a result from an earlier call cannot be
        // returned by this one when neither lookup matches.
        resultMetaData = componentMetaData;
        // The boolean reports whether an entry existed, not what the setter did, so an empty
        // setter still stops the fallback below.
        if (!handleComponentAspectRatio(componentMetaData, layoutFamily, zappScreenComponentType, landscape)){
            handleCellAspectRatio(componentMetaData, layoutFamily, cellLayout, landscape);
        }

        // This is either the chosen setter's return value or the original metadata reference.
        return resultMetaData;
    }

    /**
     * Only the component-type key is looked up here, and whatever apply returns becomes the
     * result.
     */
    private boolean handleComponentAspectRatio(ComponentMetaData componentMetaData, LayoutFamily layoutFamily,
                                               ZappScreen.ZappComponentType zappScreenComponentType, boolean landscape){
        // It stays false when the family table has no entry for the type. That includes a null
        // type, since no entry is stored under null.
        boolean specificComponentHandled = false;

        AspectRatioSetter aspectRatioSetter = getAspectRatioSetter(layoutFamily, zappScreenComponentType);
        if (aspectRatioSetter != null){
            specificComponentHandled = true;
            // At most one setter runs per process call: this one or the cell-layout one, never
            // both.
            resultMetaData = aspectRatioSetter.apply(componentMetaData, landscape);
        }

        return specificComponentHandled;
    }

    /**
     * Fallback used only when the component type has no entry. If the cell layout has no entry
     * either, resultMetaData stays the given metadata.
     */
    private void handleCellAspectRatio(ComponentMetaData componentMetaData, LayoutFamily layoutFamily,
                                       ComponentStyle.CellLayout cellLayout, boolean landscape){
        // The same two-level lookup as the component path, keyed by the CellLayout constant
        // instead.
        AspectRatioSetter aspectRatioSetter = getAspectRatioSetter(layoutFamily, cellLayout);
        if (aspectRatioSetter != null){
            resultMetaData = aspectRatioSetter.apply(componentMetaData, landscape);
        }
    }

    /**
     * Both paths use this lookup. It returns null when the family's table has no entry for
     * layoutType, and both callers read null as no match.
     */
    private AspectRatioSetter getAspectRatioSetter(LayoutFamily layoutFamily, Enum<?> layoutType){
        // layoutFamily must be one of the seven families registered in the static block. Any other
        // value, including null, yields no table, and the next line then throws
        // NullPointerException instead of returning null.
        Map<Enum<?>, AspectRatioSetter> aspectRatioMap = familyAspectRatioMap.get(layoutFamily);

        // ArrayMap.get returns null for a key that was never put, which is how an unlisted type or
        // layout reaches the no-match branch in the callers.
        return aspectRatioMap.get(layoutType);
    }
}
