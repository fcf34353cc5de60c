package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A pager whose pages are cells, several to a screen. A fling moves by a whole screen of cells
 * instead of one cell.
 */
public class VelocityViewPager extends ViewPager {

    private float pageCellCount = 1;
    private int itemAtTouchDown;
    private final GestureDetector flingDetector;

    public VelocityViewPager(Context context) {
        this(context, null);
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int step = Math.max(1, Math.round(pageCellCount));
                int target = itemAtTouchDown + (velocityX < 0 ? step : -step);
                if (getAdapter() != null) {
                    setCurrentItem(Math.max(0, Math.min(target, getAdapter().getCount() - 1)), true);
                }
                return true;
            }
        });
    }

    /**
     * How many cells one screen shows.
     */
    public void setPageCellCount(float pageCellCount) {
        this.pageCellCount = pageCellCount;
    }

    /**
     * Keeps at least this many cells on each side of the current one, rounded up.
     */
    public void setOffscreenPageLimit(float limit) {
        super.setOffscreenPageLimit((int) Math.ceil(limit));
    }

    /**
     * A touch that goes down on a cell reaches the pager here first, and onTouchEvent only once
     * the pager takes the drag over.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            itemAtTouchDown = getCurrentItem();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            itemAtTouchDown = getCurrentItem();
        }
        // The pager settles the drag first; a fling then replaces the page it chose.
        boolean handled = super.onTouchEvent(event);
        flingDetector.onTouchEvent(event);
        return handled;
    }
}
