/*
 * Gathers the programs on air now and coming next across one or more channels for a live drawer
 * activity, sorts them and hands them to the activity along with an analytics event. In
 * multi-channel mode, a category named by the account's channel-order extension lists the
 * channels, and each child's ui tag is sent as a channel id in its own programs guide request;
 * otherwise one configured channel is loaded. The shared counter channelsToLoad is set before any
 * guide request, and each ProgramGuideLoaderListener lowers it once when its channel finishes.
 * When it reaches zero, both lists are sorted, their images are swapped for channel logos and they
 * are delivered.
 */
package com.calletro.genericapp.loaders.livedrawer;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.activities.LiveDrawerActivity;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.LiveMode;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APCategory;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveDrawerLoader {

	protected LiveDrawerActivity mDrawerActivity;
	protected List<ImageLoader.ImageHolder> nowImageHolders = new ArrayList<ImageLoader.ImageHolder>();
	protected List<ImageLoader.ImageHolder> nextImageHolders = new ArrayList<ImageLoader.ImageHolder>();
	/**
	 * Number of guide requests still outstanding; it must hold the full total before any of them
	 * finishes, or delivery happens early.
	 */
	protected int channelsToLoad;
	/**
	 * Comma-separated channel names for analytics, appended in load order by
	 * setAnlyticsChannelName.
	 */
	private String channelsNames = "";
	final Map<String, String> analyticsParams = new HashMap<String, String>();
	
	public void loadChannelsData(LiveDrawerActivity drawerActivity) {
		
		this.mDrawerActivity = drawerActivity;

		APAccount apAccount = AppData.getAPAccount();
		final String accountId = apAccount.getId();

		if (GenericAppConfigurationUtil.isMultiChannel()) {
			
			// load all channels data
			
			AsyncTaskListener<APCategory> asyncTaskListener = new AsyncTaskListener<APCategory>() {

				@Override
				public void onTaskStart() {
				}

				@Override
				public void onTaskComplete(APCategory bean) {
					// A null bean also arrives from handleException, so a failed channel-order
					// request takes the else branch.
					if (bean != null && bean.getChildren() != null && !bean.getChildren().isEmpty()) {
						channelsToLoad = bean.getChildren().size();

						List<String> channelsIds = new ArrayList<String>();
						for (int i = 0; i < bean.getChildren().size(); i++) {
							// The child's ui tag, not its id, is used as the channel id for the
							// guide request.
							channelsIds.add(i, bean.getChildren().get(i).getUi_tag());
							setAnlyticsChannelName(bean.getChildren().get(i).getName());
						}

						channelsToLoad = channelsIds.size();
						for (String id : channelsIds) {
							AsyncTaskListener<APProgramsGuide> programGuideLoaderListener = new ProgramGuideLoaderListener();
							new APProgramsGuideLoader(programGuideLoaderListener, id, accountId).loadBean();
						}
						analyticsParams.put("Channels Displayed", getChannelsNames());
					} else {
						channelsToLoad = 1;
						// The counter is set to 1 and one finish brings it to 0, so the activity
						// still gets empty lists and the analytics event is logged.
						new ProgramGuideLoaderListener().onChannelFinished();
					}
				}

				@Override
				public void handleException(Exception exception) {
					onTaskComplete(null);
				}
			};

			// retrieve channels order from account
			String order = (String) AppData.getAPAccount().getExtension("channels_order_category_id");
			new APCategoryLoader(asyncTaskListener, order, accountId,
					AppData.getProperty("broadcasterId"))
					.loadBean();

		} else {

			// single channel data retrieval

			channelsToLoad = 1;
			AsyncTaskListener<APProgramsGuide> programGuideLoaderListener = new ProgramGuideLoaderListener();
			new APProgramsGuideLoader(programGuideLoaderListener,
					AppData.getProperty("singleChannelId"),
					accountId).loadBean();
		}

	}

	private void channelsLoadedAnalytics() {
		// Reports "No" only when both the now and next lists are empty.
		String hasLivePrograms = nowImageHolders.isEmpty() && nextImageHolders.isEmpty() ? "No" : "Yes";
		analyticsParams.put("Has Live Programs", hasLivePrograms);
		AnalyticsAgentUtil.logEvent("Open Live Drawer", analyticsParams);
	}
	
	/**
	 * Changes each holder in place, replacing its program image URL with the channel logo
	 * extension, and returns the same list.
	 */
	protected List<ImageLoader.ImageHolder> changeProgramImageToChannelIcon(List<ImageLoader.ImageHolder> images) {
		for (ImageLoader.ImageHolder imageHolder : images) {
			String channelLogo = imageHolder.getExtension("top level category logo image");
			imageHolder.setUrl(channelLogo);
		}
		return images;
	}
	
	protected Comparator<ImageLoader.ImageHolder> getCompareFunction() {
		return new Comparator<ImageLoader.ImageHolder>() {
			@Override
			public int compare(ImageLoader.ImageHolder o1, ImageLoader.ImageHolder o2) {
				// Compares channel ids as strings, so the order is lexicographic; for example,
				// "10" sorts before "9".
				return o1.getExtension("cell program channel id").compareTo(o2.getExtension("cell program channel id"));
			}
		};
	}

	private List<APProgram> getLiveProgramsList(APProgramsGuide programsGuide, int limit) {
		List<APProgram> livePrograms = new ArrayList<APProgram>();
		for (APProgram program : programsGuide.getPrograms()) {
			// In FULL live mode every program is taken; otherwise only those marked live are. The
			// size check comes after adding, so a limit of 2 stops after the second accepted
			// program.
			if (isLiveFullMode() || isProgramLive(program)) {
				livePrograms.add(program);
			}
			if (livePrograms.size() == limit) {
				break;
			}
		}
		return livePrograms;
	}

	protected boolean isProgramLive(APProgram program) {
		// parseBoolean gives true only for "true" in any letter case; null or any other text
		// counts as not live.
		return Boolean.parseBoolean(program.getIs_live());
	}

	private boolean isLiveFullMode() {
		return LiveMode.FULL == GenericAppConfigurationUtil.getLiveMode();
	}

	protected void setAnlyticsChannelName(String channelName) {
		String delimiter = StringUtil.isEmpty(channelsNames) ? "" : ",";
		channelsNames += delimiter + channelName;
	}

	protected String getChannelsNames() {
		return channelsNames;
	}
	
	public class ProgramGuideLoaderListener implements
			AsyncTaskListener<APProgramsGuide> {

		/**
		 * Stays 1 unless onTaskStart runs and replaces it with the configured per-channel limit.
		 */
		private int numOfProgramsPerChannel = 1;

		@Override
		public void onTaskStart() {
			numOfProgramsPerChannel = GenericAppConfigurationUtil.getLiveDrawerItemLimit();
		}

		@Override
		public void onTaskComplete(APProgramsGuide bean) {
			List<APProgram> programs = bean != null ? getLiveProgramsList(bean, numOfProgramsPerChannel)
					: new ArrayList<APProgram>();
			for (APProgram program : programs) {
				if (program != null){
					DateUtil.ProgramState state = DateUtil.getProgramState(program);
					// Only FUTURE and ON_AIR programs are kept; programs in any other state are
					// dropped.
					switch (state) {
					case FUTURE:
						nextImageHolders.add(ImageHoldersUtil.createProgramHolder(program, null, ""));
						break;
					case ON_AIR:
						nowImageHolders.add(ImageHoldersUtil.createProgramHolder(program, null, ""));
						break;
					default:
						break;
					}
				}
				numOfProgramsPerChannel--;
			}
			
			onChannelFinished();
		}

		@Override
		public void handleException(Exception exception) {
			// A failed guide still counts as finished, so the channels that loaded still show.
			onChannelFinished();
		}

		private void onChannelFinished() {
			// Each listener finishes once, through either completion or error. With 3 channels the
			// counter goes 3, 2, 1, 0, and only the last finish sorts and delivers.
			channelsToLoad--;
			if (channelsToLoad == 0) {
				channelsLoadedAnalytics();
				// Sorting happens before the logo swap, so the compare function still sees the
				// original holder extensions.
				Collections.sort(nowImageHolders, getCompareFunction());
				Collections.sort(nextImageHolders, getCompareFunction());
				mDrawerActivity.onChannelDataLoaded(changeProgramImageToChannelIcon(nowImageHolders),
						changeProgramImageToChannelIcon(nextImageHolders));
			}
		}

	}

}
