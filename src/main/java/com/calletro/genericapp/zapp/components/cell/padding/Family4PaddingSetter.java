/*
 * Adjusts a family 4 component and its child cells for phone or tablet display, using per-layout
 * override tables that instance initializers fill when the object is built. apply zeroes the
 * component's divider height, may mark its header clickable, then looks up each cell's layout name
 * in the table picked by getParams and writes side padding, inner spacing, column count or
 * component layout onto that cell. When a matched entry lacks a spacing key, side padding falls
 * back to 0 and inner spacing to 12. The tables use the same 22 server layout names that
 * Family4CellLayoutMapper accepts.
 */
package com.calletro.genericapp.zapp.components.cell.padding;

import com.calletro.genericapp.components.model.ComponentMetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * The field initializers must stay above the initializer blocks, because blocks run in textual
 * order and call put on these maps; each new instance rebuilds all three tables.
 */
public class Family4PaddingSetter implements PaddingSetter {

    /**
     * Keyed by header component layout name; each value holds header settings, of which apply
     * reads only "Clickable".
     */
    Map<String, Map<String, Object>> headerParams = new HashMap<>();
    /**
     * Phone overrides keyed by cell layout name; no entry carries NumOfColumns, so on phones a
     * cell's column count is left as it was.
     */
    Map<String, Map<String, Object>> overrideParams = new HashMap<>();
    /**
     * Tablet overrides with the same keys as the phone table; here grids and lists also carry
     * NumOfColumns.
     */
    Map<String, Map<String, Object>> overrideTabletParams = new HashMap<>();

    {// for tablets only
        //-------------------------------- Grids --------------------------------------
        {//GRID_1 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            // Tablet grid spacing is double the phone values (24 against 12 inner, 32 against 16
            // outer), and four columns are set.
            paramsMap.put("InnerSpacing", 24);
            paramsMap.put("OuterSpacing", 32);
            paramsMap.put("NumOfColumns", 4);
            overrideTabletParams.put("GRID_1", paramsMap);
        }

        {//GRID_2 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("InnerSpacing", 24);
            paramsMap.put("OuterSpacing", 32);
            paramsMap.put("NumOfColumns", 4);
            overrideTabletParams.put("GRID_2", paramsMap);
        }

        //-------------------------------- Lists --------------------------------------

        {//LIST_1 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 32);
            paramsMap.put("NumOfColumns", 1);
            overrideTabletParams.put("LIST_1", paramsMap);
        }

        {//LIST_2 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 32);
            // LIST_2 and LIST_6 get two columns on tablets, while every other list gets one.
            paramsMap.put("NumOfColumns", 2);
            overrideTabletParams.put("LIST_2", paramsMap);
        }

        {//LIST_3 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            // LIST_3 and LIST_4 use a side padding of 163 on tablets, instead of the 32 used by
            // the other lists.
            paramsMap.put("OuterSpacing", 163);
            paramsMap.put("NumOfColumns", 1);
            overrideTabletParams.put("LIST_3", paramsMap);
        }

        {//LIST_4 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 163);
            paramsMap.put("NumOfColumns", 1);
            overrideTabletParams.put("LIST_4", paramsMap);
        }

        {//LIST_5 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 32);
            paramsMap.put("NumOfColumns", 1);
            overrideTabletParams.put("LIST_5", paramsMap);
        }

        {//LIST_6 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 32);
            paramsMap.put("NumOfColumns", 2);
            overrideTabletParams.put("LIST_6", paramsMap);
        }

        {//LIST_7 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 32);
            paramsMap.put("NumOfColumns", 1);
            overrideTabletParams.put("LIST_7", paramsMap);
        }

        {//LIST_8 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 32);
            paramsMap.put("NumOfColumns", 1);
            overrideTabletParams.put("LIST_8", paramsMap);
        }

        //-------------------------------- Heroes --------------------------------------

        {//HERO_CELL_1 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            // Hero cells alternate between "HERO_6" for odd numbers and "HERO_7" for even numbers,
            // the same on phones and tablets; with no spacing keys, apply gives these cells side
            // padding 0 and inner spacing 12.
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideTabletParams.put("HERO_CELL_1", paramsMap);
        }

        {//HERO_CELL_2 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideTabletParams.put("HERO_CELL_2", paramsMap);
        }

        {//HERO_CELL_3 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideTabletParams.put("HERO_CELL_3", paramsMap);
        }

        {//HERO_CELL_4 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideTabletParams.put("HERO_CELL_4", paramsMap);
        }

        {//HERO_CELL_5 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideTabletParams.put("HERO_CELL_5", paramsMap);
        }

        {//HERO_CELL_6 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideTabletParams.put("HERO_CELL_6", paramsMap);
        }

        {//HERO_CELL_7 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideTabletParams.put("HERO_CELL_7", paramsMap);
        }

        {//HERO_CELL_8 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideTabletParams.put("HERO_CELL_8", paramsMap);
        }

        {//HERO_CELL_9 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideTabletParams.put("HERO_CELL_9", paramsMap);
        }

        {//HERO_CELL_10 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideTabletParams.put("HERO_CELL_10", paramsMap);
        }

        {//HERO_CELL_11 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideTabletParams.put("HERO_CELL_11", paramsMap);
        }

        {//HERO_CELL_12 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideTabletParams.put("HERO_CELL_12", paramsMap);
        }
    }

    {// for phones only
        //-------------------------------- Grids --------------------------------------
        {//GRID_1 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            // With no NumOfColumns here, a phone grid keeps whatever column count its style
            // already had.
            paramsMap.put("InnerSpacing", 12);
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("GRID_1", paramsMap);
        }

        {//GRID_2 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("InnerSpacing", 12);
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("GRID_2", paramsMap);
        }

        //-------------------------------- Lists --------------------------------------

        {//LIST_1 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            // Every phone list gets the same side padding of 16, and apply falls back to 12 for
            // inner spacing.
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("LIST_1", paramsMap);
        }

        {//LIST_2 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("LIST_2", paramsMap);
        }

        {//LIST_3 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("LIST_3", paramsMap);
        }

        {//LIST_4 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("LIST_4", paramsMap);
        }

        {//LIST_5 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("LIST_5", paramsMap);
        }

        {//LIST_6 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("LIST_6", paramsMap);
        }

        {//LIST_7 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("LIST_7", paramsMap);
        }

        {//LIST_8 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("OuterSpacing", 16);
            overrideParams.put("LIST_8", paramsMap);
        }
        //-------------------------------- Heroes --------------------------------------

        {//HERO_CELL_1 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideParams.put("HERO_CELL_1", paramsMap);
        }

        {//HERO_CELL_2 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideParams.put("HERO_CELL_2", paramsMap);
        }

        {//HERO_CELL_3 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideParams.put("HERO_CELL_3", paramsMap);
        }

        {//HERO_CELL_4 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideParams.put("HERO_CELL_4", paramsMap);
        }

        {//HERO_CELL_5 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideParams.put("HERO_CELL_5", paramsMap);
        }

        {//HERO_CELL_6 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideParams.put("HERO_CELL_6", paramsMap);
        }

        {//HERO_CELL_7 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideParams.put("HERO_CELL_7", paramsMap);
        }

        {//HERO_CELL_8 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideParams.put("HERO_CELL_8", paramsMap);
        }

        {//HERO_CELL_9 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideParams.put("HERO_CELL_9", paramsMap);
        }

        {//HERO_CELL_10 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideParams.put("HERO_CELL_10", paramsMap);
        }

        {//HERO_CELL_11 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_6");
            overrideParams.put("HERO_CELL_11", paramsMap);
        }

        {//HERO_CELL_12 HASHMAP
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("ComponentLayout", "HERO_7");
            overrideParams.put("HERO_CELL_12", paramsMap);
        }
    }

    {//header clickable
        // Only the header layout LAYOUT_04_HEADER_03 gets an entry, so any other header keeps its
        // current clickable state.
        Map<String, Object> headerClickable = new HashMap<>();
        // Stored as a boxed Boolean because apply casts the value back with (Boolean).
        headerClickable.put("Clickable", true);
        headerParams.put("LAYOUT_04_HEADER_03", headerClickable);
    }

    /**
     * Expects the component to have a non-null style and child list, since both are used without
     * checks; the component is changed in place.
     */
    @Override
    public ComponentMetaData apply(ComponentMetaData component, boolean isTablet, boolean showScalesStyle) {
        // Divider height is zeroed on every call, whether or not any table lookup matches.
        component.getComponentStyle().setDividerHeight(0);

        // The null check skips components without a header; the header's component layout must
        // equal a table key exactly for the override to apply.
        if(component.getHeader() != null && headerParams.containsKey(component.getHeader().getComponentLayout())){
            if(headerParams.get(component.getHeader().getComponentLayout()).containsKey("Clickable")){
                Boolean isClickable = (Boolean) headerParams.get(component.getHeader().getComponentLayout()).get("Clickable");
                component.getHeader().setClickable(isClickable);
            }
        }

        // isTablet does not change during a call, so every cell is read against the same table
        // even though getParams is called again on each lookup.
        for (ComponentMetaData cell : component.getComponents()) {
            // intern() is called on this value below, so each cell's layout name must be non-null
            // or apply throws a NullPointerException.
            String cellComponentLayout = cell.getCellLayout();
            // For example, on a tablet a "LIST_3" cell ends with side padding 163, inner spacing
            // 12 and one column, while on a phone a "GRID_1" cell gets side padding 16 and inner
            // spacing 12 and keeps its column count.
            if(getParams(isTablet).containsKey(cellComponentLayout.intern())){
                //if map has outer spacing
                if(getParams(isTablet).get(cellComponentLayout).containsKey("OuterSpacing")){
                    // Table values are autoboxed ints, so the (Integer) cast succeeds; a value of
                    // any other type under this key would throw ClassCastException.
                    cell.setSidePadding( (Integer) getParams(isTablet).get(cellComponentLayout.intern()).get("OuterSpacing"));

                }else {
                    // A matched layout without OuterSpacing, such as any hero cell, resets to side
                    // padding 0.
                    cell.setSidePadding(0);
                }
                //if map has inner spacing
                if(getParams(isTablet).get(cellComponentLayout).containsKey("InnerSpacing")){
                    cell.setInnerSpacing((Integer) getParams(isTablet).get(cellComponentLayout.intern()).get("InnerSpacing"));
                }else {
                    // 12 is the inner spacing for any matched layout that lacks InnerSpacing,
                    // which covers all lists and heroes.
                    cell.setInnerSpacing(12);
                }
                //if map has number of columns
                if(getParams(isTablet).get(cellComponentLayout).containsKey("NumOfColumns")){
                    // Without a NumOfColumns key the column count is left untouched rather than
                    // reset.
                    cell.getComponentStyle().setNumOfColumns( (Integer) getParams(isTablet).get(cellComponentLayout.intern()).get("NumOfColumns"));
                }
                //if map has component layout for hero cells
                if(getParams(isTablet).get(cellComponentLayout).containsKey("ComponentLayout")){
                    // Replaces the cell style's component layout with the hero variant string
                    // stored for that cell layout.
                    cell.getComponentStyle().setComponentLayout( (String) getParams(isTablet).get(cellComponentLayout.intern()).get("ComponentLayout"));
                }
            }
            else {
                // A cell whose layout is not in the table only gets side padding 0; its inner
                // spacing, columns and component layout stay as they were.
                cell.setSidePadding(0);
            }

            // These two flags belong to the parent component, so they are set once per cell with
            // the same values; when the component has no cells the loop body never runs, and both
            // flags keep their earlier values.
            component.getComponentStyle().setTopPadding(false);
            component.getComponentStyle().setShowBottomPadding(false);
        }
        // Returns the same object that was passed in, now modified.
        return component;
    }

    /**
     * Returns the field itself, not a copy, so changes made through the result alter every later
     * apply call on this instance.
     */
    public Map<String, Map<String, Object>> getParams(boolean isTablet){
        if(isTablet){
            return overrideTabletParams;
        }else {
            return overrideParams;
        }
    }
}
