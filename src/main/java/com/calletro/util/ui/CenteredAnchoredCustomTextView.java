/*
 * Text view that stays centered between optional left and right anchor views by capping its
 * maximum width. setupView reads the anchor IDs and a margin from XML attributes. On each global
 * layout of the parent's tree, adjustSize works out the widest text that fits between the anchors'
 * on-screen rectangles and sets it as the max width. Anchors are looked up in the parent once and
 * then held through weak references.
 */
package com.calletro.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calletro.R;

import java.lang.ref.WeakReference;

public class CenteredAnchoredCustomTextView extends CustomTextView {
    /**
     * An ID of 0, the default when the attribute is missing, means there is no anchor on that
     * side.
     */
    private int leftAnchorResId;
    private int rightAnchorResId;
    private int anchorMargin;
    private WeakReference<View> weakLeftAnchoredView;
    private WeakReference<View> weakRightAnchoredView;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public CenteredAnchoredCustomTextView(Context context) {
        super(context);
        setupView(context, null);
    }

    public CenteredAnchoredCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, attrs);
    }

    public CenteredAnchoredCustomTextView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        setupView(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View parent = (View) getParent();
        if (parent != null) {
            // Created once and registered on each attach, on the parent's tree observer, and only
            // if a parent exists at attach time. The weak reference keeps the observer from
            // holding this view.
            if (globalLayoutListener == null) {
                final WeakReference weakView = new WeakReference(this);
                globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CenteredAnchoredCustomTextView centeredCustomTextView = (CenteredAnchoredCustomTextView) weakView.get();
                        if (centeredCustomTextView != null) {
                            centeredCustomTextView.adjustSize();
                        }
                    }
                };
            }
            ViewTreeObserver vto = parent.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (globalLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    public View getLeftAnchorView() {
        View anchorView = null;
        if (leftAnchorResId != 0) {
            if (weakLeftAnchoredView == null) {
                // Looked up among the parent's views on the first call only; later calls return
                // the weakly held result, which stays null if the first lookup found nothing. The
                // parent must be a ViewGroup.
                anchorView = ((ViewGroup) getParent()).findViewById(leftAnchorResId);
                weakLeftAnchoredView = new WeakReference<>(anchorView);
            } else {
                anchorView = weakLeftAnchoredView.get();
            }
        }

        return anchorView;
    }

    public View getRightAnchorView() {
        View anchorView = null;
        if (rightAnchorResId != 0) {
            if (weakRightAnchoredView == null) {
                anchorView = ((ViewGroup) getParent()).findViewById(rightAnchorResId);
                weakRightAnchoredView = new WeakReference<>(anchorView);
            } else {
                anchorView = weakRightAnchoredView.get();
            }
        }
        return anchorView;
    }

    /**
     * With both anchors it uses the gap between them minus margins: left edge 500, right edge 100,
     * margin 10 gives 380. With one anchor it doubles the distance from its own center: center
     * 300, left anchor right edge 100, margin 10 gives 2 * 190 = 380. With neither anchor the
     * width is left uncapped at Integer.MAX_VALUE.
     */
    private int getMaxSupportedWidth() {
        int maxSupportedWidth = Integer.MAX_VALUE;
        Rect rect = getVisibleRect(CenteredAnchoredCustomTextView.this);

        if (doesHaveLeftAnchor() && doesHaveRightAnchor()) {
            Rect leftAnchorRect = getLeftAnchorRect();
            Rect rightAnchorRect = getRightAnchorRect();

            int supportedWidth = rightAnchorRect.left - leftAnchorRect.right - 2 * anchorMargin;
            maxSupportedWidth = supportedWidth;
        } else if (doesHaveLeftAnchor()) {
            Rect leftAnchorRect = getLeftAnchorRect();
            int supportedWidth = 2 * (rect.centerX() - leftAnchorRect.right - anchorMargin);
            maxSupportedWidth = supportedWidth;
        } else if (doesHaveRightAnchor()) {
            int supportedWidth = 2 * (getRightAnchorRect().left - rect.centerX() - anchorMargin);
            maxSupportedWidth = supportedWidth;
        }

        return maxSupportedWidth;
    }

    private boolean doesHaveLeftAnchor() {
        boolean doesHaveLeftAnchor = false;
        View leftAnchorView = getLeftAnchorView();
        if (leftAnchorView != null) {
            Rect viewRect = getLeftAnchorRect();
            // An anchor whose right edge is at or left of 0, or at Integer.MAX_VALUE, is treated
            // as absent.
            doesHaveLeftAnchor =
                    (viewRect.right != Integer.MAX_VALUE) && (viewRect.right > 0);
        }

        return doesHaveLeftAnchor;
    }

    private boolean doesHaveRightAnchor() {
        boolean doesHaveRightAnchor = false;
        View rightAnchorView = getRightAnchorView();

        if (rightAnchorView != null) {
            Rect viewRect = getRightAnchorRect();

            // Same test as the left anchor, applied to the left edge of the right anchor.
            doesHaveRightAnchor =
                    (viewRect.left != Integer.MAX_VALUE) && (viewRect.left > 0);
        }

        return doesHaveRightAnchor;
    }

    private Rect getLeftAnchorRect() {
        Rect viewRect;
        View leftAnchorView = getLeftAnchorView();
        // Callers check that the anchor view is non-null first, because getVisibleRect
        // dereferences it.
        viewRect = getVisibleRect(leftAnchorView);

        return viewRect;
    }

    private Rect getRightAnchorRect() {
        Rect viewRect;
        View rightAnchorView = getRightAnchorView();
        viewRect = getVisibleRect(rightAnchorView);

        return viewRect;
    }

    private void adjustSize() {
        int currentMaxWidth = getMaxWidth();
        int newMaxWidth = getMaxSupportedWidth();
        // setMaxWidth requests a new layout, so skipping equal values keeps each global layout
        // from starting another one.
        if (newMaxWidth != currentMaxWidth) {
            setMaxWidth(newMaxWidth);
        }
    }

    private static Rect getVisibleRect(View view) {
        Rect rect = new Rect();
        // Global visible rectangles share one coordinate space, so this view's center and the
        // anchors' edges can be compared directly.
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    private void setupView(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attributeSet, R.styleable.CenteredAnchoredCustomTextView);
            leftAnchorResId = a.getResourceId(
                    R.styleable.CenteredAnchoredCustomTextView_left_anchor_view, 0);
            rightAnchorResId = a.getResourceId(
                    R.styleable.CenteredAnchoredCustomTextView_right_anchor_view, 0);
            anchorMargin = a.getDimensionPixelSize(
                    R.styleable.CenteredAnchoredCustomTextView_anchor_margin, 0);
            // The TypedArray is recycled once its three values have been read.
            a.recycle();
        }
    }
}
