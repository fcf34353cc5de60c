package com.calletro.genericapp.interfaces;

import java.util.Date;

/**
 * A horizontally scrolling schedule row that follows the other rows of the tablet EPG.
 */
public interface Observer {

    /**
     * Scrolls to position, animated when smooth is true.
     */
    void updateScrollPosition(int position, boolean smooth);

    /**
     * Shows the schedule of the given day.
     */
    void updatePageState(Date date);

    /**
     * Flings with the given velocity, as another row did.
     */
    void horizontalFling(int velocity);

    /**
     * Sets the listener told when this row scrolls or flings.
     */
    void setScrollListener(IScrollListener listener);
}
