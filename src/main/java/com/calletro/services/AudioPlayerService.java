/*
 * Plays one audio URI at a time through a single static MediaPlayer that the service and its
 * static helpers share. launchService passes the URI as an intent extra. onHandleIntent resets the
 * player, loads that source and starts it once asynchronous preparation finishes. showMediaPlayer
 * starts the service and attaches a MediaController whose controls act on the same static player,
 * so on-screen play, pause and seek reach whatever the service last loaded.
 */
package com.calletro.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

public class AudioPlayerService extends IntentService {

	/**
	 * Static so every service instance and the static helpers drive the same player;
	 * getMediaPlayer creates it on first use.
	 */
	private static MediaPlayer mediaPlayer = null;
	
	public AudioPlayerService() {
		super(AudioPlayerService.class.getSimpleName());
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		mediaPlayer = getMediaPlayer();
	}
	
	@Override
	protected void onHandleIntent(Intent intent){
		try {
			// reset returns the player to the idle state that setDataSource requires, so a second
			// URI replaces the first instead of throwing IllegalStateException.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(intent.getStringExtra("audioUri"));
	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        
	        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
	 
	        // Returns at once, and playback begins in the prepared listener above. Errors thrown
	        // while setting the source or starting preparation are only printed below, which
	        // leaves the player silent.
	        mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){           
		return super.onStartCommand(intent, flags, startId);
	}
	
	public static void launchService(Context context, String audioUri){
		Intent serviceTaskIntent = new Intent(context, AudioPlayerService.class);
		serviceTaskIntent.putExtra("audioUri", audioUri);
		context.startService(serviceTaskIntent);
	}
	
	private static MediaPlayer getMediaPlayer(){
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		
		return mediaPlayer;
	}
	
	public static void showMediaPlayer(final Context context, String audioUri, View anchorView)
	{		
		final MediaController mediaController = new MediaController(context){
			@Override
			public void hide()
			{
				//override the hide method to keep the controllers visible
				super.show();
			}
			
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				// The cast requires context to be an Activity, and the key event is still passed
				// on after finish.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					// override the back button press
					((Activity)context).finish();
				}
				return super.dispatchKeyEvent(event);
			}
		};
		
		launchService(context, audioUri);
		
		// Every control call goes through getMediaPlayer, which creates the shared player if the
		// service has not yet done so, so the controller and the service act on one instance.
		// Seeking backward and forward are reported as unavailable, and buffering is reported as
		// 0%.
		mediaController.setMediaPlayer(new MediaPlayerControl() {
			
			@Override
			public void start() {
				getMediaPlayer().start();
			}
			
			@Override
			public void pause() {
				getMediaPlayer().pause();
			}
			
			@Override
			public int getDuration() {
				return getMediaPlayer().getDuration();
			}
			
			@Override
			public int getCurrentPosition() {				
				return getMediaPlayer().getCurrentPosition();
			}
			
			@Override
			public void seekTo(int pos) {
				getMediaPlayer().seekTo(pos);
			}
			
			@Override
			public boolean isPlaying() {

				return getMediaPlayer().isPlaying();
			}
			
			@Override
			public int getBufferPercentage() {
				return 0;
			}
			
			@Override
			public boolean canPause() {
				return true;
			}
			
			@Override
			public boolean canSeekBackward() {
				return false;
			}
			
			@Override
			public boolean canSeekForward() {
				return false;
			}

			@Override
			public int getAudioSessionId() {				
				return getMediaPlayer().getAudioSessionId();
			}
		});
		
		mediaController.setAnchorView(anchorView);
        
		// The anchor only positions the controller, and it is hidden after being attached.
		anchorView.setVisibility(View.INVISIBLE);
		
		mediaController.show();
		
	}
	
	public static boolean isPlaying(){
		return getMediaPlayer().isPlaying();
	}
	
	public static void pausePlayer(){
		getMediaPlayer().pause();
	}
}
