/*
 * Plays mid-roll ad breaks at whole multiples of midrollInterval in the playback position. The
 * constructor registers a resume listener; on resume that listener attaches seek, pause and play
 * listeners to the video view and arms a timer. setMidrollTimer either fires a break at once or
 * schedules MidrollScheduler for the time left until the next multiple. The scheduler checks the
 * position again and then fires or re-arms. fireMidroll records each slot in executedMidrolls so
 * that a slot plays only once. midrollTimer is shared between timer threads and player callbacks,
 * so the methods that change it are synchronized.
 */
package com.calletro.player;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.model.APVodItem;
import com.calletro.player.controller.MidrollView;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.ui.APVideoViewWrapper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Midrolls
{
	private Playable playable;
	
	private final static String TAG = Midrolls.class.getSimpleName();

	/**
	 * Taken from the account settings. Timer.schedule takes milliseconds, so positions and this
	 * interval are treated as milliseconds. Several divisions use it, so a value of 0 makes them
	 * throw.
	 */
	private int midrollInterval = 0;

	private Timer midrollTimer;

	/**
	 * Start of the slot for the last break. For example, with an interval of 300000 and a position
	 * of 720000, it is 600000.
	 */
	private long lastMidrollTimeStamp = 0;

	private String contentDuration_sec;

	protected String imaUrl;
	
	private String analyticsScreenName;

	// hold the timestamps where midrolls where executed either by reaching the timestmp while playing or by jumping around
	private HashSet<Double> executedMidrolls;
	
	private APVideoViewWrapper videoView;
	  
	public Midrolls(Playable playable,String analyticsScreenName)
	{
		this.playable = playable;
		APDynamicConfiguration.getPlayerConfiguration().setOnResumeListener(onResumeListener);
		executedMidrolls = new HashSet<Double>();
		// Marking slot 0 as already played keeps a break from firing at the start of the video.
		executedMidrolls.add(0d);
		
		midrollInterval = VideoAdsUtil.getAccountMidrolIntervall();
		imaUrl = VideoAdsUtil.getAccountMidroll();
		this.analyticsScreenName=analyticsScreenName;		
	}
	
	APVideoViewWrapper.OnResumeListener onResumeListener = new APVideoViewWrapper.OnResumeListener()
	{
		@Override
		public void onResume()
		{
			videoView =	APDynamicConfiguration.getPlayerConfiguration().getPlayer().getVideoViewWrapper();
			if (null != videoView) 
			{	
				videoView.setOnSeekListener(onSeekListener);
				videoView.setOnPauseListener(onPauseListener);
				videoView.setOnPlayListener(onPlayListener);
				// Rounds the position down to its slot start, so resuming partway through a slot
				// is not treated as an overdue break.
				lastMidrollTimeStamp = midrollInterval * (getCurrentPosition() / midrollInterval);
				setMidrollTimer();
			}else
			{
				APLogger.error(TAG, "videoView is null!!!");
			}
			
		}
	};

	APVideoViewWrapper.OnSeekListener onSeekListener = new APVideoViewWrapper.OnSeekListener()
	{

		@Override
		public void seekTo(int position)
		{
			// A seek to the cached position only recomputes the slot. Any other seek that lands a
			// whole interval or more past the last break fires at once: with interval 300000, last
			// 0 and a seek to 650000, the gap is 650000 - 0 = 650000, which is at least 300000.
			if (videoView.getCachedCurrentPosition() == position) 
			{
				lastMidrollTimeStamp = midrollInterval * (position / midrollInterval);
				setMidrollTimer();
			}else
			{
				if ((position - lastMidrollTimeStamp) < midrollInterval)
				{
					setMidrollTimer();
				} else
				{
					fireMidroll();
				}
			}

		}
	};

	APVideoViewWrapper.OnPlayListener onPlayListener = new APVideoViewWrapper.OnPlayListener()
	{
		@Override
		public void onPlay()
		{
			setMidrollTimer();
			updateImageView();
			contentDuration_sec = VideoAdsUtil.timeInFormat(APDynamicConfiguration.getPlayerConfiguration().getPlayer().getDuration());
		}
	};
	
	APVideoViewWrapper.OnPauseListener onPauseListener = new APVideoViewWrapper.OnPauseListener()
	{
		@Override
		public void onPause()
		{
			// Pausing cancels the pending break; the next onPlay arms it again.
			removeMidrollTimer();
		}
	};

	private MidrollView imageView;


	private void updateImageView()
	{
		if(APDynamicConfiguration.getPlayerConfiguration().getPlayer().getAPMediaController()!=null)
		{
			imageView =APDynamicConfiguration.getPlayerConfiguration().getPlayer().getAPMediaController().getMidrollImageView();
			if (imageView != null)
			{
				imageView.setMovieDuration(APDynamicConfiguration.getPlayerConfiguration().getPlayer().getDuration());
				imageView.setIntervalDuration(midrollInterval);
				imageView.setBreakPoints(executedMidrolls);
	
			}
		}

	}


	synchronized void removeMidrollTimer()
	{
		if (midrollTimer != null)
		{
			midrollTimer.cancel();
			midrollTimer = null;
		}
	}

	long getCurrentPosition()
	{
		try
		{
			// Uses the live position when it is positive and falls back to the cached one
			// otherwise.
			if (videoView.getCurrentPosition() > 0) return videoView.getCurrentPosition();
			else return videoView.getCachedCurrentPosition();
		} catch (IllegalStateException e)
		{
			APLogger.error(TAG, e.getMessage());
			ThrowableExtension.printStackTrace(e);
			return 0; // here we expect that its quasi 0s in the movie
		}
	}

	public synchronized void setMidrollTimer()
	{
		removeMidrollTimer();
		midrollTimer = new Timer();
		
		long currentPosition = getCurrentPosition();
		// Fires immediately when a whole interval or more has passed since the last break.
		if (currentPosition - lastMidrollTimeStamp >= midrollInterval)
		{
			fireMidroll();
		} else
		{
			if (APDynamicConfiguration.getPlayerConfiguration().getPlayer() != null)
			{
				// this means midrolls follow each other in multiple of
				// x*midrollInterval
				long scheduleIn = midrollInterval - (currentPosition % midrollInterval);
				// For example, a position of 420000 with an interval of 300000 gives 300000 -
				// 120000 = 180000 ms, which is the time to reach 600000.
				midrollTimer.schedule(new MidrollScheduler(), scheduleIn);
			}
		}
	}

	class MidrollTimerSetter extends Thread
	{
		public void run()
		{
			setMidrollTimer();
		}
	}

	class MidrollScheduler extends TimerTask
	{
		@Override
		public void run()
		{
			// Checks the position again when the timer fires, because playback may not yet have
			// reached the slot; re-arming then runs through MidrollTimerSetter on a new thread.
			if ((getCurrentPosition() - lastMidrollTimeStamp) >= midrollInterval)
			{
				fireMidroll();
			} else
			{
				// scheduled dfp_midroll is executed earlier so new one has to be
				// set
				new MidrollTimerSetter().start();
			}
		}
	};

	synchronized void fireMidroll()
	{
		removeMidrollTimer();
		// Breaks fire only while the video is playing; otherwise the timer stays cleared until
		// onPlay arms it again.
		if (videoView != null && videoView.isPlaying())
		{
			lastMidrollTimeStamp = midrollInterval * (getCurrentPosition() / midrollInterval);

			// A slot that has already played, for example after seeking back, only re-arms the
			// timer for the next slot.
			if (!executedMidrolls.contains((double) lastMidrollTimeStamp))
			{
				executedMidrolls.add((double) lastMidrollTimeStamp);
				String categoryId = null;
				if(playable instanceof APVodItem)
				{
					categoryId = ((APVodItem)playable).getCategory_id();
				}
				AdsConfiguration adsConfig = new AdsConfiguration();
				adsConfig.setUnitId(imaUrl);
				adsConfig.setCallPlayer(false);
				adsConfig.setCategoryId(categoryId);
				adsConfig.setExtensionName(VideoAdsUtil.getMidrollExtension());
				adsConfig.setAnalyticsScreenName(analyticsScreenName);

				VideoAdsUtil.playAdVideo(videoView.getContext(), playable, -777,adsConfig);
			}else
			{
				setMidrollTimer();
			}
		} else
		{
			removeMidrollTimer();
		}
	}

	/**
	 * Adds the content duration recorded in onPlay, the break time and the interval to the
	 * caller's map, then logs the map.
	 */
	public void sentAdVideoAnalytics(Map<String, String> dataMap)
	{
		dataMap.put("Content Video Duration", contentDuration_sec);
		dataMap.put("Ad Break Time", VideoAdsUtil.timeInFormat(lastMidrollTimeStamp));
		dataMap.put("midroll_interval", VideoAdsUtil.timeInFormat(midrollInterval));
		AnalyticsAgentUtil.logEvent("Watch Video Advertisement", dataMap);
	}

	/**
	 * Clears the break markers, cancels the timer and detaches the listeners; exceptions are
	 * printed and not rethrown.
	 */
	public void clear()
	{
		try
		{
			clearImageView();
			removeMidrollTimer();
			if (null != videoView)
			{
				videoView.setOnSeekListener(null);
				videoView.setOnPauseListener(null);
				videoView.setOnPlayListener(null);
			}
		} catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void clearImageView()
	{
		if(APDynamicConfiguration.getPlayerConfiguration().getPlayer().getAPMediaController()!=null)
		{
			imageView =APDynamicConfiguration.getPlayerConfiguration().getPlayer().getAPMediaController().getMidrollImageView();
			if (imageView != null)
			{
				imageView.clear();
			}
		}
	}
}
