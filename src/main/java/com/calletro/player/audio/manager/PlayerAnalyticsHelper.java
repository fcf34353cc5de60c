/*
 * Collects playback details for one media item and logs them as a single analytics event, either
 * on demand or after a ten-second delay. TrackManager feeds it progress updates and extra
 * parameters, starts the delayed timer when playback pauses and cancels it when playback resumes.
 * Timer scheduling, cancelling and sending all hold the instance lock, so a delayed send and a
 * direct send do not interleave.
 */
package com.calletro.player.audio.manager;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.player.audio.data.MediaItem;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.devbrackets.android.playlistcore.event.MediaProgress;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerAnalyticsHelper {

    public interface Events {
        String PLAYLIST_OPENED = "Open Audio Category";
        String PLAYLIST_CLOSED = "Podcast category Session";
        String PLAY_FINISHED = "Play Audio Episode";
    }

    public interface Keys {
        String EPISODE_TITLE = "Episode title";
        String CATEGORY_NAME = "Category Name";
        String COMPLETION_RATIO = "Completion ratio";
        String DURATION_TOTAL = "Duration";
        String DURATION_REACHED = "Duration Reached";

        String VIEW_PERIOD = "timePeriod";
        String DATE = "Date";
        String USER_SCROLLED = "User scrolled";
    }

    private MediaItem mediaItem = null;
    private MediaProgress mediaProgress = null;
    private Map<String, String> parameters;
    private Timer timer = null;
    public boolean isAnalyticsEnabled = true;

    public PlayerAnalyticsHelper(MediaItem mediaItem) {
        this.parameters = new HashMap<>();
        this.mediaItem = mediaItem;
    }

    public void updateMediaProgress(MediaProgress mediaProgress) {
        this.mediaProgress = mediaProgress;
    }

    public synchronized void addParameter(String key, Object value) {
        // value.toString() throws NullPointerException for a null value, and a repeated key
        // replaces the earlier value. Parameters are kept after a send and are added to every
        // later event.
        this.parameters.put(key, value.toString());
    }

    public synchronized void startTimer() {

        if (timer != null) {
            timer.cancel();
        }

        final Timer newTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (PlayerAnalyticsHelper.this) {
                    // A timer that a later startTimer replaced, or that cancelTimer cleared, no
                    // longer matches the field, so its task does nothing even if it was already
                    // running when it was cancelled.
                    if (timer == newTimer) {
                        sendAnalytics();
                    }
                }
            }
        };

        timer = newTimer;
        timer.schedule(task, 10 * 1000);
    }

    public synchronized void cancelTimer() {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void sendAnalytics() {

        // Clears any pending delayed send, so an explicit send is not followed by a second one ten
        // seconds later.
        cancelTimer();

        if (isAnalyticsEnabled && mediaItem != null) {
            HashMap<String, String> mediaParameters = new HashMap<>();
            mediaParameters.put(Keys.EPISODE_TITLE, mediaItem.getTitle());
            mediaParameters.put(Keys.CATEGORY_NAME, mediaItem.getParentTitle());

            if (mediaProgress != null) {
                // This is the time of sending, not of playback, and it is only added once some
                // progress has been received.
                String dateString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", new Locale("en_US")).format(new Date());
                if (dateString != null) {
                    mediaParameters.put(Keys.DATE, dateString);
                }

                long duration = mediaProgress.getDuration();
                long durationReached = mediaProgress.getPosition();
                // Fractional ratio: 45 000 reached of 60 000 gives 0.75, and 60 000 of 60 000
                // gives 1.0. A zero duration gives 0 instead of throwing.
                double completionRatio = (duration != 0) ? (double) durationReached / duration : 0;

                mediaParameters.put(Keys.DURATION_TOTAL, TimeFormatUtil.formatMs(duration));
                mediaParameters.put(Keys.DURATION_REACHED, TimeFormatUtil.formatMs(durationReached));
                mediaParameters.put(Keys.COMPLETION_RATIO, String.valueOf(completionRatio));
            }

            // add additional parameters
            mediaParameters.putAll(parameters);

            // The extra parameters are added after the built-in keys, so an extra parameter with
            // the same key overrides them.
            AnalyticsAgentUtil.logEvent(PlayerAnalyticsHelper.Events.PLAY_FINISHED, mediaParameters);
        }
    }
}
