/*
 * Shared base for the player wrappers: it stores the current uri, keeps position and lifecycle
 * flags, and sends player and lifecycle events to analytics. Subclasses call the base start,
 * pause, seekTo and stopPlayback first and then drive their own player. They also supply
 * getCurrentPosition, isPlaying and isPaused, which the base relies on. pause and onPause save
 * positions that stopPlayback later logs.
 */
package com.calletro.player.wrappers;

import android.content.Context;
import android.net.Uri;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.model.APChannel;
import com.calletro.model.APProgram;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.APVideoViewWrapper;

import java.util.HashMap;
import java.util.Map;

public abstract class PlayerViewWrapper implements PlayerView {
	
	/**
	 * Last saved position in ms. pause writes it when the position is positive, onPause writes it
	 * always, and stopPlayback reads it.
	 */
	protected int mCurrentPosition = 0;
	protected int cachedCurrentPosition;
	protected boolean mWasPlaying = false;
	protected boolean mWasPaused = false;
	protected boolean mActivityWasStoped = false;
	protected APVideoViewWrapper.OnInfoListener onInfoListener = null;

	protected Context mContext;
	protected Uri uri;
	
	public static void checkAvailable() {
		
	}
	
	public Uri getUri() {
		return uri;
	}
	
	protected void init(Context context) {
		
	};
	
	/**
	 * init is called before any subclass field initializer or constructor body runs, so subclass
	 * overrides can only rely on what the base has already set.
	 */
	public PlayerViewWrapper(Context context){
		this.mContext = context;
		init(context);
	}
	
	@Override
	public void setVideoURI(Uri uri) {
		// Stored before playStream runs, so getUri already returns the new uri during playStream.
		this.uri = uri;
		playStream(uri);
	}
	
	protected void playStream(Uri uri) { 
		
	};
	
	public int getCachedCurrentPosition(){
		return cachedCurrentPosition;
	}
	
	public void handleError(String message) {
		AnalyticsAgentUtil.handlePlayerError(message);
	}

	@Override
	public void setPlayable(Playable playable) {
		Map<String , String> params = new HashMap<String, String>();
		// The content video URL goes under the key IDTV. For an APChannel with a next program,
		// that program's name is added as eventName; with no next program the key is left out.
		params.put("IDTV", playable.getContentVideoURL());
		params.put("title", playable.getPlayableName());
		params.put("os", "Android");
		params.put("device", OSUtil.getDeviceModel());
		params.put("playerId", OSUtil.getApplicationName());
		if ((playable instanceof APChannel)) {
			APChannel channel = (APChannel) playable;
			APProgram program = channel.getNext_program();
			if (null != program )
				params.put("eventName", program.getName());
		}
			
		AnalyticsAgentUtil.generalPlayerInfoEvent(params);
	}
	
	@Override
	public void onPause() {
		mCurrentPosition = getCurrentPosition();
		// The flags are only ever set to true here; this class never clears them.
		if (isPlaying())
			mWasPlaying = true;
		else if (isPaused())
			mWasPaused = true;
		AnalyticsAgentUtil.logPlayerEnterBackground();
	}

	@Override
	public void onStop() {
		mActivityWasStoped = true;
	}

	@Override
	public void onResume() {
		mActivityWasStoped = false;
	}

	@Override
	public void onCreate() { 
		
	}

	@Override
	public void start() {
		// Logged with the position before the subclass starts its player, because subclasses call
		// this first.
		AnalyticsAgentUtil.logPlayEvent(getCurrentPosition());
		AnalyticsAgentUtil.getInstance().enableVideoEvents();
	}

	@Override
	public void seekTo(int msec) {
		// Logs the seek target only when playback has moved past 0. onSeekEnd logs a second
		// seek-end event with the reached position when a subclass wires it to seek completion.
		if (getCurrentPosition() > 0)
			AnalyticsAgentUtil.logSeekEndEvent(msec);
	}

	@Override
	public void pause() {
		cachedCurrentPosition = getCurrentPosition();
		// A pause at 0 still sets cachedCurrentPosition to 0, but it leaves mCurrentPosition
		// unchanged and logs nothing.
		if (cachedCurrentPosition > 0) {
			mCurrentPosition = cachedCurrentPosition;
			AnalyticsAgentUtil.logPauseEvent(cachedCurrentPosition);
		}
	}

	@Override
	public void stopPlayback() {
		// The position saved last, by pause or onPause, is logged. With pause at 8000 and no
		// onPause, 8000 is logged. After an earlier onPause at 30000, 8000 is still logged,
		// because pause updates mCurrentPosition.
		if (mCurrentPosition > 0)
			cachedCurrentPosition = mCurrentPosition;
		// When both values are 0, as after a stop with no earlier pause or onPause, nothing is
		// logged.
		if (cachedCurrentPosition != 0)
			AnalyticsAgentUtil.logStopEvent(cachedCurrentPosition);
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onSeekEnd() {
		AnalyticsAgentUtil.logSeekEndEvent(getCurrentPosition());
	}

	@Override
	public void onSeekStart(int msec) {
		AnalyticsAgentUtil.logSeekStartEvent(msec); 
	}

	@Override
	public void onVideoEnd() {
		AnalyticsAgentUtil.logVideoEndEvent(getCurrentPosition());
	}
	
	public void onRestart() {}
	
	@Override
	public void addSubtitles() {
		
	}

	@Override
	public void removeSubtitles() {
		
	}

	@Override
	public boolean isSubtitlesEnabled() {
		return false;
	}

}
