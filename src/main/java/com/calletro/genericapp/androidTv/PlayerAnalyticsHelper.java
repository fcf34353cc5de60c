/*
 * Reports player analytics for one Playable. The constructor takes the playable's analytics map,
 * and each play, pause or live call adds formatted duration and position values to that same map
 * before logging it through AnalyticsAgentUtil. A null media player, or isAnalyticsEnabled set to
 * false, makes every call send nothing, though OnPauseAnalytics still sets isPause.
 */
package com.calletro.genericapp.androidTv;

import android.media.MediaPlayer;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * While isPause is true (before the first play and after a pause), the next play call sends Play
 * Item with the timecode it starts from and clears the flag; otherwise Play Item carries the
 * percent complete. The flag is set again by OnPauseAnalytics.
 */
public class PlayerAnalyticsHelper {

    private MediaPlayer mediaPlayer = null;
    public boolean isAnalyticsEnabled = true;


    public boolean isPause = true;

    Playable playable = null;
    /**
     * The constructor replaces this empty map with the playable's own map, and every call then
     * writes into it, so keys build up across events. For example, a "Percent Complete" value from
     * an earlier play stays in a later resume event.
     */
    private Map<String, String> analytics = new HashMap<String, String>();


    public interface Keys {
        String DURATION_TOTAL = "Duration";
        String DURATION_PLAYED = "Duration Played";
        String PRECENT_COMPLETE = "Percent Complete";

        String PAUSE_TIMECODE = "Pause Timecode";
    }

    public interface Events {
        String PLAY_VOD = "Play Item";
        String PAUSE_ITEM = "Pause Item";
        String PLAY_LIVE = "Play Live Video";
    }


    public PlayerAnalyticsHelper(MediaPlayer mediaPlayer, Playable playable) {
        this.mediaPlayer = mediaPlayer;
        this.playable = playable;
        analytics = playable.getAnalyticsParams();
    }


    public void OnPlayVodAnalytics() {
        if (isAnalyticsEnabled && mediaPlayer != null) {
            long duration = mediaPlayer.getDuration();
            long currentPosition = mediaPlayer.getCurrentPosition();
            analytics.put(Keys.DURATION_TOTAL, TimeFormatUtil.formatMs(duration));
            analytics.put(Keys.DURATION_PLAYED, TimeFormatUtil.formatMs(currentPosition));
            if (isPause) {
                analytics.put(Keys.PAUSE_TIMECODE, TimeFormatUtil.formatMs(currentPosition));
                AnalyticsAgentUtil.logTimedEvent(Events.PLAY_VOD, analytics);
                isPause = false;
            }else {
                // Example: duration 200000 ms at position 50000 ms gives 50000*100/200000 = 25. A
                // zero duration reports 0 instead of dividing by zero.
                long percent_complete =  (duration != 0) ? currentPosition * 100 / duration : 0;
                analytics.put(Keys.PRECENT_COMPLETE, String.valueOf(percent_complete));
                AnalyticsAgentUtil.logTimedEvent(Events.PLAY_VOD, analytics);
            }


        }
    }


    public void OnPauseAnalytics() {
        // Set before the enabled check, so the next play counts as a resume even when this pause
        // was not logged.
        isPause = true;
        if (isAnalyticsEnabled && mediaPlayer != null) {
            long duration = mediaPlayer.getDuration();
            long currentPosition = mediaPlayer.getCurrentPosition();
            analytics.put(Keys.DURATION_TOTAL, TimeFormatUtil.formatMs(duration));
            analytics.put(Keys.PAUSE_TIMECODE, TimeFormatUtil.formatMs(currentPosition));
            AnalyticsAgentUtil.logEvent(Events.PAUSE_ITEM, analytics);

        }
    }


    public void OnPlayLiveAnalytics() {
        if (isAnalyticsEnabled && mediaPlayer != null) {
            // Sends the playable's parameters plus whatever earlier calls added; no position is
            // read.
            AnalyticsAgentUtil.logTimedEvent(Events.PLAY_LIVE, analytics);
        }
    }
}
