package com.calletro.util.ui;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Raises the characters it covers (the "+" drawn at half size before a score, as in "+250") so
 * that their middle lines up with the middle of the full-size digits after them.
 */
public class CustomCharacterSpan extends MetricAffectingSpan {

    /**
     * Share of the text ascent the characters are raised by.
     */
    private static final double RISE_RATIO = 0.5;

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.baselineShift += (int) (paint.ascent() * RISE_RATIO);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift += (int) (paint.ascent() * RISE_RATIO);
    }
}
