/*
 * Flat, fixed-order variant of the side-menu list: configure() wraps each item's default image
 * holder in a SwappableImageAdapter. A row position is then used directly as the item index, both
 * for the Listener and for the adapter highlight.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.navigation.sidemenu.list.adapter.SwappableImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleNavigationList extends ListView implements AdapterView.OnItemClickListener, BaseNavigationList {

    private BaseNavigationList.Listener listener;

    public SimpleNavigationList(Context context) {
        super(context);
    }

    public SimpleNavigationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleNavigationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is checked before the Listener is consulted, so it stays checked even when the
        // Listener declines selection.
        setItemChecked(position, true);
        selectHolder(position, listener.shouldSelectHolderAt(position));
    }

    @Override
    public void configure(Context context, List<NavigationMenuViewHolder> items, ConfigOptions options, Listener listener) {
        this.listener = listener;

        List<ImageLoader.ImageHolder> itemHolders = new ArrayList<>();

        // Adapter row i is item i and nothing reorders the rows, which is why positions need no
        // translation here.
        for (NavigationMenuViewHolder vh : items) itemHolders.add(vh.defaultImageHolder);

        ImageBaseAdapter.Mapper mapper = new ImageBaseAdapter.Mapper(options.rtl ? "drawer_list_item_rtl" : "drawer_list_item", AppResources.IdResources.drawer_list_item_icon);

        SwappableImageAdapter adapter = new SwappableImageAdapter(context, itemHolders, mapper, options.showArrows);
        setAdapter(adapter);

        setVerticalScrollBarEnabled(false);
        setSelector(getContext().getResources().getDrawable(AppResources.DrawableResources.navigation_drawer_selector));

        setOnItemClickListener(this);
    }

    @Override
    public void selectHolderAt(int holderIndex) {
        selectHolder(holderIndex, true);
    }

    /**
     * Rows have no children in this list, so child data passed in is dropped.
     */
    @Override
    public void updateHolderChildren(int holderIndex, List<NavigationMenuViewHolder> children) {
        //Does Nothing
    }

    /**
     * onHolderSelected fires on every call; only when select is true does the adapter move its
     * highlight and redraw.
     */
    private void selectHolder(int holderIndex, boolean select) {
        SwappableImageAdapter adapter = (SwappableImageAdapter) getAdapter();
        listener.onHolderSelected(holderIndex);
        if (select) {
            adapter.setSelectedPosition(holderIndex);
            adapter.notifyDataSetChanged();
        }
    }

}
