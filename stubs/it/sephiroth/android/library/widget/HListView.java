/*
 * Stand-in for it.sephiroth.android.library.widget.HListView of the HListView library
 * (hlistview 1.2.2 is not served): a horizontal ListView with header and footer views and a
 * divider width.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal list; see {@link AbsHListView} for the layout.
 */
public class HListView extends AbsHListView {

    private boolean mHeaderDividersEnabled = true;
    private boolean mFooterDividersEnabled = true;

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDividerWidth(int dividerWidth) {
        mDividerWidth = dividerWidth;
        requestLayout();
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        requestLayout();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        requestLayout();
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        mHeaderDividersEnabled = enabled;
    }

    public void setFooterDividersEnabled(boolean enabled) {
        mFooterDividersEnabled = enabled;
    }
}
