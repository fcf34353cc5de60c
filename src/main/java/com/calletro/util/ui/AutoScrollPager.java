/*
 * ViewPager that advances its pages on its own and lets callers scale how long page animations
 * take. A timer task, rescheduled after each page selection or touch, posts to the UI thread and
 * moves one page forward, or back when RTL, jumping without animation to the other end after the
 * last page. Reflection swaps the pager's private scroller for a SpeedScroller, whose duration
 * factor is set to the auto factor before timed moves and to the user factor after page
 * selections. Listeners added from outside are wrapped so they also restart the timer. Nothing
 * scrolls until startScrollTimer is called.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollPager extends ViewPager {

    private Context context;
    /**
     * Replaced by a new Timer on each reschedule, because a cancelled Timer cannot schedule again.
     */
    private Timer timer;
    private double _autoScrollDurationFactor;
    private double _userScrollDurationFactor;
    /**
     * Milliseconds between automatic moves, 4000 by default.
     */
    private long _scrollDelay;
    /**
     * Gates runScrollTimer, so touches and page selections reschedule only between
     * startScrollTimer and stopScrollTimer.
     */
    private boolean _isRunning;
    private SpeedScroller _mScroller = null;
    private boolean isRTL = false;
    private boolean mStopScrollTimer = false;
    /**
     * Maps each caller's listener to its wrapper so removeOnPageChangeListener can remove the
     * wrapper.
     */
    private final Map<OnPageChangeListener, OnPageChangeListener> mWrappedListeners =
            new HashMap<OnPageChangeListener, OnPageChangeListener>();

    public AutoScrollPager(Context context) {
        super(context);
        init(context);
    }

    public AutoScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setSoundEffectsEnabled(false);
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mStopScrollTimer) {
                    stopScrollTimer();
                } else {
                    runScrollTimer();
                }
                // Returning false leaves the touch to the ViewPager, so swiping still works.
                return false;
            }
        });
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (_mScroller != null) {
                    _mScroller.setDurationFactor(_userScrollDurationFactor);
                }
                runScrollTimer();
            }
        });


        // If the private fields are absent, the exception is ignored and _mScroller stays null, so
        // duration factors have no effect; every use of _mScroller checks for null.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // The pager's own interpolator is reused so the easing stays the same and only the
            // duration changes.
            _mScroller = new SpeedScroller(getContext(), (Interpolator) interpolator.get(null));
            mScroller.set(this, _mScroller);
        } catch (Exception e) {
        }
        _scrollDelay = 4000;
        _userScrollDurationFactor = 1.0;
        _autoScrollDurationFactor = 1.0;
        _isRunning = false;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // In RTL mode the pager starts on the last page, so setRTL must come before setAdapter.
        if (isRTL()) {
            setCurrentItem(adapter.getCount() - 1);
        }
    }

    /**
     * Moves one page in the given direction without wrapping: with 5 pages, position 4 going
     * forward stays put. When isUserScroll is true the auto duration factor is applied.
     */
    public void scrollPager (boolean isNextSlide,boolean isUserScroll ) {
        if (_mScroller != null & isUserScroll) {
            _mScroller.setDurationFactor(_autoScrollDurationFactor);
        }
        int pos = getCurrentItem();
        int currentPos = getAdapter().getCount();
        if (isNextSlide) {
            if (pos < currentPos - 1) {
                ++pos;
                setCurrentItem(pos,true);
            }
        }
        else {

            if (pos > 0) {
                --pos;
                setCurrentItem(pos,true);
            }
        }

    }

    /**
     * Same as the two-argument form, but applies the given duration factor instead of the auto
     * factor.
     */
    public void scrollPager (boolean isNextSlide,boolean isUserScroll, double scrollDurationFactor ) {
        if (_mScroller != null & isUserScroll) {
            _mScroller.setDurationFactor(scrollDurationFactor);
        }
        int pos = getCurrentItem();
        int currentPos = getAdapter().getCount();
        if (isNextSlide) {
            if (pos < currentPos - 1) {
                ++pos;
                setCurrentItem(pos,true);
            }
        }
        else {
         if (pos > 0) {
            --pos;
             setCurrentItem(pos,true);
         }
        }

    }

    public void setScrollDelay(long delay) {
        _scrollDelay = delay;
    }

    public void startScrollTimer() {
        _isRunning = true;
        runScrollTimer();
    }

    private void runScrollTimer() {
        if (_isRunning) {
            // Cancelling the old Timer leaves at most one pending move, so each touch restarts the
            // full delay.
            if (timer != null) timer.cancel();

            timer = new Timer();
            timer.schedule(new ScrollTimerTask(),_scrollDelay);
        }
    }

    public void stopScrollTimer() {
        _isRunning = false;
        if (timer != null) timer.cancel();
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        OnPageChangeListener wrapper = new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (_mScroller != null) {
                    _mScroller.setDurationFactor(_userScrollDurationFactor);
                }
                runScrollTimer();
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                listener.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        mWrappedListeners.put(listener, wrapper);
        super.addOnPageChangeListener(wrapper);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        OnPageChangeListener wrapper = mWrappedListeners.remove(listener);
        // A listener that was never wrapped is passed to the superclass unchanged.
        super.removeOnPageChangeListener(wrapper != null ? wrapper : listener);
    }

    @Override
    public void setOnTouchListener(final OnTouchListener listener) {
        // Replaces the internal touch listener set in init, so after this call a touch always
        // reschedules, whatever setStopScrollTimerOnTouch chose.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                runScrollTimer();
                return listener.onTouch(v, event);
            }
        });
    }

    /**
     * Scales every scroll animation: a factor of 2.0 turns a 250 ms scroll into 500 ms; the result
     * is truncated to int.
     */
    private class SpeedScroller extends Scroller {

        private double durationFactor = 1.0;

        public SpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDurationFactor(double factor) {
            durationFactor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }

    private class ScrollTimerTask extends TimerTask {
        @Override
        public void run() {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // Any error, such as a missing adapter, is caught and ignored, and that
                    // scheduled move is skipped.
                    try {
                        if (_mScroller != null) {
                            _mScroller.setDurationFactor(_autoScrollDurationFactor);
                        }
                        int pos = getCurrentItem();
                        int currentPos = getAdapter().getCount();
                        if (isRTL) {
                            if (pos > 0) {
                                --pos;
                                setCurrentItem(pos, true);
                            } else {
                                // At page 0 in RTL mode it jumps without animation to the last
                                // page: with 5 pages, 0 goes to 4.
                                setCurrentItem(--currentPos, false);
                            }
                        } else {
                            if (pos < currentPos - 1) {
                                ++pos;
                                setCurrentItem(pos, true);
                            } else {
                                // After the last page it jumps back to page 0 without animation.
                                setCurrentItem(0, false);
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    public void setAutoScrollDurationFactor(double factor) {
        this._autoScrollDurationFactor = factor;
    }

    public void setUserScrollDurationFactor(double factor) {
        this._userScrollDurationFactor = factor;
    }

    public void setScrollDurationFactors(double userFactor, double autoFactor) {
        this._userScrollDurationFactor = userFactor;
        this._autoScrollDurationFactor = autoFactor;
    }

    public boolean isRTL() {
        return isRTL;
    }

    public void setRTL(boolean isRTL) {
        this.isRTL = isRTL;
    }

    /**
     * Once set, a touch routed through the internal listener stops auto-scrolling instead of
     * restarting the delay.
     */
    public void setStopScrollTimerOnTouch() {
        mStopScrollTimer = true;
    }
}
