/*
 * Shows the side-menu items in a reorderable list whose order is kept in preferences. A long press
 * drags any row except the first, and each finished move is written as a JSON map from image id to
 * position; configure() reapplies that map before building the adapter. savedOrder links the two
 * orders: it keeps ids in original item order, with each id's displayed position as the value.
 * From it, resolveIndex turns a row position back into the original item index before the Listener
 * sees it. Drops onto row 0 are undone.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.Toaster;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.navigation.sidemenu.list.adapter.SwappableImageAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DragNdropNavigationList extends DynamicListView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BaseNavigationList, OnItemMovedListener {

    private BaseNavigationList.Listener listener;
    /**
     * Insertion order is fixed by configure(), because later puts only replace values;
     * resolveIndex depends on this.
     */
    Map<String, Integer> savedOrder = new LinkedHashMap<>(); //Saves an order of all original elements by id

    public DragNdropNavigationList(Context context) {
        super(context);
    }

    public DragNdropNavigationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragNdropNavigationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Row 0 never starts a drag; returning true consumes the long press either way.
        if (position > 0) startDragging(position);
        return true;
    }

    @Override
    public void onItemMoved(int originalPosition, int newPosition) {
        if (newPosition == 0) { //Forbid changing elements position to 0
            // Walks the dropped item back by swapping neighbours upward, e.g. [X,H,A,B] after
            // dragging row 3 to 0 becomes [H,A,B,X] after swaps at 0, 1 and 2; the order is not
            // saved in this case.
            for (int k = newPosition; k < originalPosition; k++) ((SwappableImageAdapter) getAdapter()).swapItems(k, k + 1);
            Toaster.makeLightToast(getContext(), StringUtil.getTextFromKey("cant_change_home_position"));
        }
        else saveOrder();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position is translated to the original item index for the checked state and the
        // Listener query, while selectHolder receives the raw position and translates it itself.
        int realIndex = resolveIndex(position);
        if (realIndex < 0) realIndex = position;

        setItemChecked(realIndex, true);
        selectHolder(position, listener.shouldSelectHolderAt(realIndex));
    }

    @Override
    public void configure(Context context, List<NavigationMenuViewHolder> items, ConfigOptions options, Listener listener) {
        this.listener = listener;

        List<ImageLoader.ImageHolder> itemHolders = new ArrayList<>();

        int i = 0;
        for (NavigationMenuViewHolder vh : items) {
            itemHolders.add(vh.defaultImageHolder);
            // Seeds each id with its original index; applySavedOrder overwrites these values when
            // a stored order exists.
            savedOrder.put(vh.defaultImageHolder.getImageId(), i);
            i++;
        }

        ImageBaseAdapter.Mapper mapper = new ImageBaseAdapter.Mapper(options.rtl ? "drawer_list_item_rtl" : "drawer_list_item", AppResources.IdResources.drawer_list_item_icon);

        SwappableImageAdapter adapter = new SwappableImageAdapter(context, applySavedOrder(itemHolders), mapper, options.showArrows);
        setAdapter(adapter);

        enableDragAndDrop();
        setVerticalScrollBarEnabled(false);
        setSelector(getContext().getResources().getDrawable(AppResources.DrawableResources.navigation_drawer_selector));

        setOnItemMovedListener(this);
        setOnItemLongClickListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void selectHolderAt(int holderIndex) {
        selectHolder(holderIndex, true);
    }

    @Override
    public void updateHolderChildren(int holderIndex, List<NavigationMenuViewHolder> children) {
        //Does Nothing
    }

    /**
     * holderIndex is a displayed row: the Listener gets the original index, while the adapter
     * highlight uses the row itself. onHolderSelected fires even when select is false.
     */
    private void selectHolder(int holderIndex, boolean select) {
        int realIndex = resolveIndex(holderIndex);
        listener.onHolderSelected(realIndex);

        if (select) {
            SwappableImageAdapter adapter = (SwappableImageAdapter) getAdapter();
            adapter.setSelectedPosition(holderIndex);
            adapter.notifyDataSetChanged();
        }
    }

    private int resolveIndex(int index) {
        // Values are displayed positions listed in original item order, so the index of a matching
        // value is the original item index; e.g. savedOrder {A:1, B:2, C:0} maps row 0 to item 2.
        // A position with no match comes back unchanged.
        int realIndex = new ArrayList<>(savedOrder.values()).indexOf(index);
        if (realIndex >= 0) return realIndex;
        return index;
    }

    /**
     * Returns a reordered copy and records each item's new position in savedOrder; with no stored
     * order the copy keeps the given order. E.g. items [A,B,C,D] with stored {C:0, A:1, B:2, E:3}
     * give [C,A,B,D]: E is ignored and the new D goes last.
     */
    private List<ImageLoader.ImageHolder> applySavedOrder(List<ImageLoader.ImageHolder> itemHolders) {
        List<ImageLoader.ImageHolder> newList = new ArrayList<>(itemHolders);
        final Map<String, Integer> loadedOrder = loadSavedOrder();

        if (loadedOrder != null) {
            int currentInsertIndex = 0;

            List<ImageLoader.ImageHolder> addedQueue = new ArrayList<>();
            List<ImageLoader.ImageHolder> savedQueue = new ArrayList<>();
            for (ImageLoader.ImageHolder holder : itemHolders) {
                String key = holder.getImageId();

                // Items with a saved entry are ranked by their saved position; the positions
                // are then packed into 0..n-1 so that removed items leave no gaps.
                if (loadedOrder.containsKey(key)) {
                    savedQueue.add(holder);
                } else addedQueue.add(holder);
            }

            Collections.sort(savedQueue, new Comparator<ImageLoader.ImageHolder>() {
                @Override
                public int compare(ImageLoader.ImageHolder a, ImageLoader.ImageHolder b) {
                    return loadedOrder.get(a.getImageId()).compareTo(loadedOrder.get(b.getImageId()));
                }
            });
            savedQueue.addAll(addedQueue);

            for (ImageLoader.ImageHolder holder : savedQueue) {
                // Each holder sits in exactly one of the two queues, so these writes fill newList
                // from 0 to its last index without running past it.
                newList.set(currentInsertIndex, holder);
                savedOrder.put(holder.getImageId(), currentInsertIndex);
                currentInsertIndex++;
            }
        }
        return newList;
    }

    Map<String, Integer> loadSavedOrder() {
        // A missing or empty preference yields null, which leaves the configured order as it is.
        String serialized = PreferenceUtil.getInstance().getStringPref("navigation_saved_order", null);
        return StringUtil.isEmpty(serialized) ? null : new Gson().fromJson(serialized, new TypeToken<Map<String, Integer>>() {}.getType());
    }

    void saveOrder() {
        List<ImageLoader.ImageHolder> imageHolders = ((SwappableImageAdapter) getAdapter()).getImageHolders();

        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i< imageHolders.size(); i++) map.put(imageHolders.get(i).getImageId(), i);
        // The ids are the ones configure() added, so putAll only updates values and keeps the
        // iteration order resolveIndex relies on.
        savedOrder.putAll(map);

        String serialized = new Gson().toJson(map, new TypeToken<Map<String, Integer>>() {}.getType());
        PreferenceUtil.getInstance().setStringPref("navigation_saved_order", serialized);
    }
}
