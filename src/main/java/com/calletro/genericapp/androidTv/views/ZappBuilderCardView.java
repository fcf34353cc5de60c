package com.calletro.genericapp.androidTv.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.leanback.widget.ImageCardView;

/**
 * The card of a TV row or grid: the root view of a cell style layout, with the main image, the
 * title and a badge.
 */
public class ZappBuilderCardView extends ImageCardView {

    public ZappBuilderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the badge of the card's model (for example its access indicator); null shows none.
     */
    public void setBadgeDrawable(Drawable drawable) {
        setBadgeImage(drawable);
    }
}
