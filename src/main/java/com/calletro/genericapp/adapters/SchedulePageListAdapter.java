/*
 * Binds a list of APProgram items to schedule rows, one row per program, using left-to-right or
 * right-to-left layouts according to a flag read once at construction. getView gets each program's
 * state from DateUtil.getProgramState. That state picks the image mask, the row background, and
 * whether the action button is shown and wired through AdaptersUtil. Optional views such as the
 * live icon, episode description and episode image are only touched when the inflated layout
 * contains them. The backing list is held by reference, so callers change it and then call
 * updatePosition or notifyDataSetChanged to rebind.
 */
package com.calletro.genericapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.LiveMode;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APProgram;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.DateUtil.ProgramState;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class SchedulePageListAdapter extends BaseAdapter{

	private Context context;
	private List<APProgram> list;
	private LayoutInflater layoutInflater;
	/**
	 * Read once from AppData in the constructor, so a later direction change is not seen by this
	 * adapter; every row it inflates uses the same layout, and any recycled row it is given
	 * matches it.
	 */
	private boolean isRTL;

	@Override
	public int getCount() {
		return list.size();
	}
	
	public SchedulePageListAdapter(Context context, List<APProgram> list) {
		super();
		this.context = context;
		this.list = list;
		this.layoutInflater =  LayoutInflater.from(context);
		isRTL = AppData.isRTL();
	}

	@Override
	public APProgram getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are added to or removed from
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		APProgram program;
		ProgramState state;
		if (row == null) {
			// A layout is inflated only when no recycled row is offered.
			int rowTypeResourceId = !isRTL ? R.layout.schedule_row_item : R.layout.schedule_row_item_rtl;
			row = layoutInflater.inflate(rowTypeResourceId, parent, false);
		}

		TextView mainText = null, secondaryText = null, tvScheduleRowTime;
		if (!isRTL) {
			mainText = (TextView) row.findViewById(R.id.tvScheduleTitle);
		} else {
			mainText = (TextView) row.findViewById(R.id.rtlTvChannelNameTitle);
		}
		
		secondaryText = (TextView) row.findViewById(R.id.tvScheduleDescription);
		// Hidden on every bind and shown again further down only when the program has a category,
		// so a recycled row never keeps an old category name.
		secondaryText.setVisibility(View.GONE);
		tvScheduleRowTime = (TextView) row.findViewById(R.id.tvScheduleRowTime);
		ImageView actionButton = (ImageView) row.findViewById(R.id.action_button);
		ImageView liveIcon = (ImageView) row.findViewById(R.id.in_app_live_icon);
		
		program = getItem(position);
		state = DateUtil.getProgramState(program);
		
		// Live icon is shown only in partial live mode
		if (program.getIs_live().equals("true") && liveIcon != null && GenericAppConfigurationUtil.getLiveMode().toString().equals(LiveMode.PARTIAL.toString())){
			// The live mode is compared by its string form.
			liveIcon.setVisibility(View.VISIBLE);
		} 
		
		else 
		{
			// Reset on every bind so a recycled row never keeps the icon of a live program.
			if (liveIcon != null) liveIcon.setVisibility(View.GONE);
		}
		
		/**
		 * with new design images and descriptions of programs has been added
		 */

			TextView epDesc = (TextView) row.findViewById(R.id.tvEpisodeDescription);
        	ImageView channelImage = (ImageView) row.findViewById(R.id.ivEpisodeImage);


        	if(epDesc != null)
			{
			// Cleared first so that an empty description does not leave the previous program's
			// text in a recycled row.
			epDesc.setText("");
			String desc = program.getDescription();
			if (!StringUtil.isEmpty(desc))
			epDesc.setText(desc);
			}
		
        		
        	if(channelImage != null)
 			{
 					///Here is image handling
 					
 					ImageView itemMaskImg 	= (ImageView) row.findViewById(R.id.ivEpisodeImageMask);
					int schedule_item_gradient_res = OSUtil.getDrawableResourceIdentifier("episode_image_mask");
					int on_air_mask_res_id = OSUtil.getDrawableResourceIdentifier("on_air_episode_image_mask");

					// The mask is shown only when the view exists and both drawables resolve to
					// positive ids; ON_AIR programs get the on-air mask, while FUTURE and ENDED
					// programs get the regular gradient.
					if (itemMaskImg != null &&  schedule_item_gradient_res > 0 && on_air_mask_res_id > 0)
					{
						itemMaskImg.setVisibility(View.VISIBLE);		
						
						if (state != ProgramState.ON_AIR)
						{
							itemMaskImg.setImageResource(schedule_item_gradient_res);
						}
						else
						{
							itemMaskImg.setImageResource(on_air_mask_res_id);
						}
						
					}
					
					ImageLoader.ImageHolder imageHolder = ImageHoldersUtil.createProgramHolder(program, null, "");
					// The placeholder is set before the image load starts, so a recycled row does
					// not keep showing the previous program's image while the new one loads.
					channelImage.setImageResource(R.drawable.wrapper_cell_placeholder);
					(new CustomImageLoader (channelImage, imageHolder)).loadImage();
 				}

		
		// The start time goes through DateUtil.getOrderDate and is formatted with the
		// hourDateFormat string resource in the device's default locale.
		long time = DateUtil.getOrderDate(program.getStarts_at()).getTime();
		String timeString = new SimpleDateFormat(CustomApplication.getAppContext().getResources().getString(R.string.hourDateFormat), Locale.getDefault()).format(new Date(time));
		tvScheduleRowTime.setText(timeString);
		mainText.setText(program.getName());
		// Set the description as the category name if one exists.
		APCategory programCategory = program.getShowCategory();
		if (programCategory != null) {
			secondaryText.setText(programCategory.getName());
			secondaryText.setVisibility(View.VISIBLE);
		} else if (APUIUtils.shouldUseTabletBehavior()) {
			secondaryText.setVisibility(View.GONE);
		}
		
		// FUTURE rows get the normal background and a clickable action button, ENDED rows hide the
		// button and drop its listener, and ON_AIR rows get the current-program background; the
		// tablet and phone branches use the same colour for a given state.
		switch (state) {
			case FUTURE:
				if (APUIUtils.shouldUseTabletBehavior()) {
					setTabletEpgBackgroundDrawable(row, R.color.epg_program_cell_bg);
				} else {
					row.setBackgroundDrawable(context.getResources().getDrawable(
							R.color.epg_program_cell_bg));
				}
				actionButton.setClickable(true);
				actionButton.setVisibility(View.VISIBLE);
				AdaptersUtil.handleActionButtonInEpg(context, actionButton, 
						ImageHoldersUtil.createImageHolder(program, null, "large_thumbnail"),
						null,false);
				break;
			case ENDED:
					actionButton.setVisibility(View.INVISIBLE);
					actionButton.setOnClickListener(null);
					actionButton.setClickable(false);
					if (APUIUtils.shouldUseTabletBehavior()) {
						setTabletEpgBackgroundDrawable(row, R.color.epg_program_cell_bg);
					} else {
						row.setBackgroundDrawable(context.getResources().getDrawable(
								R.color.epg_program_cell_bg));
					}
				break;
			case ON_AIR:
				actionButton.setVisibility(View.VISIBLE);
				AdaptersUtil.handleActionButtonInEpg(context, actionButton, 
					ImageHoldersUtil.createImageHolder(program, null, "large_thumbnail"),
					null,false);
				if (APUIUtils.shouldUseTabletBehavior()) {
					setTabletEpgBackgroundDrawable(row, R.color.epg_current_program_cell_bg);
				} else {
					row.setBackgroundDrawable(context.getResources().getDrawable(
							R.color.epg_current_program_cell_bg));
				}
				break;
		}
		
		return row;
	}
	
	/**
	 * Tablet rows colour two inner containers instead of the row itself. The details container's
	 * left padding is read before its background is replaced, because setting a background can
	 * reset padding to the drawable's own; it is then reapplied with top, right and bottom set to
	 * zero.
	 */
	private void setTabletEpgBackgroundDrawable(View row, int colorId) { 
		row.findViewById(R.id.rlEpisodeContainer).setBackground(context.getResources().getDrawable(colorId));
		int padingLeft = row.findViewById(R.id.rlEpisodeDetailsContainer).getPaddingLeft();
		row.findViewById(R.id.rlEpisodeDetailsContainer).setBackground(context.getResources().getDrawable(colorId));
		row.findViewById(R.id.rlEpisodeDetailsContainer).setPadding(padingLeft, 0, 0, 0);
	}

	/**
	 * The position is only logged; the whole list is rebound.
	 */
	public void updatePosition(int position) {
		notifyDataSetChanged();
		Log.d("tag", " public void updatePosition(int position) { " + position);
	}
    
}
