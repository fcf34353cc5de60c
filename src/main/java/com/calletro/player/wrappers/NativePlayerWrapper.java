/*
 * Plays video through an android.widget.VideoView and hands that view out to be placed in a
 * layout. The inner MediaPlayer can only be reached once the prepared listener fires, so it is
 * captured there in mp and cleared by stopPlayback. Info listening and subtitle track work go
 * through mp and do nothing while it is null. Control calls run the base analytics step before the
 * VideoView call. Setting the uri goes through the base setVideoURI, which calls the playStream
 * override here.
 */
package com.calletro.player.wrappers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calletro.util.ui.APVideoViewWrapper;

public class NativePlayerWrapper extends PlayerViewWrapper{
	
	MediaPlayer mp;
	
	VideoView player;
	MediaController mediaController;
	
	protected void init(Context context) {
		super.init(context);
		player = new VideoView(context);
	};

	public NativePlayerWrapper(Context context) {
		super(context);
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public boolean handleReload() {
		return true;
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public void pause() {
		super.pause();
		player.pause();
	}

	@Override
	public void seekTo(int msec) {
		super.seekTo(msec);
		player.seekTo(msec);
	}

	@Override
	public void setMediaController(Object controller) {
		mediaController = (MediaController) controller;
		// The controller is attached to the VideoView and also kept for
		// toggleMediaControllerState.
		player.setMediaController(mediaController);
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
	public void setOnErrorListener(final APVideoViewWrapper.OnErrorListener listener) {
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener.onError(mp, what, extra);
			}
		});
	}

	@Override
	public void setOnPreparedListener(final APVideoViewWrapper.OnPreparedListener listener) {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Captured so that setOnInfoListener and the subtitle methods can reach the
				// underlying player; it is replaced on each prepare.
				NativePlayerWrapper.this.mp = mp;
				listener.onPrepared(mp);
			}
		});
		
	}
	
	@Override
	public void setOnInfoListener(APVideoViewWrapper.OnInfoListener onInfoListener) {
		// Before the first prepare, or after stopPlayback, the call is ignored and onInfoListener
		// keeps its old value. It only takes effect once the prepared listener has fired.
		if (null != mp) {
			this.onInfoListener = onInfoListener;
			
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					NativePlayerWrapper.this.onInfoListener.onInfo(mp, what, extra);
					return true;
				}
			});
		}
	}

	@Override
	public void addSubtitles() {
		toggleSubsState(true);
	}

	@Override
	public void removeSubtitles() {
		toggleSubsState(false);
	}

	@Override
	public boolean isSubtitlesEnabled() {
		// True as soon as the prepared player lists any subtitle track, whether or not that track
		// is selected; false while mp is null.
		boolean rv = false;
		if (null != mp ) {
			MediaPlayer.TrackInfo[] infos= mp.getTrackInfo();
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					rv = true;
					break;
				}
			}
		}
		
		return rv;
	}
	
	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		// super.setVideoURI stores the uri and calls playStream, which here already passes it to
		// the VideoView, so the VideoView receives the uri twice.
		player.setVideoURI(uri);
	}

	@Override
	public void start() {
		super.start();
		player.start();
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		player.stopPlayback();
		// Drops the captured player, so later info and subtitle calls do nothing until the next
		// prepare.
		mp = null;
	}

	@Override
	public void toggleMediaControllerState() {
		if (null != mediaController) {
			if (mediaController.isShowing())
				mediaController.hide();
			else 
				mediaController.show();
		}
		
	}

	@Override
	public View getPlayerView() {
		return player;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		player.setLayoutParams(params);
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}
	
	@Override

	public void onRestart() {
		super.onRestart();
		// Going GONE and then VISIBLE cycles the view's visibility, which makes it request a new
		// layout and redraw after the restart.
		player.setVisibility(View.GONE);
		player.setVisibility(View.VISIBLE);
	}

	@Override
	protected void playStream(Uri uri) {
		super.playStream(uri);
		player.setVideoURI(uri);
	}
	
	/**
	 * Acts on every subtitle track, not just one. With tracks video, audio, subtitle, subtitle, it
	 * calls selectTrack(2) and selectTrack(3), or deselectTrack on both when off.
	 */
	private void toggleSubsState(boolean on) {
		if (null != mp ) {
			MediaPlayer.TrackInfo[] infos= mp.getTrackInfo();
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
					if (on)
						mp.selectTrack(i);
					else
						mp.deselectTrack(i);
				}
			}
		}
	}
	
	private APVideoViewWrapper.OnPlaybackCompletionListener onCompletionADListener = null;

}
