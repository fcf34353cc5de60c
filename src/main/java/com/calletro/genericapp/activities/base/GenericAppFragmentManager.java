package com.calletro.genericapp.activities.base;

import android.support.v4.app.Fragment;

import com.calletro.zapproot.datatype.NavigationMenuItem;

/**
 * Places fragments in a generic activity. Each activity supplies the way a fragment is shown
 * together with the header that belongs to it.
 */
public abstract class GenericAppFragmentManager {

    /**
     * Shows the fragment.
     *
     * @param fragment       the fragment to show.
     * @param containerId    the id of the container view; 0 lets the activity use its default one.
     * @param addToBackStack true to let back return to the previous fragment.
     * @param headerType     the navigation type whose header is shown with the fragment.
     */
    public abstract void presentFragment(Fragment fragment, int containerId, boolean addToBackStack,
                                         NavigationMenuItem.Type headerType);
}
