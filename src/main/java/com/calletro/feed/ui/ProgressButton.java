package com.calletro.feed.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The time bar of a timed inline question: its progress is the seconds left.
 */
public class ProgressButton extends ProgressBar {

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
