/*
 * Stand-in for it.sephiroth.android.library.widget.AbsHListView of the HListView library
 * (hlistview 1.2.2 is not served): the base of a horizontally laid out list. Here it lays the
 * adapter's views out from left to right (no recycling, no fling) and reports onScroll to its
 * listener after each layout.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal adapter view.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    /**
     * Scroll callbacks, as in AbsListView.OnScrollListener.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    protected ListAdapter mAdapter;
    protected final List<View> mHeaderViews = new ArrayList<>();
    protected final List<View> mFooterViews = new ArrayList<>();
    protected int mDividerWidth;
    private OnScrollListener mOnScrollListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public AbsHListView(Context context) {
        super(context);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // This stub keeps no selection: this gives null and setSelection ignores its position,
        // unlike HListView, which tracks and moves to a selected item.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * All views in order: headers, adapter items, footers.
     */
    private List<View> buildViews() {
        List<View> views = new ArrayList<>(mHeaderViews);
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                views.add(mAdapter.getView(i, null, this));
            }
        }
        views.addAll(mFooterViews);
        return views;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each measure pass drops every child and asks the adapter for a fresh view of each item,
        // so nothing is recycled or scrolled as it is in HListView.
        removeAllViewsInLayout();
        int childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (View child : buildViews()) {
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int visible = 0;
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            if (x < width) {
                visible++;
            }
            x += child.getMeasuredWidth() + mDividerWidth;
        }
        if (mOnScrollListener != null) {
            // The first visible item is always reported as 0, and onScrollStateChanged is never
            // called, since this stub does not scroll.
            mOnScrollListener.onScroll(this, 0, visible, getChildCount());
        }
    }
}
