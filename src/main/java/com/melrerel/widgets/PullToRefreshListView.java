package com.melrerel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that starts a refresh when the user pulls down from the top of the list. The refresh
 * lasts until {@link #onRefreshComplete()} is called.
 */
public class PullToRefreshListView extends ListView {

    /**
     * Told when the user asked for a refresh.
     */
    public interface OnRefreshListener {
        /** Called once per pull; the list stays refreshing until onRefreshComplete. */
        void onRefresh();
    }

    /** How far (in dp) the list must be pulled down from the top to refresh. */
    private static final int PULL_DISTANCE_DP = 80;

    private OnRefreshListener onRefreshListener;
    private boolean refreshing = false;
    private float pullStartY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * @return true from a pull until onRefreshComplete
     */
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Ends the current refresh; the next pull starts a new one.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = isAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (pullStartY >= 0 && !refreshing && isAtTop() && event.getY() - pullStartY > pullDistance) {
                    startRefresh();
                }
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private void startRefresh() {
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }
}
