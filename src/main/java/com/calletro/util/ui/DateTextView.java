package com.calletro.util.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.calletro.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * Text view that shows dates: one date as a day (dd.MM.yyyy), a start and an end as a time range
 * (HH:mm - HH:mm). Null dates are left out.
 */
public class DateTextView extends CustomTextView {

    public DateTextView(Context context) {
        super(context);
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the given dates; an empty list clears the text.
     */
    public void setDates(List<Date> dates) {
        Date first = dates.size() > 0 ? dates.get(0) : null;
        Date second = dates.size() > 1 ? dates.get(1) : null;

        if (first != null && second != null) {
            setText(DateUtil.timeDF.format(first) + " - " + DateUtil.timeDF.format(second));
        } else if (first != null) {
            setText(DateUtil.simpleDF.format(first));
        } else {
            setText("");
        }
    }
}
