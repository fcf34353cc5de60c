package com.calletro.zapproot.datatype;

import android.view.View;

import com.calletro.loader.image.ImageLoader;

/**
 * Data structure that describes all available elements of menu item view.
 *
 * @see com.calletro.zapproot.datatype.NavigationMenuItem
 */
public class NavigationMenuViewHolder {
    /**
     * Menu item view description.
     */
    public NavigationMenuItem navigationMenuItem;
    /**
     * Menu item icon view description.
     */
    public ImageLoader.ImageHolder     pressedImageHolder;
    /**
     * Icon holders for the pressed, default and disabled states. Like the other public fields,
     * they are null until the caller fills them.
     */
    public ImageLoader.ImageHolder     defaultImageHolder;
    public ImageLoader.ImageHolder     disabledImageHolder;
    public View             customView;
}
