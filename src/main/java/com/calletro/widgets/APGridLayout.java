package com.calletro.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calletro.R;

/**
 * Row of a dynamic list: a RelativeLayout whose cells are laid out on a grid of android:rowCount
 * rows and android:columnCount columns (1 each when not set).
 */
public class APGridLayout extends RelativeLayout {

    private int rowCount = 1;
    private int columnCount = 1;

    public APGridLayout(Context context) {
        super(context);
    }

    public APGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public APGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.APGridLayout);
        rowCount = Math.max(1, a.getInt(R.styleable.APGridLayout_android_rowCount, 1));
        columnCount = Math.max(1, a.getInt(R.styleable.APGridLayout_android_columnCount, 1));
        a.recycle();
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }
}
