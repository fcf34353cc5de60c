package com.calletro.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.R;
import com.calletro.util.OSUtil;

/**
 * Tab layout that scrolls only when its tabs do not fit, and that names the layout of its tab
 * views: the "tabCustomView" attribute when a layout sets it, else the "custom_tab_view" layout.
 */
public class CustomTabLayout extends TabLayout {

    private int tabCustomViewId;
    private boolean tabViewOverridden;

    public CustomTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTabLayout);
            tabCustomViewId = a.getResourceId(R.styleable.CustomTabLayout_tabCustomView, 0);
            a.recycle();
        }
        tabViewOverridden = tabCustomViewId != 0;
        if (!tabViewOverridden) {
            tabCustomViewId = OSUtil.getLayoutResourceIdentifier("custom_tab_view");
        }
    }

    /**
     * Layout id of the custom tab views.
     */
    public int getTabCustomViewId() {
        return tabCustomViewId;
    }

    /**
     * True when the layout that holds this view names its own tab view layout.
     */
    public boolean isTabViewOverridden() {
        return tabViewOverridden;
    }

    /**
     * Picks MODE_SCROLLABLE when the tabs together are wider than this view (or the screen, before
     * the first layout pass), and MODE_FIXED when they fit.
     */
    public void updateTabMode() {
        int tabsWidth = 0;
        if (getChildCount() > 0) {
            ViewGroup tabStrip = (ViewGroup) getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                tabView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                tabsWidth += tabView.getMeasuredWidth();
            }
        }
        int availableWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        setTabMode(tabsWidth > availableWidth ? MODE_SCROLLABLE : MODE_FIXED);
    }
}
