package com.calletro.reactnative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base layout of the native views that React Native view managers create (the player view
 * container of {@code PlayerViewManager}).
 */
public class VMBaseRelativeLayout extends RelativeLayout {

    public VMBaseRelativeLayout(Context context) {
        super(context);
    }

    public VMBaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VMBaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
