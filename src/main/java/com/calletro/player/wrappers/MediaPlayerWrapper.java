/*
 * Drives a bare android.media.MediaPlayer behind the PlayerViewWrapper contract, with no view of
 * its own. The base constructor calls init, which creates the player and routes seek completion
 * into onSeekEnd, so the other methods can use player from construction on. Control methods run
 * the base analytics step first and then the matching MediaPlayer call. Listener setters wrap the
 * app-level listeners in MediaPlayer callbacks. setVideoURI only starts asynchronous preparation,
 * so start belongs after the prepared listener fires.
 */
package com.calletro.player.wrappers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.calletro.util.ui.APVideoViewWrapper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class MediaPlayerWrapper extends PlayerViewWrapper {
	
	MediaPlayer player;
	MediaController mediaController;
	Context mContext;
	APVideoViewWrapper.OnErrorListener mErrorListener;

	public MediaPlayerWrapper(Context context) {
		super(context);
	}

	@Override
	public void setOnPreparedListener(final APVideoViewWrapper.OnPreparedListener listener) {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(mp);
			}
		});
		
	}

	@Override
	public void setOnErrorListener(final APVideoViewWrapper.OnErrorListener listener) {
		// Kept so setVideoURI can report its own failures; the listener must be set before
		// setVideoURI for those failures to reach it.
		mErrorListener = listener;
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener.onError(mp, what, extra);
			}
		});
		
	}

	@Override
	public void setOnPlaybackCompletionListener(final APVideoViewWrapper.OnPlaybackCompletionListener listener) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onPlayabackCompletion(mp);
			}
		});
	}



	@Override
	public void start() {
		super.start();
		player.start();
	}

	@Override
	public void pause() {
		super.pause();
		player.pause();
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		player.stop();
	}

	@Override
	public void seekTo(int msec) {
		super.seekTo(msec); 
		player.seekTo(msec);
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public boolean isPaused() {
		// Always false, so the base onPause never marks this wrapper as paused.
		return false;
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void setMediaController(Object controller) {
		 mediaController = (MediaController) controller;
	}


	/**
	 * The data source is set and async preparation started before super stores the uri. If either
	 * call throws, the exception is printed and getUri keeps its previous value.
	 */
	@Override
	public void setVideoURI(Uri uri) {
		try {
			String source = uri.toString();
			player.setDataSource(source);
			player.prepareAsync();
			super.setVideoURI(uri);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// A failed setDataSource or prepareAsync is passed on as MEDIA_ERROR_UNKNOWN with
			// extra 0, but only if an error listener was set earlier.
			if (mErrorListener != null)
				mErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		
	}

	@Override
	public void toggleMediaControllerState() {
		// setMediaController must have been called first, since mediaController starts out null.
		if (mediaController.isShowing())
			mediaController.hide();
		else
			mediaController.show();
		
	}

	@Override
	public boolean handleReload() {
		return true;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		
	}

	@Override
	public View getPlayerView() {
		
		// The bare player has no view, so callers get null, and setLayoutParams above has nothing
		// to apply.
		return null;
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}
	
	@Override
	protected void init(Context context) {
		this.mContext = context;
		super.init(context);
		// The field has no initializer because init runs inside the base constructor, and an
		// initializer would run afterwards and replace this player.
		player = new MediaPlayer();
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				onSeekEnd();
			}
		});
	}

	@Override
	public void setOnInfoListener(APVideoViewWrapper.OnInfoListener onInfoListener) {
			this.onInfoListener = onInfoListener;
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					MediaPlayerWrapper.this.onInfoListener.onInfo(mp, what, extra);
					// Returning true tells MediaPlayer the info event was handled.
					return true;
				}
			});
	}
	
}
