package com.calletro.player.defaultplayer.gmf.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import it.sephiroth.android.library.widget.AbsHListView;

/**
 * In this class we try to notify listener when the user performed
 * an actual scroll by certain distance in certain direction
 * not only when user start scrolling ot stopped
 */


public class ScrollHelper {

    // Current and new first child of a scrollable surface (either AbsListView or AbsHListView)

    private View mCurFirstChild;
    private View mNewFirstChild;
    // View scroll position
    private int mNewValue;
    /**
     * Starts at 0, so the first onScroll measures the first child's offset against 0 and can fire
     * at once.
     */
    private int mOldValue = 0;
    // Per iteration diff value
    private int mValueDiff;
    // Minimal scrolled distance that triggers the listener
    private int mValueStep;

    /**
     * Default no-op listener lets scrollInternal call it without a null check when no listener is
     * set; setScrollListener(null) replaces it.
     */
    private Listener mListener = new Listener() {
        @Override
        public void onScrolledBy(ViewGroup list, int top, int bottom) {
        }
    };

    private ScrollHelper() {
    }


    /**
     * Every setter acts on the single instance made here, and build() returns that same instance,
     * so setters called after build() still change it.
     */
    public static final class Builder {

        private ScrollHelper scrollHelper;

        public Builder() {
            scrollHelper = new ScrollHelper();
        }

        public Builder setScrollable(ViewGroup list) {
            scrollHelper.setParentList(list);
            return this;
        }

        public Builder setScrollResolution(int step) {
            scrollHelper.setResolution(step);
            return this;
        }

        public Builder setScrollListener(Listener listener) {
            scrollHelper.setListener(listener);
            return this;
        }

        public ScrollHelper build() {
            return scrollHelper;
        }
    }


    public interface Listener {
        void onScrolledBy(ViewGroup list, int start, int end);
    }


    /**
     * Replaces the list's existing scroll listener. A ViewGroup that is neither type gets no
     * listener and never reports.
     */
    private void setParentList(ViewGroup list) {
        if (list instanceof AbsHListView) {
            ((AbsHListView) list).setOnScrollListener(HScrollListener);
        } else if (list instanceof AbsListView) {
            ((AbsListView) list).setOnScrollListener(VScrollListener);
        }
    }

    /**
     * With the default of 0, every onScroll fires the listener, even when the diff is 0.
     */
    private void setResolution(int step) {
        mValueStep = step;
    }

    private void setListener(Listener listener) {
        mListener = listener;
    }


    /**
     * Value is the first child's top minus top padding, e.g. top 40 and padding 16 give 24. An
     * empty list gives 0.
     */
    private void scrollVertical(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Obtain new first child
        mNewFirstChild = view.getChildAt(0);
        // Obtain top value in order to calculate the value diff

            mNewValue = mNewFirstChild != null ? mNewFirstChild.getTop() - view.getPaddingTop() : 0;

        scrollInternal(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    private void scrollHorizontal(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Obtain new first child
        mNewFirstChild = view.getChildAt(0);
        // Obtain left value in order to calculate the value diff

            mNewValue = mNewFirstChild != null ? mNewFirstChild.getLeft() - view.getPaddingLeft() : 0;

        scrollInternal(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * mOldValue moves only when the listener fires, so small moves add up. With step 10, three
     * moves of 4 fire once, with 12. When a row leaves and the measured child changes, mOldValue
     * is rebased on the new child so the value does not jump.
     */
    private void scrollInternal(ViewGroup list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Calculate difference value

        if (mNewFirstChild != mCurFirstChild) {
            if (mCurFirstChild != null) {
                mOldValue = mNewValue;
            }
            mCurFirstChild = mNewFirstChild;
        }

        mValueDiff = mNewValue - mOldValue;

        // Verify that scrolled distance is not smaller than step
        if (Math.abs(mValueDiff) >= mValueStep) {

            // Scrolling up or down
            // Scrolled up by 'mValueDiff' points
            // Scrolled down by '{-mValueDiff}' points
            // New values become old

            mOldValue = mNewValue;

            // The second argument is the visible item count, not a position. The diff is positive
            // when the first child's edge moved down or right.
            mListener.onScrolledBy(list, visibleItemCount, mValueDiff);

        }
    }

    /**
     * Field initializers run before the Builder can call setParentList, so both listeners exist
     * when registered. Scroll state changes are ignored.
     */
    AbsHListView.OnScrollListener HScrollListener = new AbsHListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsHListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            scrollHorizontal(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    };

    AbsListView.OnScrollListener VScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            scrollVertical(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    };
}
