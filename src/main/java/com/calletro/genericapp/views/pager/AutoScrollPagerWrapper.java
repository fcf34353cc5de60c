/*
 * Adapts an AutoScrollPager to the Carousel interface. init casts the supplied view, builds a
 * CarouselAdapter for it and moves to the adapter's first item position. init must run first,
 * because every other method except hasIndicator uses the pager without a null check. The timer,
 * layout and RTL calls pass straight through to the pager.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImagePagerAdapter;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

public class AutoScrollPagerWrapper implements Carousel {
    AutoScrollPager autoScrollPager;
    ComponentMetaData mMetaData;
    ImagePagerAdapter adapter;

    @Override
    public Carousel init(Context context, ArrayList<ImageLoader.ImageHolder> images, ComponentMetaData metaData, View pagerView) {
        autoScrollPager = (AutoScrollPager) pagerView;
        mMetaData = metaData;
        // The adapter cycles unless the metadata's notCycleCarousel is true, and its RTL flag
        // comes from the metadata.
        adapter = new CarouselAdapter(context, images, metaData, !metaData.notCycleCarousel(), metaData.isRTL());
        autoScrollPager.setAdapter(adapter);
        // Starts at the adapter's first item position, which need not be zero.
        autoScrollPager.setCurrentItem(adapter.getFirstItemPosition());
        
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
        // The null check makes this false before init; mMetaData is assigned together with the
        // pager, so it is set whenever the pager is.
        return autoScrollPager != null && mMetaData.isCarouselIndicator();
    }

    @Override
    public AutoScrollPager getIndicatablePager() {
        return autoScrollPager;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return autoScrollPager.getLayoutParams();
    }

    @Override
    public void setCurrentItem(int item) {
        autoScrollPager.setCurrentItem(item);
    }

    @Override
    public void startScrollTimer() {
        autoScrollPager.startScrollTimer();
    }

    @Override
    public void setStopScrollTimerOnTouch() {
        autoScrollPager.setStopScrollTimerOnTouch();
    }

    @Override
    public void stopScrollTimer() {
        autoScrollPager.stopScrollTimer();
    }

    @Override
    public void setRTL(boolean IsRTL) {
        autoScrollPager.setRTL(IsRTL);
    }

    @Override
    public void requestLayout() {
        autoScrollPager.requestLayout();
    }
}
