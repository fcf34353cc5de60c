package com.calletro.player.defaultplayer.gmf.view;

import android.view.ViewGroup;

/**
 * A view inside a list told that the list scrolled; position is the visible item count the
 * scroll helper reports.
 */
public interface OnScrollListener {

    void onScroll(ViewGroup list, int position);
}
