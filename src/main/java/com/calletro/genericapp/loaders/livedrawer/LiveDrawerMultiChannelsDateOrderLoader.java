/*
 * A live drawer loader that reads its channel list from a configured collection and orders entries
 * by program start time instead of by channel id. Collection results are filtered to APChannel
 * items; their count is stored in channelsToLoad before any guide request, the inherited holder
 * lists are reset, and each channel's guide uses the inherited listener, so counting, sorting and
 * delivery follow the base class. A missing or empty collection logs the analytics event with "No"
 * and never calls the activity.
 */
package com.calletro.genericapp.loaders.livedrawer;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.activities.LiveDrawerActivity;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.json.APLoader;
import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LiveDrawerMultiChannelsDateOrderLoader extends LiveDrawerLoader {

	APLoader loader;
	/**
	 * Property key whose value is the id of the channel collection.
	 */
	private static String LiveDrawerChannelsCollectionKey = "live_drawer_channels_collection";

	@Override
	public void loadChannelsData(LiveDrawerActivity drawerActivity) {

		this.mDrawerActivity = drawerActivity;
		loader = new APCollectionLoader(AppData.getProperty("accountId"),
						AppData.getProperty("broadcasterId"),
						AppData.getProperty(LiveDrawerChannelsCollectionKey),
						new AsyncTaskListener<APCollection>() {
							@Override
							public void onTaskStart() {
							}

							@Override
							public void onTaskComplete(APCollection bean) {
								// The event logs whatever channel names are already recorded,
								// which is an empty string on a first load.
								if (bean == null || bean.getResults() == null || bean.getResults().size() <= 0) {
									analyticsParams.put("Channels Displayed", getChannelsNames());
									analyticsParams.put("Has Live Programs", "No");
									AnalyticsAgentUtil.logEvent("Open Live Drawer", analyticsParams);
									return;
								}
								
								try{

									List<Collectable> channels = bean.getResults();
									// Channels are counted in a separate pass so the counter holds
									// the full total before the first guide request; a fast reply
									// could otherwise drive it to zero too soon.
									int channelCount = 0;
									for (Collectable collectable : channels) {
										if (collectable instanceof APChannel) {
											channelCount++;
										}
									}
									channelsToLoad = channelCount;
									// Fresh lists keep an earlier load's entries out of this
									// delivery.
									nowImageHolders = new ArrayList<>();
									nextImageHolders = new ArrayList<>();
	
									for (Collectable collectable : channels) {
										// Results that are not channels are skipped. Anything thrown in
										// this block ends the loop silently, and guides already
										// requested still report to their listeners.
										if (!(collectable instanceof APChannel)) {
											continue;
										}
										APChannel channel = (APChannel) collectable;
										String id = channel.getId();
	
										new APProgramsGuideLoader(new ProgramGuideLoaderListener(), id,
												AppData.getProperty("accountId")).loadBean();
	
										setAnlyticsChannelName(((APChannel) collectable).getName());
									}
									
									analyticsParams.put("Channels Displayed", getChannelsNames());
								}
								catch (Throwable t){
									
								}
							}

							// A failed collection request logs nothing and never reaches the
							// activity.
							@Override
							public void handleException(Exception exception) {

							}
						});
					loader.loadBean();
	}

	@Override
	protected Comparator<ImageLoader.ImageHolder> getCompareFunction() {
		return new Comparator<ImageLoader.ImageHolder>() {
			@Override
			public int compare(ImageLoader.ImageHolder o1, ImageLoader.ImageHolder o2) {
				// Orders entries ascending by the values DateUtil.getOrderDate derives from each
				// holder's program start extension.
				return DateUtil.getOrderDate(o1.getExtension("cell program start")).compareTo(
						DateUtil.getOrderDate(o2.getExtension("cell program start")));
			}
		};
	}
}
