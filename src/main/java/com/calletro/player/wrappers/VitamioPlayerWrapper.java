/*
 * Plays video through the Vitamio library's VideoView, which it hands out as the view to lay out.
 * It also checks that Vitamio is installed. init creates the view from the base constructor and
 * routes seek completion into onSeekEnd. Control calls run the base analytics step before the
 * Vitamio call, and listener setters wrap the app listeners in Vitamio callbacks. The static
 * methods need no wrapper instance: isVitamioInstalled probes the installation, and
 * handleLiveStreamPrerequisites shows an install dialog when Vitamio is missing.
 */
package com.calletro.player.wrappers;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.app.CustomApplication;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APVideoViewWrapper;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.VitamioInstaller;
import io.vov.vitamio.widget.VideoView;

import java.util.Map;

public class VitamioPlayerWrapper extends PlayerViewWrapper{
	
	VideoView player;
	Context mContext;
	boolean isADVideo;

	public VitamioPlayerWrapper(Context context) {
		super(context);
	}
	
	@Override
	protected void init(Context context) {
		this.mContext = context;
		super.init(context);
		player = new VideoView(mContext);
		player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				onSeekEnd();
			}
		});
	}

	@Override
	public int getCurrentPosition() {
		
		// Vitamio reports the position as a long. The int cast only holds values up to
		// 2,147,483,647 ms, about 24.8 days.
		return (int) player.getCurrentPosition();
	}

	@Override
	public boolean handleReload() {
		return false;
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

	/**
	 * No controller is used with this player, so the argument is ignored, and
	 * toggleMediaControllerState below does nothing either.
	 */
	@Override
	public void setMediaController(Object controller) { }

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
	public void setOnInfoListener(APVideoViewWrapper.OnInfoListener onInfoListener) {
			this.onInfoListener = onInfoListener;
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					VitamioPlayerWrapper.this.onInfoListener.onInfo(mp, what, extra);
					// Returns false, unlike the other wrappers, so Vitamio treats the event as not
					// handled.
					return false;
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
				listener.onPrepared(mp);
			}
		});
		
	}

	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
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
	}

	@Override
	public void toggleMediaControllerState() { }

	@Override
	public View getPlayerView() {
		return player;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		player.setLayoutParams(params);
	}
	
	public static boolean isVitamioInstalled() {
		boolean rv = true;
		try {
			// Only the two Vitamio exceptions mean "not installed"; any other unchecked exception
			// propagates to the caller.
			VitamioInstaller.checkVitamioInstallation(CustomApplication.getAppContext());
		} catch (VitamioInstaller.VitamioNotCompatibleException e) {
			rv = false;
		} catch (VitamioInstaller.VitamioNotFoundException e) {
			rv = false; 
		}
		
		return rv;
	}
	
	/**
	 * Returns true when Vitamio is present. Otherwise it shows the install dialog and returns
	 * false, so the caller can stop before playing a live stream.
	 */
	public static boolean handleLiveStreamPrerequisites(Context context) {
		boolean rv = true;
		if (! isVitamioInstalled()) {
			VitamioInstaller vitamio = new VitamioInstaller(context);
			vitamio.fillDefaultSources();
			Map<String, String> sources = vitamio.getSources();
			// The market URL is read before the two default entries are removed. It is then put
			// back under the app's localized install button title, so the dialog offers it under
			// that label.
			String install_url = sources.get("Android Market");
			sources.remove("Android Market");
			sources.remove("Vitamio Website");
			sources.put(StringUtil.getTextFromKey("install_btn_title"), install_url);
			vitamio.showInstallerDialog(StringUtil.getTextFromKey("plugin_install_title"), StringUtil.getTextFromKey("vitamio_install_message"), StringUtil.getTextFromKey("close_btn"));
			rv = false;
		}

		return rv;
	}

	@Override
	public int getDuration() {
		// Uses the same long-to-int cast as getCurrentPosition.
		return (int) player.getDuration();
	}
	
}
