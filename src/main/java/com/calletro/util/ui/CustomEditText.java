/*
 * An EditText subclass that adds no behaviour: each of its three constructors only passes its
 * arguments on to EditText, so layouts and code can name it.
 */
package com.calletro.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The edit text that the app's search boxes use.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
