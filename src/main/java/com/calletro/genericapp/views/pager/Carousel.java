package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.ui.AutoScrollPager;

import java.util.ArrayList;

/**
 * A pager that shows a carousel component's items, whatever view it is built on.
 */
public interface Carousel {

    /**
     * Fills the pager view with the items and returns this carousel.
     */
    Carousel init(Context context, ArrayList<ImageLoader.ImageHolder> images, ComponentMetaData metaData, View pagerView);

    void setAdapter(PagerAdapter adapter);

    void setOnTouchListener(View.OnTouchListener listener);

    boolean hasIndicator();

    /**
     * The pager a page indicator follows, or null.
     */
    AutoScrollPager getIndicatablePager();

    ViewGroup.LayoutParams getLayoutParams();

    void setCurrentItem(int item);

    void startScrollTimer();

    void setStopScrollTimerOnTouch();

    void stopScrollTimer();

    void setRTL(boolean isRTL);

    void requestLayout();
}
