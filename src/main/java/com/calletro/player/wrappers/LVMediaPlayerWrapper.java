/*
 * Adapts a LifeVibes LVMediaPlayer, drawn on an LVSurfaceView, to the PlayerViewWrapper interface.
 * init creates the player and builds the surface view. It also applies the Verimatrix boot address
 * and company name when those properties are non-empty. setVideoURI installs a HolderCallback for
 * the path, which sets the data source and prepares asynchronously once the surface exists, then
 * releases the player when the surface is destroyed. The listener setters store the app listener
 * and register an adapter on the player, so they need init to have run and the player not yet
 * released.
 */
package com.calletro.player.wrappers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APVideoViewWrapper;
import com.lifevibes.LVSurfaceView;
import com.lifevibes.lvmediaplayer.LVMediaPlayer;

public class LVMediaPlayerWrapper extends PlayerViewWrapper
{

    private static final String TAG = LVMediaPlayerWrapper.class.getSimpleName();

    /**
     * Set to null by surfaceDestroyed after release; stopPlayback and getDuration check for this,
     * and getCurrentPosition falls back when the call throws.
     */
    public LVMediaPlayer player;
    LVSurfaceView        playerView;
    /**
     * The callback currently on the surface holder; setVideoURI swaps it for a new one each time.
     */
    SurfaceHolder.Callback holderCallback = null;
    
    Context mContext;

    long mCurrentPosition = 0;

    private APVideoViewWrapper.OnPlaybackCompletionListener onPlaybackCompletionListener = null;
    private APVideoViewWrapper.OnPreparedListener           onPreparedListener = null;
    private APVideoViewWrapper.OnErrorListener              onErrorListener = null;

    
    private boolean holderCallbackAttached = false;
    
    public LVMediaPlayerWrapper(Context context)
    {
        super(context);
    }

    public void init(Context context)
    {
    	// Assigned before super.init so the field is already set during base initialisation.
    	mContext = context;
        super.init(context);

        player = new LVMediaPlayer(context);
        player.setLooping(false);
    	
        String bootUrl = AppData.getProperty("vcasBootAddress");
        if(!StringUtil.isEmpty(bootUrl)) {
        	player.setVerimatrixBootAddress(bootUrl);
        }
        	
        String companyName = AppData.getProperty("vcasCompanyName");
        if(!StringUtil.isEmpty(companyName)) {
        	player.setVerimatrixCompanyName(companyName);
        }        
        
        // The view is built only once; a repeated init keeps the existing view and its layout
        // params.
        if (playerView == null)
        {
            playerView = new LVSurfaceView(context);
            LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            playerView.setLayoutParams(frameLayoutParams);
        }
        
        // notify the base class when a seek has finished
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			public void onSeekComplete(MediaPlayer mp) {
				onSeekEnd();
			}
		});  
    }

    public void start()
    {
        super.start();
        player.start();
    }

    public void pause()
    {
        super.pause();
        player.pause();
    }

    public void stopPlayback()
    {
    	// After the surface was destroyed and the player released, this does nothing, base state
    	// included.
    	if(player != null) {
            super.stopPlayback();            
	        player.stop();
    	}
    }

    public void seekTo(int milliseconds)
    {
        super.seekTo(milliseconds);
        // The value is passed through unchanged in milliseconds.
        player.seekTo(milliseconds);
    }

    public boolean isPlaying()
    {
        return player.isPlaying();
    }
    
    public boolean isPaused()
    {
        // Paused state is not tracked here, so this is always false.
        return false;
    }

    /**
     * Position saved by captureCurrentPosition and returned when the player call throws, including
     * a NullPointerException after release.
     */
    int lastCurrentPosition = 0;
    public int getCurrentPosition()
    {
    	int position;
    	try {
    		position = player.getCurrentPosition();
    	} catch(Throwable t) {  //fall back to the last captured position
    		position = lastCurrentPosition;
    	}
        return position;
    }
    
    public void captureCurrentPosition() {
    	// If the player call already throws, this just copies lastCurrentPosition onto itself.
    	lastCurrentPosition = getCurrentPosition();
    }
    
    public int getLastCurrentPosition() {
    	return lastCurrentPosition;
    }
    
    public void setMediaController(Object controller)
    {
    }

    public void setVideoURI(Uri uri)
    {
    	super.setVideoURI(uri);
        String path = uri.toString();

        // The old callback is removed first so an earlier path is not prepared when the surface is
        // next created.
        playerView.getHolder().removeCallback(holderCallback);
        holderCallback = new HolderCallback(path);
        playerView.getHolder().addCallback(holderCallback);

        // If the surface already exists, surfaceCreated will not fire again, so start the new path now.
        SurfaceHolder holder = playerView.getHolder();
        // Example: a second setVideoURI on a visible view finds a valid surface, so it resets and
        // prepares at once instead of waiting.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            // reset clears the earlier data source before surfaceCreated sets the new one.
            player.reset();
            holderCallback.surfaceCreated(holder);
        }

        APLogger.debug(TAG, "setVideoURI :: " + path );
    }

    public void toggleMediaControllerState()
    {
    }

    public boolean handleReload()
    {
        return false;
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        playerView.setLayoutParams(layoutParams);
    }

    public View getPlayerView()
    {
        return playerView;
    }

    public int getDuration()
    {
        // Returns 0 once the player has been released.
        return  player != null ? player.getDuration() : 0;
    }

    public void setOnInfoListener(final APVideoViewWrapper.OnInfoListener onInfoListener)
    {
        this.onInfoListener = onInfoListener;

        // The adapter reads the field through LVMediaPlayerWrapper.this when the event fires, so a
        // later setter call changes the target; true marks the event handled.
        player.setOnInfoListener(new LVMediaPlayer.OnInfoListener()
        {
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                LVMediaPlayerWrapper.this.onInfoListener.onInfo(mp, what, extra);
                return true;
            }
        });
    }

    public void setOnPreparedListener(final APVideoViewWrapper.OnPreparedListener onPreparedListener)
    {
       this.onPreparedListener = onPreparedListener;

        player.setOnPreparedListener(new LVMediaPlayer.OnPreparedListener()
        {
            public void onPrepared(MediaPlayer mp)
            {
                APLogger.debug(TAG, "onPrepared");
                LVMediaPlayerWrapper.this.onPreparedListener.onPrepared(mp);
            }
        });
    }

    public void setOnErrorListener(final APVideoViewWrapper.OnErrorListener onErrorListener)
    {
        this.onErrorListener = onErrorListener;

        player.setOnErrorListener(new LVMediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                APLogger.debug(TAG, "onError");

                // When a completion listener is set, errors go to it instead; the error listener
                // hears errors only when no completion listener exists.
                if (onPlaybackCompletionListener != null)
                    onPlaybackCompletionListener.onPlayabackCompletion(mp);
                else
                    LVMediaPlayerWrapper.this.onErrorListener.onError(mp, what, extra);

                // Returning true reports the error as handled by this adapter.
                return true;
            }
        });
    }

    public void setOnPlaybackCompletionListener(final APVideoViewWrapper.OnPlaybackCompletionListener onPlaybackCompletionListener)
    {
       this.onPlaybackCompletionListener = onPlaybackCompletionListener;

        player.setOnCompletionListener(new LVMediaPlayer.OnCompletionListener()
       {
           public void onCompletion(MediaPlayer mp)
           {
               Log.d(TAG, "onPlayabackCompletion");
               LVMediaPlayerWrapper.this.onPlaybackCompletionListener.onPlayabackCompletion(mp);
           }
       });
    }

    /**
     * Binds one path to the surface lifecycle: preparation starts when the surface exists, and the
     * player is released when it goes away.
     */
    private class HolderCallback implements SurfaceHolder.Callback
    {
        String path;

        public HolderCallback(String path)
        {
            this.path = path;
        }

        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
        {
        }

        public void surfaceCreated(SurfaceHolder surfaceholder)
        {
            // Any exception from binding the view, setting the source or preparing is logged and
            // sent straight to onErrorListener with what and extra 0, so setOnErrorListener must
            // have been called first.
            try {
            	player.setVideoView(playerView);
                player.setDataSource(path);
                player.prepareAsync();
            } catch (Exception e) {
                Log.e(TAG, "Failed to set path " + path + " - " + e.getClass() + " :: " + e.getMessage());
                onErrorListener.onError(player, 0, 0);
            }
        }

        public void surfaceDestroyed(SurfaceHolder surfaceholder)
        {
        	APLogger.debug(TAG, "surfaceDestroyed");
        	// The null check makes a second destroy a no-op; playing again needs init to create a
        	// new player.
        	if(player != null) {
	            player.setVideoView(null);
	            APLogger.debug(TAG, "release");
	            player.release();
	            player = null;
        	}
        }
    }
}
