package com.calletro.genericapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.SubCategoryActivity;
import com.calletro.genericapp.activities.SubCategoryActivity2;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.contstants.LiveMode;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.genericapp.listeners.FavoritesButtonClickListener;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APChannel;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.FavoritesClientUtil;

import java.util.HashMap;

/**
 * Util class for the various adapters.
 *
 */
public class AdaptersUtil {

    /**
     * Changes the image of action buttons according to selected program.
     * @param context Designated activity context
     * @param actionButton View that contains the action button
     * @param extraDataHolder Setting program
     */
    public static void handleActionButton(final Context context, final ImageView actionButton, final ImageLoader.ImageHolder extraDataHolder, final OnReminderSetListener listener, boolean isInLiveHolderlongx) {
        // Enum.valueOf throws if the state extension is null or not a ProgramState name, so the
        // string checks below never run for such input. If no branch matches, the button keeps its
        // previous visibility, image and listener.
        if (DateUtil.ProgramState.valueOf(extraDataHolder.getExtension("cell program state")).equals(DateUtil.ProgramState.FUTURE)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageDrawable(ProgramReminderUtil.getReminderStateImage(extraDataHolder, GenericAppConstants.ReminderScreenType.DEFAULT));
            actionButton.setOnClickListener(ProgramReminderUtil.getReminderButtonClickListener(context, extraDataHolder, listener,false, GenericAppConstants.ReminderScreenType.DEFAULT));
        } else if ("ON_AIR".equals(extraDataHolder.getExtension("cell program state"))) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageDrawable(CustomApplication.getAppContext().getResources().getDrawable(R.drawable.plus_button_selector));
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    GenericAppUIUtil.showNewIntermediateDialog((Activity) context, clickedView, null, extraDataHolder, listener, GenericAppConstants.ReminderScreenType.DEFAULT);
                }
            });
        } else if ("ENDED".equals(extraDataHolder.getExtension("cell program state"))) {
            actionButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Updates the action buttons inside the live drawer
     * @param context Designated activity context
     * @param actionButton View that contains action button
     * @param extraDataHolder Setting program
     */
    public static void handleActionButtonInLiveDrawer(final Context context, final ImageView actionButton, final ImageLoader.ImageHolder extraDataHolder, final OnReminderSetListener listener, boolean isInLiveHolder)
    {
    	// Delegates with isLiveDrawer true, which selects the live drawer images, reminder screen
    	// type and analytics screen name.
    	handleActionButtonInEpg(context, actionButton, extraDataHolder, listener, isInLiveHolder, true);
    }
    
    /**
     * Changes the image of action buttons according to selected program (used inside EPG)
     * @param context Designated activity context
     * @param actionButton View that contains the action button
     * @param extraDataHolder Setting program
     */
    public static void handleActionButtonInEpg(final Context context, final ImageView actionButton, final ImageLoader.ImageHolder extraDataHolder, final OnReminderSetListener listener, boolean isInLiveHolder)
    {
    	// Delegates with isLiveDrawer false, which selects the EPG images, reminder screen type
    	// and analytics screen name.
    	handleActionButtonInEpg(context, actionButton, extraDataHolder, listener, isInLiveHolder, false);
    }
    
    /**
     * Handles action button based on whether this is for live drawer or not
     * @param context Designated activity context
     * @param actionButton View that contains the action button
     * @param extraDataHolder Setting program
     * @param isLiveDrawer Whether or not this is used inside the live drawer
     */
    public static void handleActionButtonInEpg(final Context context, final ImageView actionButton, final ImageLoader.ImageHolder extraDataHolder, final OnReminderSetListener listener, boolean isInLiveHolder, final boolean isLiveDrawer)
    {
    	// Reset first because the "now" branch below sets clickable to false, and the same button
    	// can come through here again with another state.
    	actionButton.setClickable(true);
    	// Same valueOf rule as handleActionButton: a null or unknown state throws here.
    	// isLiveDrawer picks LIVE_DRAWER or EPG for both the image and the click listener.
    	if (DateUtil.ProgramState.valueOf(extraDataHolder.getExtension("cell program state")).equals(DateUtil.ProgramState.FUTURE))
    	{
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageDrawable(ProgramReminderUtil.getReminderStateImage(extraDataHolder, isLiveDrawer ? GenericAppConstants.ReminderScreenType.LIVE_DRAWER : GenericAppConstants.ReminderScreenType.EPG));
            actionButton.setOnClickListener(ProgramReminderUtil.getReminderButtonClickListener(context, extraDataHolder, listener,false, isLiveDrawer ? GenericAppConstants.ReminderScreenType.LIVE_DRAWER : GenericAppConstants.ReminderScreenType.EPG));
        }
        else
        {
        
        	if (shouldShowPlayButton(extraDataHolder))
        	{
        		actionButton.setVisibility(View.VISIBLE);
        		actionButton.setImageDrawable(CustomApplication.getAppContext().getResources().getDrawable(isLiveDrawer?R.drawable.live_drawer_cell_play_button_selector:R.drawable.epg_cell_play_button_selector));
        		actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clickedView) {

						// The click is logged before playback. "Show Name" falls back to
						// "Unlinked" when the program has no linked show.
						HashMap<String,String> analyticHashMap = new HashMap<String,String>();
						
						String channelId = extraDataHolder.getExtension("cell program channel id");
						
						analyticHashMap.put("Name of Program",extraDataHolder.getTitle());
						analyticHashMap.put("Channel Name",getChannelName(channelId));
						analyticHashMap.put("Show Name",extraDataHolder.getExtension("cell show name","Unlinked"));
						if(isLiveDrawer==true)
							analyticHashMap.put("Screen Name","Live Drawer");
						else
							analyticHashMap.put("Screen Name","EPG");
						AnalyticsAgentUtil.logEvent("Program: Play Icon Clicked on Generic Screen", analyticHashMap);
						
						// The pre-roll ad unit and the channel are both looked up by the program's
						// channel id.
						String preRollAdId = GenericAdsUtil.getPreRollAdUnit(channelId);
			    		APChannel channel = AppData.getAPAccount().getChannel(channelId);
						AdsConfiguration config=new AdsConfiguration();
						config.setUnitId(preRollAdId);
						config.setAnalyticsScreenName("Live - " + channel.getName());
				        VideoAdsUtil.playAdVideo(context, channel, -777, config);
					}
				});
        	}
        	else if ("ENDED".equals(extraDataHolder.getExtension("cell program state")))
        	{
        		actionButton.setVisibility(View.GONE);
        	}
        	else if(isInLiveHolder==false)
        	{
        		actionButton.setImageDrawable(CustomApplication.getAppContext().getResources().getDrawable(R.drawable.epg_now_icon));
        		actionButton.setClickable(false);
        	}
        		
        		
        }

    }
    
    /**
     * Gets the correct favorites button based on whether the item holder is in favorites database or not
     * @param extraDataHolder Setting program
     * @return Correct button appearance
     */
    public static Drawable getCorrectFavoritesButton(ImageLoader.ImageHolder extraDataHolder){
    	// The selector depends on whether the holder's image id is stored in favorites.
    	if (FavoritesClientUtil.isInFavorites(extraDataHolder.getImageId()))
        	return CustomApplication.getAppContext().getResources().getDrawable(R.drawable.favorites_set_button_selector);
        else
        	return CustomApplication.getAppContext().getResources().getDrawable(R.drawable.favorites_button_selector);
    	
    }
    
    /**
     * Used to determine whether to show the play button
     * @param holder Setting program
     * @return Whether or not to show the play button
     */
    public static boolean shouldShowPlayButton(ImageLoader.ImageHolder holder)
    {
     
        // True only when the program is on air, the live mode is not NONE, and either this program
        // is flagged as live or the live mode is FULL. Modes are compared by their toString
        // values.
        return ("ON_AIR".equals(holder.getExtension("cell program state")) && !GenericAppConfigurationUtil.getLiveMode().toString().equals(LiveMode.NONE.toString()) && (holder.getExtension("cell program is set as live").equals("true") || GenericAppConfigurationUtil.getLiveMode().toString().equals(LiveMode.FULL.toString())));
    }
    
    /**
     * Finds the name of the channel with the given id
     * @param channelId The id of the channel
     * @return Channel name
     */
    public static String getChannelName(String channelId)
    {
    	// Scans every channel and keeps the last match, so a duplicate id resolves to the later
    	// channel. Returns "" when nothing matches. channelId must not be null, since equals is
    	// called on it.
    	String channelName="";
    	for(APChannel channel:AppData.getAPAccount().getChannels())
    	{
    		channelName=channelId.equals(channel.getId())?channel.getName():channelName;
    	}
    	return channelName;
    }
    
    /**
     * Adds the favorites option to a given view
     * @param context Designated activity context
     * @param favoritesButton View that will contain the drawable
     * @param extraDataHolder Setting program
     * @param inLiveDrawer Flag denoting whether programme is in live drawer
     */
    public static void handleFavoritesButton(Context context, ImageView favoritesButton, ImageLoader.ImageHolder extraDataHolder, boolean inLiveDrawer)
    {
    	favoritesButton.setImageDrawable(getCorrectFavoritesButton(extraDataHolder));
    	favoritesButton.setOnClickListener(new FavoritesButtonClickListener(context,extraDataHolder,inLiveDrawer));
    }
    
    /**
     * Launches the subcategory activity matching the configured subcategory flavor
     * @param activityContext The current activities context
     * @param itemId The matching id of the subcategory
     * @param title The title of the subcategory
     * @param feedUrl The associated feed
     * @param selectedFeedUrl The feed url
     * @param displayLayout The display layout
     */
    public static void launchSubCategoryActivity(Context activityContext,String itemId, String title, String feedUrl, String selectedFeedUrl, String displayLayout)
    {
    	// The flavor string must parse as an integer, or this throws NumberFormatException. Any
    	// value other than 2 opens SubCategoryActivity.
    	switch (Integer.valueOf(GenericAppConfigurationUtil.subcategoryFlavor())) 
    	{
			case 1:
				
				SubCategoryActivity.launchSubCategoryActivity(activityContext, itemId, title, feedUrl, selectedFeedUrl, displayLayout);
				break;
				
			case 2:
			
				// This flavor takes title before itemId and does not receive selectedFeedUrl.
				SubCategoryActivity2.launchComponentCategoryActivity(activityContext, title, itemId, feedUrl, displayLayout);
				break;
	
			default:
				SubCategoryActivity.launchSubCategoryActivity(activityContext, itemId, title, feedUrl, selectedFeedUrl, displayLayout);
	    	}
    }





}
