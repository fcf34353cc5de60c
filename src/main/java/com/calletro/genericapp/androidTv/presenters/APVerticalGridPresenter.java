/*
 * A VerticalGridPresenter that gives each grid view a fixed top padding when its holder is
 * initialized, keeping the existing left, right and bottom padding. Zoom and dimming options pass
 * straight to the base class.
 */
package com.calletro.genericapp.androidTv.presenters;

import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.VerticalGridPresenter;

public class APVerticalGridPresenter extends VerticalGridPresenter {
    private static final String TAG = APVerticalGridPresenter.class.getSimpleName();
    /**
     * Passed to setPadding as a pixel value, with no dp conversion.
     */
    private static final int DEFAULT_TOP_PADDING = 90;

    public APVerticalGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    protected void initializeGridViewHolder(ViewHolder holder) {
        // The padding is applied before the base initialization runs on the same holder.
        setPadding(holder.getGridView(), DEFAULT_TOP_PADDING);

        super.initializeGridViewHolder(holder);
    }

    private void setPadding(VerticalGridView verticalGridView, int padding){
        // A holder without a grid view is left untouched.
        if (verticalGridView != null) {
            int paddingBottom = verticalGridView.getPaddingBottom();
            int paddingRight = verticalGridView.getPaddingRight();
            verticalGridView.setPadding(verticalGridView.getPaddingLeft(), padding, paddingRight, paddingBottom);
        }
    }
}
