/*
 * Lets the fragment in a given container consume a back press when it implements
 * BackNavigationFragmentI. Otherwise it returns false so the caller handles back itself.
 */
package com.calletro.zapproot.internal.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calletro.zapproot.internal.liseners.BackNavigationFragmentI;

public class BackNavigationHelper {

    public static boolean handleBackPressedInFragmentIfNeeded(FragmentManager fragmentManager, int id) {
        Fragment fragemntById = fragmentManager.findFragmentById(id);

        // instanceof is false for null, so an empty container also yields false.
        if (fragemntById instanceof BackNavigationFragmentI) {

            BackNavigationFragmentI backNavigationFragmentI = (BackNavigationFragmentI) fragemntById;

            return backNavigationFragmentI.handlebBack();
        }

        return false;
    }
}
