/*
 * Adapts an Akamai VideoPlayerView, taken from a VideoPlayerContainer built in init, to the
 * PlayerViewWrapper interface. Positions and durations leave this class in milliseconds and reach
 * the player divided by 1000. Player events arrive through the inner AkamaiEventListener, which
 * posts each listener callback with runOnUiThread on mContext cast to Activity, so the context
 * must be an Activity. The inherited flags mWasPlaying, mWasPaused and mActivityWasStoped, with
 * uri and mCurrentPosition, let onResume reload the stream at the saved position. The prepared
 * handler then re-applies a saved pause and clears those flags.
 */
package com.calletro.player.wrappers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.akamai.media.IPlayerEventsListener;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.ui.APVideoViewWrapper;

import java.util.HashMap;

public class AkamaiPlayerWrapper extends PlayerViewWrapper
{
       
    VideoPlayerView player;
    VideoPlayerContainer playerContainer;
    public static final String TAG = AkamaiPlayerWrapper.class.getSimpleName();    
    
    private APVideoViewWrapper.OnPlaybackCompletionListener onPlaybackCompletionListener = null;
    private APVideoViewWrapper.OnPreparedListener            onPreparedListener = null;
    private APVideoViewWrapper.OnErrorListener               onErrorListener = null;
    
    /**
     * setOnErrorListener writes both fields, but onDestroy clears only onErrorListener, so this
     * copy is what onResume puts back.
     */
    private APVideoViewWrapper.OnErrorListener 	onErrorListenerTemp = null;  //restores the error listener in onResume
    
    /**
     * Set by the finished event when a completion listener exists; cleared by seekTo, playStream
     * and start.
     */
    private boolean didFinishPlaying = false;

    public AkamaiPlayerWrapper(Context context)
    {
        super(context);
    }

    /**
     * Creates the container and takes the player from it, so player and playerContainer exist only
     * after init; the events listener is attached before any URL is played.
     */
    protected void init(Context context)
    {
        super.init(context);
        playerContainer = new VideoPlayerContainer(context);
        playerContainer.setLayoutParams(new     LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        playerContainer.setMode(10); 
        player = playerContainer.getVideoPlayer();
        player.setLicense(AppData.getProperty("akamaiLicenseKey"));
        player.setEventsListener(new AkamaiEventListener());
		player.setAdjustTimestamps(true);
		player.setLogEnabled(true);
        
    }

	public int getCurrentPosition()
	{
		// Example: a player position of 42 becomes 42000.
		int pos = player.getTimePosition() * 1000;
		
		if(didFinishPlaying) { // after playback finished report the full duration
			pos = player.getDuration()*1000;
		}
		
		return pos;
	}
	
	/**
	 * start only resumes a paused player, so reloading a playing or never-started stream does
	 * nothing; the result is always false.
	 */
	public boolean handleReload()
	{
		start();
		return false;
	}
       
	public boolean isPlaying()         {
		return player.isPlaying() && !player.isPaused(); //after pause player.isPlaying returns true
	}
	
    public boolean isPaused()
    {
        return player.isPaused();
    }
    
	public  void seekTo(int miliseconds)
	{
		super.seekTo(miliseconds);  						          //save state
		// Integer division drops the sub-second part: seekTo(12345) seeks to 12, which reads back
		// as 12000.
		int newPos = miliseconds/1000;
		didFinishPlaying = false;
		this.player.seek(newPos, 0); 
	}
	
	public void setOnPlaybackCompletionListener(APVideoViewWrapper.OnPlaybackCompletionListener onPlaybackCompletionListener)
	{
		this.onPlaybackCompletionListener = onPlaybackCompletionListener;		
	}
	
	public void setOnErrorListener(APVideoViewWrapper.OnErrorListener onErrorListener)
	{
		this.onErrorListener = onErrorListener;
		onErrorListenerTemp = onErrorListener;
	}
	
	public void setOnPreparedListener(APVideoViewWrapper.OnPreparedListener onPreparedListener)
	{
		this.onPreparedListener = onPreparedListener;
	}
	
	
	public void setOnInfoListener(APVideoViewWrapper.OnInfoListener onInfoListener)
	{
		this.onInfoListener = onInfoListener;
	}
	
	public void playStream(Uri uri)
	{
	    super.playStream(uri);
	    didFinishPlaying = false;
		player.playUrl(uri.toString());
	}
	
	public void start()
	{
	    // Does nothing unless the player is paused, so the first play must go through playStream.
	    if(player.isPaused()) {
    	    super.start();  //reset state
    	    didFinishPlaying = false;
    		this.player.resume();
	    }
	}

	public void pause()
	{
		super.pause(); //save state
		this.player.pause();
	}

	public void stopPlayback() 
	{
	    super.stopPlayback(); //reset state
		// The Akamai player is paused here, not stopped; only onDestroy calls player.stop().
		this.player.pause();
	}
	
	public void setMediaController(Object controller)         { }
	public void toggleMediaControllerState()                               { }
	
	public View getPlayerView()
	{
	    return playerContainer;
	}
	
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
	{		
		playerContainer.setLayoutParams(layoutParams);
	}
	
	public int getDuration()
	{
		return player.getDuration() * 1000;
	}
	
	public void onPause()
	{
	    super.onPause(); //save state
	    player.pause();
	    APLogger.debug("AkamaiEventListener", "onPause() wasPlaying--" + mWasPlaying);                 
	}   
	
	public void onResume()
	{  	    
	    onErrorListener = onErrorListenerTemp;
	    
	    // The saved position is divided by 1000, so 65500 restarts at 65; nothing reloads without
	    // a uri or when none of the three flags is set.
	    if((mWasPlaying || mWasPaused || mActivityWasStoped) && uri  != null) {
	    	player.playUrl(uri.toString(), mCurrentPosition/1000);
	    }

	    super.onResume(); 
	}

	
	/**
	 * Listeners are dropped first so events raised while stopping reach no callback; any Throwable
	 * is logged and swallowed, and a failure in player.stop() skips the later calls.
	 */
	public void onDestroy()
	{
		onErrorListener           = null;
		onPlaybackCompletionListener = null;
		APLogger.debug("AkamaiEventListener", "onDestroy() ");
		
		try
		{
			player.stop();
			player.onDestroy();
			super.onDestroy();
		}
		catch(Throwable e)
		{
			APLogger.error(TAG, "onDestroy() " + e);
			
		}
	}
			

	
	/**
	 * Probes for the Akamai classes with a null context: only NoClassDefFoundError yields false,
	 * and other errors propagate to the caller.
	 */
	public static boolean checkAkamaiAvailable()		
	{
		try {
			new VideoPlayerContainer(null);			
		} catch (NoClassDefFoundError e) {
			return false;
		}
		return true;
	}
	
	// maps Akamai event types to info codes passed to the info listener
	private static final HashMap<Integer, Integer> infoMessageMapping = new HashMap<Integer, Integer>() {{ 
		// Event types with no entry here reach the info listener as code 1.
		put(4, 701);
		put(5, 702);
		put(0, 40000);
		put(6, 40006);
		put(7, 40007);
		put(8, 40008);
		put(9, 40009);
		put(10, 40010);
	}};
	

	
	private class AkamaiEventListener implements IPlayerEventsListener
	{		

		public boolean onPlayerEvent(final int eventType) 
		{
			// Treated as prepared: if this load was a restart from onResume, a saved pause is
			// re-applied and the flags are cleared so a later prepare counts as fresh.
			if(2 == eventType) 
			{
				((Activity) mContext).runOnUiThread(new Runnable() 
				{
					public void run()
					{
						if (onPreparedListener != null)
						{
							onPreparedListener.onPrepared(null);
						}
						
						if(mWasPlaying  || mWasPaused || mActivityWasStoped)
						{	        
							if(mWasPaused) 
							{
								player.pause();
							}
							
			        		mWasPlaying = false;
			        		mWasPaused = false;
			        		mActivityWasStoped = false;
			        	}						
					}
				});	
			}			
			
			else if(3 == eventType)
			{   
				APLogger.debug("AkamaiEventListener", "PLAYER_EVENT_TYPE_ERROR");
				if (onErrorListener != null) 
				{
				    ((Activity) mContext).runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							// Checked again inside the Runnable because onDestroy can clear the
							// listener before the posted task runs.
							if (onErrorListener != null) 
							{
								// The event type is passed as both what and extra.
								onErrorListener.onError(null, eventType,eventType);								
							}
						}
					});	
				}
				// handleError runs whether or not an error listener is registered.
				handleError(String.valueOf(eventType));
			}
			
			else if(1 == eventType)
			{
				APLogger.debug("AkamaiEventListener", "PLAYER_EVENT_TYPE_FINISHED");
				if (onPlaybackCompletionListener != null) 
				{   
					// Without a completion listener the flag stays false and getCurrentPosition
					// keeps using the player's own position.
					didFinishPlaying = true;
				    ((Activity) mContext).runOnUiThread(new Runnable() 
					{
						public void run() 
						{					
							if (onPlaybackCompletionListener != null)
							{
								onPlaybackCompletionListener.onPlayabackCompletion(null);
							}
						}
					});
				}
			}
			
			else 
			{
				if (onInfoListener != null)
				{   
					APLogger.debug("AkamaiEventListener", "Other " + eventType);
				    ((Activity) mContext).runOnUiThread(new Runnable() 
					{
						public void run() 
						{							
							Integer infoCode = infoMessageMapping.get(eventType);
							// Example: event 4 is sent as its mapped code, while an unmapped type
							// such as 11 is sent as 1; extra is always 0.
							onInfoListener.onInfo(null, infoCode == null ? 1 : infoCode.intValue(), 0);
						}
					});
				}
			}
			
			// Every event is reported as handled.
			return true;
		}
		
		/**
		 * Extended events are only logged and passed to no listener.
		 */
		public boolean onPlayerExtendedEvent(final int eventCode, int d1, int d2) {
			APLogger.debug("AkamaiEventListener", 
				           "onPlayerExtendedEvent " + eventCode + " " + d1 + " " + d2);
			return true;
		}
	}
	
	
}
