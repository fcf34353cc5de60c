package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows the holders as a grid with the style's number of columns; the tablet form of a list,
 * e.g. on the header screen.
 */
public class GridLayout extends RecyclerListLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
