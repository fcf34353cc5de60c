package com.calletro.genericapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.helpers.SlidingObservable;

/**
 * Extended class for ListView, so we can listen for X scroll change
 */
public class CustomTabletListView extends ListView {

  /**
   * True while the list is touch-scrolling or flinging.
   */
  private boolean isScrolling = false;

  /**
   * Constructor without attributes
   *
   * @param context Context
   */
  public CustomTabletListView(Context context) {
    this(context, null);
  }

  /**
   * Base constructor
   *
   * @param context Context
   * @param attrs   AttributeSet
   */
  public CustomTabletListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // ListView holds a single scroll listener, so a later setOnScrollListener call replaces this
    // one and stops the offset notifications.
    this.setOnScrollListener(scrollListener);
  }

  /**
   * Scroll listener
   */
  private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

      // Any state other than idle, whether touch scroll or fling, counts as scrolling.
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        isScrolling = false;
      } else
        isScrolling = true;

    }

    /**
     * onScroll
     * Listens for scroll change and notifies all the elements that attach themselves to the SlidingObservable
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
      // Only user or fling scrolling is forwarded, so onScroll calls triggered by layout do not
      // broadcast.
      if (isScrolling) {
        int scrollOffset = getScrollOffset(view, visibleItemCount);
        SlidingObservable.getInstance().notifyScrollChange(scrollOffset, false);
      }

    }
  };

  /**
   * getScrollOffset
   * Responsible to retrieve scroll X offset from the visible child items
   * @param view ListView
   * @param visibleItemCount number of visible child items to check
   * @return the highest offset scrolled from any child item
   */
  private int getScrollOffset(AbsListView view, int visibleItemCount) {
    // Every visible child must contain a ScheduleListItem with id hsvListItem. The result is the
    // largest horizontal offset: for example, 0, 120 and 80 give 120. Starting at 0 means negative
    // offsets report 0.
    int result = 0;
    for (int i = 0; i < visibleItemCount; i++) {
      View currentChild = view.getChildAt(i);
      ScheduleListItem hsv = (ScheduleListItem) currentChild.findViewById(R.id.hsvListItem);

      result = (hsv.getScrollX() > result) ? hsv.getScrollX() : result;

    }

    return result;
  }
}
