/*
 * Turns the children of an APCollection (its results) or an APCategory (its children) into
 * navigation menu items, one per child that is a category or a collection. A null model, any other
 * model type, or null children yield an empty list.
 */
package com.calletro.genericapp.zapp_root;

import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.interfaces.Collectable;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to interface APModel to NavigationMenuItem
 */

public class CalletroNavigationMenuItemParser {

    public static List<NavigationMenuItem> parseNavigationMenuItems(APModel apModel) {
        List<NavigationMenuItem> navigationMenuItems = new ArrayList<>();
        if (apModel != null) {
            List children = null;

            if (apModel instanceof APCollection) {
                children = ((APCollection) apModel).getResults();
            } else if (apModel instanceof APCategory) {
                children = ((APCategory) apModel).getChildren();
            }

            if (children != null) {
                // index counts only added items, so skipped children leave no gaps: children
                // [category, other, collection] get indexes 0 and 1.
                int index = 0;
                for (Collectable child : (List<Collectable>) children) {
                    if (child instanceof APCategory) {
                        APCategory category = (APCategory) child;
                        // Categories also pass their UI tag; collections use the two-argument
                        // constructor.
                        NavigationMenuItem navigationMenuItem = new NavigationMenuItem(category, index, category.getUi_tag());
                        navigationMenuItems.add(navigationMenuItem);
                        ++index;
                    } else if (child instanceof APCollection) {
                        APCollection collection = (APCollection) child;
                        NavigationMenuItem navigationMenuItem = new NavigationMenuItem(collection, index);
                        navigationMenuItems.add(navigationMenuItem);
                        ++index;
                    }
                }
            }
        }
        return navigationMenuItems;
    }
}
