package com.calletro.genericapp.interfaces;

/**
 * Told when a program reminder button was clicked, with whether a reminder is now set.
 */
public interface OnReminderSetListener {

    /**
     * Called after the reminder was set (true) or removed (false).
     */
    void onClicked(boolean isReminderSet);
}
