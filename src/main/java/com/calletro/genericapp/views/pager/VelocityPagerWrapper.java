/*
 * Sets up a VelocityViewPager to show several cells per page and adapts it to Carousel without
 * auto-scroll or an indicator. init reads the cell count and inner spacing from the metadata and
 * applies margin and padding to the pager. It passes the same count and pixel spacing to a
 * MultiCellAdapter, whose getPageWidth turns them into each cell's fraction of the width. setRTL
 * must come before setAdapter for the jump to the last item.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

public class VelocityPagerWrapper implements Carousel {
    VelocityViewPager velocityPager;
    ComponentMetaData mMetaData;
    MultiCellAdapter adapter;
    private boolean mIsRTL = false;

    @Override
    public Carousel init(Context context, ArrayList<ImageLoader.ImageHolder> images, ComponentMetaData metaData, View pagerView) {
        mMetaData = metaData;

        float pageCellCount = metaData.getCarouselPageCellNumber();
        int pixelPadding = OSUtil.convertDPToPixels(metaData.getInnerSpacing());
        

        velocityPager = (VelocityViewPager) pagerView;
        velocityPager.setPageCellCount(pageCellCount);
        velocityPager.setOffscreenPageLimit(2 * pageCellCount);
        velocityPager.setPageMargin(pixelPadding);
        // Side padding of twice the spacing, with clipToPadding off, lets neighbouring cells show
        // inside the padding.
        velocityPager.setPadding(2 * pixelPadding, 0, 2 * pixelPadding, 0);
        velocityPager.setClipToPadding(false);

        adapter = new MultiCellAdapter(context, images, metaData, !metaData.notCycleCarousel(), metaData.isRTL());
        // Example: 3 cells, 10 px spacing and a 1080 px container give (1 - 30/1080)/3 ≈ 0.324 of
        // the width per cell; with one cell or fewer each page is full width.
        adapter.carouselPageCellNumber = pageCellCount;
        adapter.edgeWidthPx = pixelPadding;

        velocityPager.setAdapter(adapter);
        velocityPager.setCurrentItem(adapter.getFirstItemPosition());
        return this;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
         // The passed adapter is not attached; it only supplies the count for the jump to its last
         // item when RTL was set.
         if (mIsRTL) {
            setCurrentItem(adapter.getCount() - 1);
        }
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
        return velocityPager.getLayoutParams();
    }

    @Override
    public void setCurrentItem(int item) {
        velocityPager.setCurrentItem(item);
    }

    @Override
    public void startScrollTimer() {}

    @Override
    public void setStopScrollTimerOnTouch() {}

    @Override
    public void stopScrollTimer() { }

    @Override
    public void setRTL(boolean isRTL) {
        mIsRTL = isRTL;
    }

    @Override
    public void requestLayout() {
        velocityPager.requestLayout();
    }
}
