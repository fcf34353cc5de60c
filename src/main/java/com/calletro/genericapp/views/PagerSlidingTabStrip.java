/*
 * Draws a tab row for a ViewPager and keeps it in step with the pager. setViewPager builds one
 * TextView per adapter page and registers PageListener. From then on, scroll events update
 * currentPosition and currentPositionOffset, which onDraw uses to slide the indicator, and page
 * selections restyle the tabs. Each pager event is handled by the strip first and then passed to
 * the optional delegate listener. Tab colours come from ColorStates set with setColors; indicator
 * and underline colours come from colour resources.
 */
package com.calletro.genericapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.ColorUtil;

/**
 * A scrollable row of tabs for the pages of a ViewPager: one tab per page title, a line under the
 * whole row and an indicator under the current tab that follows the pager as it scrolls. Tapping
 * a tab opens its page. The current tab is in the selected state, so state colours mark it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int currentPosition;
    private float currentPositionOffset;
    /**
     * Default ARGB colours, used until a colour resource is set.
     */
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private final int tabPadding;
    private final boolean forceAttributeColors;
    private ColorUtil.ColorStates colors;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the tab container at least as wide as the strip, so the underline, drawn across
        // the container's width, spans the whole strip even when the tabs are narrow.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the underline and indicator would
        // never be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Defaults given in dp and turned into pixels for this screen; the setters below take
        // pixels directly.
        indicatorHeight = dp(8);
        underlineHeight = dp(2);
        tabPadding = dp(24);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        forceAttributeColors = a.getBoolean(R.styleable.PagerSlidingTabStrip_forceAttributeColors, false);
        // The styled attributes must be recycled once read.
        a.recycle();
    }

    /**
     * Builds the tabs from the pager's page titles and follows the pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Starts the indicator under the page already shown, before any scroll event arrives.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page events after the strip.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = getResources().getColor(resId);
        invalidate();
    }

    /**
     * Height of the current tab's indicator in pixels.
     */
    public void setIndicatorHeight(int indicatorHeightPx) {
        indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /**
     * Height of the line under the row in pixels.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * True when the layout asks to keep its own colours instead of the ones set with setColors.
     */
    public boolean isForceAttributeColors() {
        return forceAttributeColors;
    }

    /**
     * Text and background colours of the tabs, normal and selected.
     */
    public void setColors(ColorUtil.ColorStates colors) {
        this.colors = colors;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Only the pager's current tab is selected; the state lists in colors pick their
            // colour from that state.
            tab.setSelected(pager != null && i == pager.getCurrentItem());
            if (colors != null && colors.getTextColors() != null) {
                tab.setTextColor(colors.getTextColors());
            }
            if (colors != null && colors.getBackgroundColors() != null) {
                // The background is resolved to one colour for the tab's state right now, so it
                // does not follow later state changes on its own; onPageSelected calls this method
                // again for that.
                tab.setBackgroundColor(colors.getBackgroundColors().getColorForState(tab.getDrawableState(), 0));
            }
        }
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // A pager without an adapter gives an empty strip, which onDraw then skips.
        int tabCount = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        for (int i = 0; i < tabCount; i++) {
            // Each click listener needs its own final copy of the index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs there is no current tab to measure, so nothing is drawn.
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();

        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // The indicator slides from the current tab towards the next one as the pager scrolls.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Example: currentPosition 1, offset 0.25, tab 1 spanning 100 to 200 and tab 2 spanning
        // 200 to 320 give left 0.25*200 + 0.75*100 = 125 and right 0.25*320 + 0.75*200 = 230. The
        // last tab has no next tab, so the indicator stays at its own bounds.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(indicatorColor);
        // Drawn after the underline, so the indicator covers it where they overlap.
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
    }

    private int dp(int value) {
        // For example, 8 dp on a screen of density 2 gives 16 pixels; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls the row so the tab at position starts one tab padding from the strip's
                // left edge; a position with no tab is skipped.
                smoothScrollTo(tab.getLeft() - tabPadding, 0);
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyling on selection moves the selected state and the resolved background to the
            // new tab.
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
