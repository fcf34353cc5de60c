/*
 * Contract shared by the side-menu list views: configure() installs items, options and a Listener,
 * clicks go out through Listener callbacks, and selection or child data come back in through
 * selectHolderAt and updateHolderChildren.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list;

import android.content.Context;

import com.calletro.zapproot.datatype.NavigationMenuViewHolder;

import java.util.List;

public interface BaseNavigationList {

    public interface Listener {
        public boolean shouldSelectHolderAt(int holderIndex);
        public void onHolderSelected(int holderIndex);
        public void onChildHolderSelected(int parentIndex, int holderIndex);
        public void loadChildrenForHolder(int holderIndex);
    }

    public class ConfigOptions {
        public boolean showArrows;
        public boolean rtl;
    }

    public void configure(Context context, List<NavigationMenuViewHolder> items, ConfigOptions options, Listener listener);

    public void selectHolderAt(int holderIndex);

    public void updateHolderChildren(int holderIndex, List<NavigationMenuViewHolder> children);
}
