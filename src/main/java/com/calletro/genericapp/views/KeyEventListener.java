package com.calletro.genericapp.views;

import android.view.View;

/**
 * A screen part that wants the key events of its activity while it is visible.
 */
public interface KeyEventListener extends View.OnKeyListener {

    boolean isVisible();

    /**
     * The view passed to onKey as the event's source.
     */
    View getView();
}
