/*
 * Positions a current-time marker over a horizontally scrolling schedule by moving the view's left
 * margin. Each update turns the current minute of the day into pixels, adds the channel column
 * width and subtracts the last scroll x. Scroll updates, page-date changes and flings all go
 * through setPosition, which also switches visibility and notifies the visibility listener.
 * mShowDivider is set only by updatePageState and gates the scroll and fling paths.
 */
package com.calletro.genericapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.calletro.genericapp.fragments.ScheduleFragment;
import com.calletro.genericapp.interfaces.IScrollListener;
import com.calletro.genericapp.interfaces.Observer;
import com.calletro.genericapp.utils.APProgramDateUtils;
import com.calletro.util.ui.APUIUtils;

import java.util.Date;

public class VerticalTimeLine extends View implements Observer {
	
	/** Scale factor of the views according to the screen width (1280 px reference). */
    protected static float sizeFactorByScreenW;
    
	/**
	 * Replaced in the constructor by 128 dp in pixels; the marker only shows when its margin lies
	 * right of this column.
	 */
	private int CHANNEL_ITEM_WIDTH = 128;
	private boolean mShowDivider = true;

    private Date mCurrentDate  = new Date();
	
	private int HOUR_IN_PIXELS;

	private float mMinutesInPixels;
	
	private DisplayMetrics mDisplayMetrics;
    private int mScrollPositionX;
    
    private ScheduleFragment.ItemVisibibleListener mVisibilityListener;
    
	public VerticalTimeLine(Context context) {
		this(context, null);
	}
	
	public void setVisibilityListener( ScheduleFragment.ItemVisibibleListener iVisibilityListener){
		mVisibilityListener = iVisibilityListener;
	}

	public VerticalTimeLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Static, so every construction overwrites the factor shared by all instances.
		sizeFactorByScreenW = APUIUtils.calculateWidthSizeFactorByScreen( context, 1280) ;
		
		CHANNEL_ITEM_WIDTH = (int) ( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 128, getResources().getDisplayMetrics()));
		
		HOUR_IN_PIXELS = 265;
		// The compound assignment casts back to int, so a factor of 0.5 gives 132 rather than
		// 132.5.
		HOUR_IN_PIXELS *= sizeFactorByScreenW;
		
		mMinutesInPixels = HOUR_IN_PIXELS / 60f;
		// The context must be an Activity; the display width read here bounds where the marker may
		// appear.
		mDisplayMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	
	private void setPosition(int leftMargin) {
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.leftMargin = leftMargin;
		setLayoutParams(layoutParams);
        requestLayout();

        // Re-shown only from INVISIBLE when the margin is past the channel column and within the
        // screen width; otherwise hidden, which notifies the listener each time.
        if(layoutParams.leftMargin > CHANNEL_ITEM_WIDTH 
				&& layoutParams.leftMargin <= mDisplayMetrics.widthPixels ){
			if(getVisibility() == View.INVISIBLE){
				showDivider();
			}
		}else{
			hideDivider();
		}     
    }
	
	
	private void hideDivider() {
			if (mVisibilityListener != null) {
				// The listener gets true when the marker hides and false when it shows.
				mVisibilityListener.onItemVisebleListener(true);
			}
			setVisibility(View.INVISIBLE);
	}

	private void showDivider() {
			if (mVisibilityListener != null) {
				mVisibilityListener.onItemVisebleListener(false);
			}
			setVisibility(View.VISIBLE);
	}

	@Override
	public void setScrollListener(IScrollListener iScrollListener) {
	}

    @Override
    public void updateScrollPosition(int x, boolean forceUpdate) {

        // The same x as last time leaves the marker where it is.
        if(mShowDivider && mScrollPositionX != x ) {
            mScrollPositionX = x;
            mCurrentDate = new Date();
            int currHour = mCurrentDate.getHours();
            int currMin = mCurrentDate.getMinutes();
            // Example at factor 1 (about 4.417 px per minute): at 10:30, 630 minutes give 2782 px,
            // plus the channel column, minus x.
            setPosition( (int)((currHour * 60 + currMin) * mMinutesInPixels) + CHANNEL_ITEM_WIDTH - mScrollPositionX);
        }
    }

	@Override
	public void updatePageState(Date date) {
		if(APProgramDateUtils.isToday(date)){
			// Shown first; setPosition may hide it again if the margin falls off screen.
			showDivider();
			mShowDivider = true;
			mCurrentDate = new Date();
            int currHour = mCurrentDate.getHours();
            int currMin = mCurrentDate.getMinutes();
			setPosition( (int)((currHour * 60 + currMin) * mMinutesInPixels) + CHANNEL_ITEM_WIDTH - mScrollPositionX);
		}else{
			// With this cleared, scroll and fling updates do nothing until a today date arrives.
			mShowDivider = false;
			hideDivider();
		}
		
	}

    @Override
    public void horizontalFling(int velocityX) {
        if(mShowDivider){
            mCurrentDate = new Date();
            int currHour = mCurrentDate.getHours();
            int currMin = mCurrentDate.getMinutes();
            // Reuses the stored scroll x, so only the clock's advance moves the marker here.
            setPosition( (int)((currHour * 60 + currMin) * mMinutesInPixels) + CHANNEL_ITEM_WIDTH - mScrollPositionX);
        }
    }

}
