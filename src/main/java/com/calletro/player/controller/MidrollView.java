package com.calletro.player.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A bar under the seek bar with a mark at each midroll break: one per interval over the movie,
 * the breaks already played in a second colour.
 */
public class MidrollView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long movieDuration;
    private long intervalDuration;
    private Set<Double> breakPoints = new HashSet<>();

    public MidrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The movie's duration (ms).
     */
    public void setMovieDuration(long duration) {
        movieDuration = duration;
        invalidate();
    }

    /**
     * The time (ms) between two breaks.
     */
    public void setIntervalDuration(long interval) {
        intervalDuration = interval;
        invalidate();
    }

    /**
     * The positions (ms) of the breaks that were played.
     */
    public void setBreakPoints(Set<Double> points) {
        breakPoints = points;
        invalidate();
    }

    /**
     * Removes every mark.
     */
    public void clear() {
        movieDuration = 0;
        breakPoints = new HashSet<>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movieDuration <= 0 || intervalDuration <= 0) {
            return;
        }
        for (long position = intervalDuration; position < movieDuration; position += intervalDuration) {
            paint.setColor(breakPoints.contains((double) position) ? Color.GRAY : Color.YELLOW);
            float x = getWidth() * position / (float) movieDuration;
            canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
        }
    }
}
