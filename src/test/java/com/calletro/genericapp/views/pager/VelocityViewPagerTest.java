/*
 * The test builds a VelocityViewPager of 12 clickable plain views, three per screen, in a 400 by
 * 200 activity. It lays the pager out at item 0 and again at item 6, then feeds it a synthetic
 * leftward swipe. Once the main looper has run the settling, the current item must be 9, one
 * screen of three cells past 6.
 */
package com.calletro.genericapp.views.pager;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calletro.genericapp.AppStarter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fling moves the carousel a whole screen of cells on from the cell it started at.
 */
@RunWith(RobolectricTestRunner.class)
public class VelocityViewPagerTest {

    @After
    public void resetGlide() throws Exception {
        // Runs AppStarter.resetGlideTagId after the test, so later tests start from its reset
        // state.
        AppStarter.resetGlideTagId();
    }

    @Test
    public void aFlingThatStartsOnACellMovesAScreenOnFromTheCurrentCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VelocityViewPager pager = new VelocityViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 12;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View cell = new View(container.getContext());
                // Clickable cells make the down event land on a child that takes touches, which is
                // the "starts on a cell" case of the test name.
                cell.setClickable(true);
                container.addView(cell);
                return cell;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Three cells fill one screen width, so a fling is expected to move three items.
        pager.setPageCellCount(3);
        activity.setContentView(pager, new FrameLayout.LayoutParams(400, 200));
        // Laying out once at 0 and again at 6 leaves the pager settled on 6 with its pages placed,
        // so the fling starts from 6.
        for (int item : new int[] {0, 6}) {
            pager.setCurrentItem(item, false);
            pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 400, 200);
        }

        long down = SystemClock.uptimeMillis();
        // X falls from 300 to 60 in 10 ms steps, 240 px to the left in 80 ms. Most steps are 40
        // px, fast enough to count as a fling.
        float[] xs = {300, 290, 270, 240, 200, 160, 120, 80, 60};
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP, and every point between is MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time. The event time advances 10 ms per point, and that
            // timing gives the swipe its speed.
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, xs[i], 100, 0);
            pager.dispatchTouchEvent(event);
            // Events from obtain are recycled once they have been dispatched.
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // 6 plus one screen of 3 cells gives 9.
        assertEquals(9, pager.getCurrentItem());
    }
}
