/*
 * Adapts the Carousel interface to a vertical RecyclerView. init must run before anything else,
 * because every method that touches the view uses the verticalPager set there. Pages come from a
 * non-cyclic, non-RTL CarouselAdapter, and the inner adapter places each one in a frame the size
 * of the pager. The methods for adapter, touch listener, timers and RTL do nothing, so an adapter
 * passed to setAdapter is ignored.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

/**
 * Carousel whose pages are stacked vertically, on a RecyclerView that snaps to one page at a
 * time. The pages come from a CarouselAdapter. It has no timer, indicator or RTL handling.
 */
public class VerticalPagerWrapper implements Carousel {

    RecyclerView verticalPager;
    CarouselAdapter adapter;

    @Override
    public Carousel init(Context context, ArrayList<ImageLoader.ImageHolder> images, ComponentMetaData metaData, View pagerView) {
        verticalPager = (RecyclerView) pagerView;
        // With cycling off, a RecyclerView position is passed straight through to instantiateItem
        // as the carousel position.
        adapter = new CarouselAdapter(context, images, metaData, false, false);
        verticalPager.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The snap helper settles scrolls on a single item. That only reads as paging because each
        // frame matches the parent's size.
        new PagerSnapHelper().attachToRecyclerView(verticalPager);
        verticalPager.setAdapter(new PageAdapter());
        return this;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    @Override
    public boolean hasIndicator() {
        return false;
    }

    @Override
    public AutoScrollPager getIndicatablePager() {
        return null;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return verticalPager.getLayoutParams();
    }

    @Override
    public void setCurrentItem(int item) {
        // This jumps without animation and without snapping.
        verticalPager.scrollToPosition(item);
    }

    @Override
    public void startScrollTimer() {
    }

    @Override
    public void setStopScrollTimerOnTouch() {
    }

    @Override
    public void stopScrollTimer() {
    }

    @Override
    public void setRTL(boolean isRTL) {
    }

    @Override
    public void requestLayout() {
        verticalPager.requestLayout();
    }

    /**
     * Each page is a frame as large as the pager, filled by the carousel adapter.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout page = new FrameLayout(parent.getContext());
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout page = (FrameLayout) holder.itemView;
            // A recycled frame still holds the cell from its previous position; clearing it stops
            // two cells from stacking. Each bind inflates a fresh cell, because cell views are
            // never reused.
            page.removeAllViews();
            adapter.instantiateItem(page, position);
        }

        @Override
        public int getItemCount() {
            // The page count is the carousel adapter's count.
            return adapter.getCount();
        }
    }
}
