package com.calletro.genericapp.interfaces;

import java.util.Date;

/**
 * Keeps schedule rows scrolling together and on the same day.
 */
public interface ScrollObservable {

    void register(Observer observer);

    /**
     * Removes every row.
     */
    void unregister();

    void notifyScrollChange(int scrollX, boolean animated);

    void notifyPageChange(Date selectedDate);
}
