/*
 * Lays out one channel's programs for a single day as children of a 24-hour-wide container,
 * placing each at the pixel span between its start and end times. loadItems clears the row,
 * remembers the day and loads programs asynchronously. If the row still belongs to the same list
 * position, each program gets a short, medium or long layout chosen by its duration, and is added
 * with margins derived from the shared minute width. Programs from the previous or next day are
 * clamped to the row's start or end. The shared time offset marks the current moment, and today's
 * children that cover it get a now icon.
 */
package com.calletro.genericapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.interfaces.IProgramsLoaderListener;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.genericapp.loaders.ProgramsLoader;
import com.calletro.genericapp.utils.APProgramDateUtils;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.genericapp.viewholders.EpgTabletViewHolder;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APProgram;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;

import java.util.Date;
import java.util.List;

public class ScheduleListItem extends ParalellScrollView {

	private LayoutInflater mInflater;
	private Date mCurrentDate;

	public ScheduleListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	@Override
	protected void initContainerLayout(Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Set here because this runs inside the superclass constructor, before this class's
		// constructor body.
		this.BACKGROUND_COLOR = CustomApplication.getAppContext().getResources().getColor(R.color.epg_scroller_item_bg);

		// Each constructor resets the static width to 265, so this guard applies the screen factor
		// once per construction and never scales twice.
		if (HOUR_IN_PIXELS == 265) {
			HOUR_IN_PIXELS = (int) (HOUR_IN_PIXELS * sizeFactorByScreenW);
		}

		mItemContainer = new RelativeLayout(context);
		// The container is exactly 24 hours of pixels wide, the range every position below maps
		// into.
		mItemContainer.setLayoutParams(new FrameLayout.LayoutParams(HOUR_IN_PIXELS
				* 24, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(mItemContainer);
		// Recomputed from the scaled hour width on each setup. With an unscaled 265 this is
		// 265/60, about 4.42 pixels per minute.
		MINUTE_IN_PIXELS = (float) HOUR_IN_PIXELS / 60;

	}

	private void addListItem(View item, Date startDate, Date endDate) {
		// Both ends are pulled in by one pixel, leaving a gap between neighbouring programs. With
		// an unscaled hour width, a 06:00 to 07:00 program maps to 1590 and 1855, giving a left
		// margin of 1591 and a width of 263.
		int rightMargin = getPositionByDate(startDate) + 1;
		int leftMargin = getPositionByDate(endDate) - 1;
		int width = leftMargin - rightMargin;

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width,
				FrameLayout.LayoutParams.MATCH_PARENT);
		p.leftMargin = rightMargin;
		mItemContainer.addView(item, p);
	}

	private void setTimeOffset(Date date) {
		updatePageState(date);
	}

	public int getPositionByMinutes(float startTime) {
		// Rounds to the nearest pixel; at 265 pixels per hour, 360 minutes gives 1590.
		return Math.round(MINUTE_IN_PIXELS * startTime);
	}

	public int getPositionByDate(Date date) {
		// Compares against mCurrentDate, so loadItems must set the day before any item is
		// positioned.
		int programState = APProgramDateUtils.getProgramState(date, mCurrentDate);
		
		if (programState == APProgramDateUtils.TODAYS_PROGRAM) { // today
			int relativeMinutes = date.getHours() * 60;
			relativeMinutes += date.getMinutes();
			return getPositionByMinutes(relativeMinutes);
		} else if (programState == APProgramDateUtils.YESTERDAYS_PROGRAM) { // yesterday
			// A program that began the previous day starts at the row's left edge.
			return 0;
		} else { // tomorrow
			// Anything neither today nor yesterday is placed at the right edge, the full-day
			// width.
			return getPositionByMinutes(24 * 60);
		}
	}
	
	
	@Override
	protected void updatePageState(Date date) {

		Date currentDate = APProgramDateUtils.getCurrentDate();

		// today
		if (APProgramDateUtils.isToday(date)) {
			
			Date currentTime = new Date();
			
			int relativeMinutes = currentTime.getHours() * 60;
			relativeMinutes += currentTime.getMinutes();
			// Today's marker sits at the current minute of the day. It is written to the static
			// offset, so the time bar and every row read the same value.
			mTimePixelOffset = getPositionByMinutes(relativeMinutes);

			// Only today has a now marker, so children are checked only in this branch.
			validateViews();
		} else if (date.getTime() > currentDate.getTime()) { // days in the
																		// future
			mTimePixelOffset = 0;
		} else { // days in past
			// Past days put the offset at the full-day width, the right edge; future days, above,
			// put it at zero.
			mTimePixelOffset = (int) (MINUTE_IN_PIXELS * 60 * 24);
		}
		invalidate();
	}

	/**
	 * Shows the now icon on children whose span holds the offset; children that do not are
	 * skipped.
	 */
	private void validateViews() {
		if (mItemContainer != null) {
			int elements = mItemContainer.getChildCount();
			for (int i = 0; i < elements; i++) {
				View childView = mItemContainer.getChildAt(i);
				RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) childView.getLayoutParams();

				// A child matches when its left margin is at or before the offset and its right
				// edge lies past it. getRight reflects the last layout pass.
				if (layoutParam.leftMargin > mTimePixelOffset || childView.getRight() <= mTimePixelOffset) {
					continue;
				}
				ImageView icon = (ImageView) childView.findViewById(R.id.ivReminder);
				if (icon != null) {
					displayNowIcon(icon);
				}
			}
		}
	}

	public void loadItems(final ChannelHolder channelHolder, Date date, final int position,
			final EpgTabletViewHolder viewHolder) {
		// Cleared first so a recycled row never keeps the previous channel's programs.
		mItemContainer.removeAllViews();
		mCurrentDate = date;
		// The offset is static and ScheduleTimeBar's setup also writes it, so this runs only while
		// no view has set it yet.
		if (mTimePixelOffset == -1) {
			setTimeOffset(date);
		}

		if (channelHolder.getChannel() != null) {
			ProgramsLoader programLoader = new ProgramsLoader(new IProgramsLoaderListener() {
				@Override
				public void onProgramsLoadException(Exception e) {
					// The holder may have been rebound to another position before the load
					// finished. Results for a position it no longer shows are ignored.
					if (position == viewHolder.itemPosition) {
						viewHolder.progressBar.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onProgramsLoaded(List<APProgram> aPrograms) {
					if (position == viewHolder.itemPosition) {
						viewHolder.progressBar.setVisibility(View.INVISIBLE);
						setData(aPrograms);
					}
				}
			}, channelHolder.getChannel().getId());

			// Shown before the load starts; each callback hides it only when the position still
			// matches.
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			programLoader.loadPrograms(date);
		}
	}

	private void setData(List<APProgram> data) {
		for (APProgram item : data) {
			View infaltedView = getInflatedView(item);
			// Programs shorter than M15 get no view and are left out of the row.
			if (infaltedView != null) {
				updateInflatedItem(infaltedView, item);
				addListItem(infaltedView,
						APProgramDateUtils.getDateFromString(item.getStarts_at()),
						APProgramDateUtils.getDateFromString(item.getEnds_at()));
			}
		}
	}

	private View getInflatedView(APProgram item) {
		Date startTime = APProgramDateUtils.getDateFromString(item.getStarts_at());
		Date endTime = APProgramDateUtils.getDateFromString(item.getEnds_at());
		// The duration is in milliseconds, like the M constants; for example, 900000 is 15
		// minutes. A 40-minute program (2400000) takes the medium layout, and a 60-minute one
		// takes the long layout.
		long duration = endTime.getTime() - startTime.getTime();

		View view;
		
		if (duration < M15) {
			view = null;
		} else if (duration >= M15 && duration < M30) {
			view = mInflater.inflate(R.layout.short_show_list_item, null);
		} else if ((duration >= M30 && duration <= M45)
				||  GenericDateUtil.isProgramExceedingOneDay(startTime, endTime)) {
			// Programs for which GenericDateUtil.isProgramExceedingOneDay is true also use the
			// medium layout, whatever their length. Boolean.parseBoolean returns false for a
			// missing property, so the non-RTL layout is the default.
			view = mInflater.inflate(!Boolean.parseBoolean(AppData.getProperty("isRtl"))
					? R.layout.medium_show_list_item
					: R.layout.medium_show_list_item_rtl, null);
		} else {
			view = mInflater.inflate(!Boolean.parseBoolean(AppData.getProperty("isRtl"))
					? R.layout.long_show_list_item
					: R.layout.long_show_list_item_rtl, null);
		}
		return view;
	}

	private void updateInflatedItem(View view, final APProgram item) {
		TextView programTitle = (TextView) view.findViewById(R.id.tvEPGProgramName);
		if (programTitle != null) {
			programTitle.setText(item.getName());
		}

		TextView showName = (TextView) view.findViewById(R.id.tvEPGShowName);
		if (showName != null && item.getShowCategory() != null) {
			showName.setText(item.getShowCategory().getName());
		}

		StringBuilder builder = new StringBuilder();
		// Shows the start and end, each formatted by getProgramDuration, joined by " - ".
		builder.append(APProgramDateUtils.getProgramDuration(item.getStarts_at()))
				.append(" - ").append(APProgramDateUtils.getProgramDuration(item.getEnds_at()));

		TextView programDuration = (TextView) view.findViewById(R.id.tvEPGProgramDuration);
		if (programDuration != null) {
			programDuration.setText(builder);
		}
		
		// The live flag is a string and must be non-null; only the exact text "true" shows the
		// bottom line.
		if (item.getIs_live().equals("true")) {
			view.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
		}

		ImageView reminder = (ImageView) view.findViewById(R.id.action_button);
		if (reminder != null) {
			initProgramState(reminder, item, view);
		}

		// The inflated layout must contain rlRoot. The click opens the intermediate dialog only
		// when that feature is supported, and the cast requires this view's context to be an
		// Activity.
		view.findViewById(R.id.rlRoot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item != null && GenericAppConfigurationUtil.isIntermediateSupported()) {
					ImageLoader.ImageHolder holder = ImageHoldersUtil
							.createProgramHolder(item, null, "");

					GenericAppUIUtil.showNewIntermediateDialog((Activity) getContext(), v, null,
							holder, new OnReminderSetListener() {

								@Override
								public void onClicked(boolean isReminderSet) {

								}
							}, GenericAppConstants.ReminderScreenType.EPG);
				}

			}
		});
	}

	private void initProgramState(ImageView actionButton, final APProgram program, View view) {
		// ENDED and FUTURE pass false to the action button handler, while ON_AIR passes true; any
		// other state leaves the button untouched.
		DateUtil.ProgramState state = DateUtil.getProgramState(program);

		ImageView liveIcon = (ImageView) view.findViewById(R.id.in_app_live_icon);

		if (program.getIs_live().equals("true")) {
			view.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
			if (liveIcon != null) {
				liveIcon.setVisibility(View.VISIBLE);
			}
		}

		switch (state) {
		case ENDED:
			AdaptersUtil.handleActionButtonInEpg(getContext(), actionButton,
					ImageHoldersUtil.createProgramHolder(program, null, ""), null, false);

			break;
		case ON_AIR:
			AdaptersUtil.handleActionButtonInEpg(getContext(), actionButton,
					ImageHoldersUtil.createProgramHolder(program, null, ""), null, true);

			break;
		case FUTURE:
			AdaptersUtil.handleActionButtonInEpg(getContext(), actionButton,
					ImageHoldersUtil.createProgramHolder(program, null, ""), null, false);

			break;
		}
	}

	private void displayNowIcon(ImageView icon) {
		// Swaps the action image for the now icon and drops click handling, so the icon no longer
		// acts as a button.
		icon.setVisibility(View.VISIBLE);
		icon.setImageDrawable(getResources().getDrawable(R.drawable.epg_now_icon));
		icon.setOnClickListener(null);
		icon.setClickable(false);
	}

}
