/*
 * Draws the hour labels and a now indicator on a 24-hour-wide strip that uses the same static
 * pixel scale as the schedule rows. Setup scales the hour width, builds a zero-height container
 * and parks the indicator at the end of the day. updatePageState later moves the indicator to the
 * current minute for today, or hides it for any other day. onDraw writes labels for hours 1 to 23,
 * centred on their hour positions, and draws the indicator bitmap centred on the shared time
 * offset.
 */
package com.calletro.genericapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.APProgramDateUtils;
import com.calletro.genericapp.utils.GenericDateUtil;

import java.util.Date;

public class ScheduleTimeBar extends ParalellScrollView {

	private static final int END_HOUR = 24;
	private static final int START_HOUR = 0;
	/**
	 * Resolved when the class loads, so the application context must be available before this
	 * class is first used.
	 */
	private static final int TEXT_COLOR = CustomApplication.getAppContext().getResources()
			.getColor(R.color.epg_timeline_text_color);
	private static final int HOUR_TEXT_SIZE = 20;     
	private static final int HOUR_INDICATOR_WIDTH = 3;
	private static final int HOUR_INDICATOR_MARGIN = 2;
	private static final int HOUR_INDICATOR_HEIGHT = 5;

	private boolean isFutureTimeLine = false;

	private Bitmap epgNowIcon;
	private Paint nowIconPaint;

	public ScheduleTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		epgNowIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.epg_now_indicator);
		initNowIconParams();
	}

	public void updateCurrentTime(int leftOffset) {
		mTimePixelOffset = leftOffset;
		invalidate();
	}

	@Override
	protected void initContainerLayout(Context context) {
		this.BACKGROUND_COLOR = CustomApplication.getAppContext().getResources().getColor(R.color.epg_now_button_bg);

		// Each constructor resets the static hour width to 265, so this scales it once per
		// construction.
		if (HOUR_IN_PIXELS == 265) {
			HOUR_IN_PIXELS = (int) (HOUR_IN_PIXELS * sizeFactorByScreenW);
		}

		// Set only if no view has computed it yet, so the first value computed is kept for all
		// instances.
		if (MINUTE_IN_PIXELS == -1) {
			MINUTE_IN_PIXELS = (float) HOUR_IN_PIXELS / 60;
		}

		mItemContainer = new RelativeLayout(context);
		FrameLayout.LayoutParams scrollViewParam = new FrameLayout.LayoutParams(HOUR_IN_PIXELS
				* 24, 0);
		mItemContainer.setLayoutParams(scrollViewParam);
		addView(mItemContainer);
		// Parks the indicator at the right end of the strip until updatePageState moves it.
		updateCurrentTime(HOUR_IN_PIXELS * 24);
	}

	private void initNowIconParams() {
		nowIconPaint = new Paint(Paint.DITHER_FLAG);
	}

	private void setContentData(Canvas canvas) {
		mPaint.setColor(TEXT_COLOR);

		for (int i = START_HOUR + 1; i < END_HOUR; i++) {
			String itemText = hoursToString(i);
			int leftPadding = getHourPositionByIndex(itemText, i);
			// Used as the text baseline y position, in pixels.
			int rightPadding = 29;
			canvas.drawText(itemText, leftPadding, rightPadding, mPaint);
		}
	}

	private int getHourPositionByIndex(String itemText, int i) {
		// Centres the label on its hour position. At 265 pixels per hour, hour 2 with a
		// 40-pixel-wide label starts at 510.
		return (int) (HOUR_IN_PIXELS * i - mPaint.measureText(itemText) / 2);
	}

	private String hoursToString(int hours) {
		// Builds a time at the given hour, with zero minutes and seconds, for formatting.
		return GenericDateUtil.parseProgramTime(new Date(0, 0, 0, hours, 0, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		// draw text under the time indications
		setContentData(canvas);
		// Not drawn once updatePageState has seen a day other than today.
		if (!isFutureTimeLine) {
			// draw the now indicator
			float nowIconWidth = epgNowIcon.getWidth();
			// Subtracting half the bitmap width centres the icon on the offset.
			int leftIconPoint = (int) (mTimePixelOffset - (nowIconWidth / 2));
			canvas.drawBitmap(epgNowIcon, leftIconPoint,
					(mItemContainer.getBottom() + HOUR_INDICATOR_MARGIN), nowIconPaint);
		}

		canvas.restore();
	}

	public void scrollToNow(boolean isTodayTabSelected) {
		// is the right tab is selected.
		if (isTodayTabSelected) {
			int containerWidth = getWidth();
			int scrollToPosition = -1;
			Date currentTime = new Date();

			int relativeMinutes = currentTime.getHours() * 60;
			relativeMinutes += currentTime.getMinutes();

			// At 265 pixels per hour, 06:00 is 1590; with an 800-pixel-wide view the scroll goes
			// to 1190, putting now in the middle.
			scrollToPosition = (int) (relativeMinutes * MINUTE_IN_PIXELS);
			scrollTo(scrollToPosition - (containerWidth / 2), 0);
		}
	}

	@Override
	protected void updatePageState(Date date) {
		APProgramDateUtils.getCurrentDate();
		Date currentTime = new Date();

		if (APProgramDateUtils.isToday(date)) {
			isFutureTimeLine = false;

			int relativeMinutes = currentTime.getHours() * 60;
			relativeMinutes += currentTime.getMinutes();
			// Moves the indicator to the current minute and redraws; the offset is static, so rows
			// see the same value.
			updateCurrentTime((int) (relativeMinutes * MINUTE_IN_PIXELS));
		} else {
			// Past dates also set this, so the indicator is drawn only for today.
			isFutureTimeLine = true;
		}

	}
}
