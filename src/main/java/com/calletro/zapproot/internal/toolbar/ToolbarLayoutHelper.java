/*
 * Positions the view under a toolbar anchor inside a RelativeLayout. setBelowView pins that view
 * below the anchor. adjustLayout later removes the pin when the toolbar color is mostly
 * transparent and the anchor has a background, letting the view extend under the toolbar. If a
 * content view was set, adjustLayout also shifts it down 48dp. The color comes from
 * top_bar_background and can be replaced by name before adjustLayout runs.
 */
package com.calletro.zapproot.internal.toolbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calletro.util.OSUtil;
import com.calletro.zapproot.AppResources;

import java.lang.ref.WeakReference;

public class ToolbarLayoutHelper {

    private View belowView;
    private View contentView;
    private View anchorView;
    /**
     * Held weakly so the helper does not keep the Context alive; setBackgroundColorName reads it
     * back.
     */
    WeakReference<Context> contextRef;
    int backgroundColor;

    public ToolbarLayoutHelper(Context context, View anchorView) {
        this.anchorView = anchorView;
        contextRef = new WeakReference<>(context);
        backgroundColor = ContextCompat.getColor(context, AppResources.ColorResources.top_bar_background);
    }

    public void setBelowView(View view) {
        belowView = view;
        alignBelowAnchor();
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public void adjustLayout() {
        // A mostly transparent top bar with a background lets the views below slide under it
        boolean isTransparent = (backgroundColor >> 24 & 0xFF) < 128;

        if (anchorView != null && isTransparent && anchorView.getBackground() != null && belowView != null) {
            RelativeLayout.LayoutParams belowLayoutParams = (RelativeLayout.LayoutParams) belowView.getLayoutParams();
            belowLayoutParams.removeRule(RelativeLayout.BELOW);
            belowView.requestLayout();

            if (contentView != null) {
                // Moves the content down 48dp and adds an equal bottom margin, matching the shift.
                contentView.setY(OSUtil.convertDPToPixels(48));
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                layoutParams.bottomMargin = OSUtil.convertDPToPixels(48);
                contentView.setLayoutParams(layoutParams);
                contentView.requestLayout();
            }
        }
    }

    public void setBackgroundColorName(String colorName) {
        int resourceIdentifier = OSUtil.getColorResourceIdentifier(colorName);
        // The name is resolved to a resource id first, so it must name a color resource.
        backgroundColor = ContextCompat.getColor(contextRef.get(), resourceIdentifier);
    }

    public void alignBelowAnchor() {
        if (belowView != null) {
            // belowView must sit in a RelativeLayout. anchorView's id is read here without a null
            // check, so it must be present whenever belowView is set.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) belowView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, anchorView.getId());
            belowView.requestLayout();
        }
    }
}
