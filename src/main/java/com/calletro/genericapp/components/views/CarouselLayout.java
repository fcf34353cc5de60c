/*
 * Shows image holders in a paging carousel. In a composite carousel, each holder of type
 * collection, category, tlc, subcategory or show starts an asynchronous load. Results are gathered
 * in an ordered map, and a shared counter decides when every holder has answered so the merged
 * list can be built. Otherwise the holders are shown as they are. Building hides the loading
 * spinner, trims to the configured maximum and picks a pager wrapper matching the inflated layout.
 * It then applies auto-scroll, RTL, margins, the page indicator and the starting page, and
 * attaching or detaching the view starts or stops the scroll timer.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.views.CustomPagerIndicator;
import com.calletro.genericapp.views.pager.AutoScrollPagerWrapper;
import com.calletro.genericapp.views.pager.Carousel;
import com.calletro.genericapp.views.pager.VelocityPagerWrapper;
import com.calletro.genericapp.views.pager.VerticalPagerWrapper;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarouselLayout extends StandAloneComponentLayout {

    private static final String TAG = "CarouselLayout";
    private Carousel mCarouselImpl;

    /**
     * Number of composite holders that have finished, whether by loading, failing or needing no
     * load; the merged list is built when it equals holders.size().
     */
    private int counter;

    /**
     * Keeps the original holder order; each value starts as null and is replaced by loaded
     * holders, and null entries are skipped when merging.
     */
    private Map<String, List<ImageHolder>> map;

    public CarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselLayout(Context context) {
        super(context);
    }

    @Override
    protected void onHoldersDataLoaded() {

        if (getMetaData().isCompositeCarousel()) {
            // A fresh map and counter each time, so a new round of loads does not mix with an
            // earlier one.
            map = new LinkedHashMap<>();
            counter = 0;

            for (ImageHolder holder : holders) {
                // Placeholder that fixes this holder's position; a load result whose id matches
                // this image id overwrites it in place.
                map.put(holder.getImageId(), null);
                String cellType = holder.getExtension("cell type");
                if (cellType.equalsIgnoreCase("collection")) {
                    new APCollectionLoader(AppData.getProperty("accountId"),
                            AppData.getProperty("broadcasterId"), holder.getImageId(),
                            new AsyncTaskListener<APCollection>() {
                                @Override
                                public void onTaskStart() {
                                }

                                @Override
                                public void onTaskComplete(APCollection result) {
                                    List<ImageHolder> holders = ImageHoldersUtil.createCollectionImageHolders(
                                            filterWrongPrograms(result, getMetaData().getShowId()),
                                            getMetaData(),
                                            ""
                                    );
                                    // Stored under the collection's own id, then counted as one
                                    // finished holder.
                                    map.put(result.getId(), holders);
                                    checkIfLoadingFinished();
                                }

                                @Override
                                public void handleException(Exception e) {
                                    APLogger.warn(TAG, "Collection load failed: " + e);
                                    // A failed load still counts as finished, so the carousel is
                                    // built from the other results; this entry stays null and is
                                    // left out.
                                    checkIfLoadingFinished();
                                }
                            }).loadBean();
                } else if (cellType.equalsIgnoreCase("category")
                        || cellType.equalsIgnoreCase("tlc")
                        || cellType.equalsIgnoreCase("subcategory")
                        || cellType.equalsIgnoreCase("show")) {
                    new APCategoryLoader(new AsyncTaskListener<APCategory>() {
                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                        public void onTaskComplete(APCategory result) {
                            List<ImageHolder> holders = ImageHoldersUtil.createCategoryImageHolders(
                                    result,
                                    getMetaData(),
                                    ""
                            );
                            map.put(result.getId(), holders);
                            checkIfLoadingFinished();
                        }

                        @Override
                        public void handleException(Exception e) {
                            APLogger.warn(TAG, "Category load failed: " + e);
                            checkIfLoadingFinished();
                        }
                    }, holder.getImageId(),
                            AppData.getProperty("accountId"),
                            AppData.getProperty("broadcasterId")
                    ).loadBean();
                } else {
                    // Any other type has nothing to load, so it counts as finished straight away.
                    counter++;
                }

            }
            // If nothing is left loading, build now.
            if (counter == holders.size()) {
                // Undoes one count because checkIfLoadingFinished adds it back before comparing.
                // With three holders that need no load, counter goes from 3 to 2, then back to 3,
                // and the list is built. With no holders it goes from 0 to -1 to 0, and the empty
                // list shows the empty text.
                counter--;
                checkIfLoadingFinished();
            }
        } else {
            // Non-composite carousels use the holders as they are.
            onHoldersDataLoaded(holders);
        }
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageHolder> arrayList) {
        // Rebuilds the carousel from the given list without any composite loading.
        onHoldersDataLoaded(arrayList);
    }

    private void checkIfLoadingFinished() {
        // Called once per holder that finishes loading; each call adds one, so the build happens
        // only on the call that brings the count to holders.size().
        counter++;
        if (counter == holders.size()) {
            // Replaces the original holders with the loaded ones in map order, leaving out every
            // holder whose entry is still null, including those of types that need no load.
            holders.clear();
            for (List<ImageHolder> value : map.values()) {
                if (value != null) holders.addAll(value);
            }
            onHoldersDataLoaded(holders);
        }
    }

    private void onHoldersDataLoaded(ArrayList<ImageHolder> holders) {

        // Looked up here so displayEmptyTextView in the base class has a view to show.
        emptyText = (CustomTextView) CarouselLayout.this.findViewById(R.id.empty_text);

        if (holders == null || holders.size() == 0) {
            displayEmptyTextView(true);
        } else {
            // Trims the list to getMaxItemsNum; a limit of zero or less keeps all items.
            removeExtraItems(holders, getMetaData().getMaxItemsNum());
        }

        // Hide the progress bar
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_image);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        APLogger.debug(".", "onHoldersDataLoaded");

        // Reverses the list so the carousel reads from the right when RTL is set.
        if (getMetaData().isRTL())
            Collections.reverse(holders);

        // createCarousel reads the holders field, not the list passed to this method.
        mCarouselImpl = createCarousel();

        if (getMetaData().isCarouselStartSctollingAuto()) {
            mCarouselImpl.startScrollTimer();
        }
        mCarouselImpl.setRTL(getMetaData().isRTL());

        // Touching the carousel stops automatic scrolling.
        mCarouselImpl.setStopScrollTimerOnTouch();

        // A non-zero side padding overrides both left and right, and a non-zero top-bottom padding
        // overrides top and bottom. For example, side 8 with left 4 gives 8 dp on both sides,
        // while side 0 with left 4 and right 6 gives 4 and 6. All values are converted from dp to
        // pixels.
        int marginLeft = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : getMetaData().getLeftPadding());
        int marginRight = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : getMetaData().getRightPadding());
        int marginTop = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : getMetaData().getTopPadding());
        int marginBottom = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : getMetaData().getBottomPadding());

        ((MarginLayoutParams) mCarouselImpl.getLayoutParams())
                .setMargins(marginLeft, marginTop, marginRight, marginBottom);
        mCarouselImpl.requestLayout();

        // The indicator gets the same margins so it lines up with the pager.
        if (mCarouselImpl.hasIndicator()) {
            CustomPagerIndicator indicator = (CustomPagerIndicator) findViewById(R.id.indicator);
            if (indicator != null) {
                indicator.setViewPager(mCarouselImpl.getIndicatablePager(), getMetaData().isRTL());
                ((MarginLayoutParams) indicator.getLayoutParams())
                        .setMargins(marginLeft, marginTop, marginRight, marginBottom);
                indicator.requestLayout();
            }
        }

        // A default index of -1 or less leaves the carousel on its initial page.
        if (getMetaData().getDefaultIndex() > -1) {
            mCarouselImpl.setCurrentItem(getMetaData().getDefaultIndex());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        APLogger.debug(TAG, "onAttachedToWindow");

        // Restarts auto-scroll when the view is attached again after a detach stopped the timer.
        if (getMetaData() != null && getMetaData().isCarouselStartSctollingAuto() && mCarouselImpl != null)
            mCarouselImpl.startScrollTimer();

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        APLogger.debug(TAG, "onDetachedFromWindow");
        // Stops the timer so the carousel does not keep scrolling while off screen.
        if (mCarouselImpl != null) mCarouselImpl.stopScrollTimer();
        super.onDetachedFromWindow();
    }

    public Carousel createCarousel() {

        View pager = findViewById(R.id.pager);
        // Checks the pager ids in a fixed order, and the first one found in the inflated layout
        // picks the wrapper; null is returned when none is present.
        if (null != pager) {   // Pager with indicator
            APLogger.warn(TAG, "Using old carousel styling components");
            return new AutoScrollPagerWrapper().init(getContext(), holders, getMetaData(), pager);
        } else if (null != (pager = findViewById(R.id.pager_single_page))) {
            return new AutoScrollPagerWrapper().init(getContext(), holders, getMetaData(), pager);
        } else if (null != (pager = findViewById(R.id.pager_multi_page))) {
            return new VelocityPagerWrapper().init(getContext(), holders, getMetaData(), pager);
        } else if (null != (pager = findViewById(R.id.vertical_pager))) {
            return new VerticalPagerWrapper().init(getContext(), holders, getMetaData(), pager);
        }

        return null;
    }
}
