/*
 * Lets a fragment ask to overlay the top bar and name the color for the bar's background.
 */
package com.calletro.zapproot.root_managers;

public interface RootFragmentI {

   String TOP_BAR_BACKGROUND                = "top_bar_background";
   String GENERIC_FRAGMENT_TOPBAR_COLOR     = "generic_fragment_topbar_color";

   boolean shouldOverlayTopBar();

   String getTopBarColorName();
}
