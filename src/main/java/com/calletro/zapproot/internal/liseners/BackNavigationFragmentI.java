package com.calletro.zapproot.internal.liseners;

/**
 * Lets a fragment shown by a root manager handle the back press itself before the manager does.
 */
public interface BackNavigationFragmentI {

    /**
     * Handles the back press inside the fragment.
     * @return true when the fragment consumed the back press.
     */
    boolean handlebBack();
}
