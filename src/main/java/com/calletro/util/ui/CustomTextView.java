package com.calletro.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calletro.util.StringUtil;

/**
 * The text view that the app's layouts use for their texts; it can show a localized text by key.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the localized text of the key (see StringUtil.getTextFromKey).
     */
    public void setTextFromKey(String key) {
        setText(StringUtil.getTextFromKey(key));
    }
}
