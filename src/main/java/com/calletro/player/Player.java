/*
 * Full-screen player activity that plays one playable or a list in order. The static starters pack
 * the list, start and end positions into the intent, and onCreate reads them back and builds the
 * video view with a hidden web overlay above it. For each item, playIndex hands it to a cast
 * session, plays its URL directly, or has PlayerLoader fetch it; onItemLoaded then opens a resume
 * session and midrolls and sets the video URI. The prepared listener seeks and starts playback and
 * the endCheck poll. Completion, reaching the end position, or an error dialog leads to the next
 * item or closes the screen.
 */
package com.calletro.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.calletro.analytics.PlayerAnalyticsUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.controller.PlayerLoader;
import com.calletro.google.cast.CastManager;
import com.calletro.model.APModel;
import com.calletro.player.controller.APMediaControllerI;
import com.calletro.player.defaultplayer.gmf.overlay.WebViewHandler;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APVideoViewWrapper;

/**
 * The full-screen player: it plays a playable (or a list, one after the other) from a start
 * position up to an optional end position, loading the stream URL from the CMS first when the
 * playable has none. With a cast session it hands the playable to the cast device instead.
 * A VOD item starts where PersistentResumeSession saved it (unless a start position is given),
 * midrolls play at the account's interval, and a playable's overlay URL opens in a web layer over
 * the video.
 */
public class Player extends FragmentActivity implements PlayerLoaderI {

    /**
     * Also passed to Midrolls when an item gets midrolls.
     */
    private static final String TAG = Player.class.getSimpleName();

    /**
     * Intent extra keys; the private starter writes them and onCreate reads them, so both must use
     * the same names.
     */
    private static final String EXTRA_PLAYABLES = "playables";
    private static final String EXTRA_START_TIME = "start_time";
    private static final String EXTRA_END_TIME = "end_time";
    /**
     * Polling period of endCheck, so playback can run past endTime by up to about this long: with
     * endTime 30000 it stops somewhere between 30000 and roughly 30500 ms.
     */
    private static final long END_CHECK_INTERVAL_MS = 500;

    /**
     * The whole list; an entry is replaced by its loaded version in onItemLoaded.
     */
    private Playable[] playables;
    private int playableIndex;
    private Playable playable;
    /**
     * Used only by the first onPrepared, which resets it to 0, so later items and later prepares
     * start from the saved resume position.
     */
    private int startTime;
    /**
     * Never reset, so a non-zero end position applies to each item played, not only the first.
     */
    private int endTime;
    private APVideoViewWrapper videoView;
    private WebView overlayView;
    /**
     * Null between items; onItemLoaded sets it before the video URI, so onPrepared can read the
     * last position from it.
     */
    private PersistentResumeSession resumeSession;
    private Midrolls midrolls;
    private CastManager castManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops the item once its position reaches endTime and moves on; otherwise it reposts itself,
     * so with endTime 0 it keeps polling until playNextOrFinish or onDestroy removes it.
     */
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (endTime > 0 && videoView.getCurrentPosition() >= endTime) {
                videoView.stopPlayback();
                playNextOrFinish();
            } else {
                handler.postDelayed(this, END_CHECK_INTERVAL_MS);
            }
        }
    };

    public static void startPlayerActivity(Context context, Playable playable, int requestCode) {
        startPlayerActivity(context, new Playable[]{playable}, requestCode, 0, 0);
    }

    /**
     * Plays from the position (ms).
     */
    public static void startPlayerActivity(Context context, Playable playable, int requestCode, int position) {
        startPlayerActivity(context, new Playable[]{playable}, requestCode, position, 0);
    }

    /**
     * Plays from startTime up to endTime (ms; 0 plays to the end).
     */
    public static void startPlayerActivity(Context context, Playable playable, int requestCode, int startTime, int endTime) {
        startPlayerActivity(context, new Playable[]{playable}, requestCode, startTime, endTime);
    }

    /**
     * Plays the playables one after the other.
     */
    public static void startPlayerActivity(Context context, Playable[] playables, int requestCode) {
        startPlayerActivity(context, playables, requestCode, 0, 0);
    }

    /**
     * Uses startActivityForResult only when a request code is given and the context is an
     * activity; a non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    private static void startPlayerActivity(Context context, Playable[] playables, int requestCode, int startTime, int endTime) {
        Intent intent = new Intent(context, Player.class);
        intent.putExtra(EXTRA_PLAYABLES, playables);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        if (requestCode != PlayerContract.NO_REQUEST_CODE && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array is read as Object[] and cast element by element; a missing extra gives an
        // empty list, and the screen then finishes.
        Object[] extra = (Object[]) getIntent().getSerializableExtra(EXTRA_PLAYABLES);
        playables = new Playable[extra != null ? extra.length : 0];
        for (int i = 0; i < playables.length; i++) {
            playables[i] = (Playable) extra[i];
        }
        startTime = getIntent().getIntExtra(EXTRA_START_TIME, 0);
        endTime = getIntent().getIntExtra(EXTRA_END_TIME, 0);

        FrameLayout root = new FrameLayout(this);
        videoView = new APVideoViewWrapper(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        overlayView = new WebView(this);
        overlayView.setVisibility(View.GONE);
        root.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // Registers this screen as the current player; onDestroy clears it only while it is still
        // this screen.
        APDynamicConfiguration.getPlayerConfiguration().setPlayer(this);
        PlayerAnalyticsUtil.init(this, videoView);

        videoView.setOnPreparedListener(new APVideoViewWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(Object mp) {
                // startTime 60000 seeks to 60000; startTime 0 with a saved position of 45000 seeks
                // to 45000; both 0 starts from the beginning without seeking.
                int position = startTime > 0 ? startTime : resumeSession.getLastPosition();
                startTime = 0;
                if (position > 0) {
                    videoView.seekTo(position);
                }
                videoView.start();
                resumeSession.startTracking();
                // Polling starts only once playback starts, so the position read by endCheck
                // belongs to the prepared item.
                handler.post(endCheck);
            }
        });
        videoView.setOnPlaybackCompletionListener(new APVideoViewWrapper.OnPlaybackCompletionListener() {
            @Override
            public void onPlayabackCompletion(Object mp) {
                // Played to its end: the next time the item starts from the beginning.
                resumeSession.removeEntry();
                playNextOrFinish();
            }
        });
        videoView.setOnErrorListener(new APVideoViewWrapper.OnErrorListener() {
            @Override
            public boolean onError(Object mp, int what, int extra) {
                APLogger.error(TAG, "playback error " + what + "/" + extra);
                showMediaErroDialog();
                return true;
            }
        });

        // Casting is set up only when an account is loaded and a receiver app id exists; otherwise
        // castManager stays null and everything plays locally.
        if (AppData.getAPAccount() != null && CastManager.getReceiverAppId() != null) {
            castManager = new CastManager(this, getLifecycle());
        }

        if (playables.length > 0) {
            playIndex(0);
        } else {
            finish();
        }
    }

    /**
     * Cast hands the item to the device and closes this screen; an item with a stream URL plays at
     * once; an item without one goes to PlayerLoader, which gets this screen as its PlayerLoaderI.
     */
    private void playIndex(int index) {
        playableIndex = index;
        playable = playables[index];
        if (castManager != null && castManager.shouldPlayWithCast()) {
            castManager.startCasting(this);
            finish();
        } else if (StringUtil.isNotEmpty(playable.getContentVideoURL())) {
            onItemLoaded(playable);
        } else {
            new PlayerLoader(this).loadItem();
        }
    }

    /**
     * Stopping the poll and the finished item's session first makes the next item get a fresh
     * resume session and midrolls; with 3 playables, finishing index 2 sets RESULT_OK and closes
     * the screen.
     */
    private void playNextOrFinish() {
        handler.removeCallbacks(endCheck);
        stopSession();
        if (playableIndex + 1 < playables.length) {
            playIndex(playableIndex + 1);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    public Playable getPlayable() {
        return playable;
    }

    /**
     * The video view of the screen.
     */
    public APVideoViewWrapper getVideoViewWrapper() {
        return videoView;
    }

    /**
     * The screen's media controller; this player screen has none that marks midroll breaks.
     */
    public APMediaControllerI getAPMediaController() {
        // Callers must handle null here.
        return null;
    }

    /**
     * The duration (ms) of what plays now.
     */
    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public String getItemId() {
        // Only APModel playables carry an id; a URL playable gives null.
        return playable instanceof APModel ? ((APModel) playable).getId() : null;
    }

    @Override
    public void onItemLoaded(Playable loadedPlayable) {
        playable = loadedPlayable;
        // Stores the loaded version back so the list and playableIndex keep pointing at what
        // plays.
        playables[playableIndex] = loadedPlayable;
        resumeSession = PersistentResumeSession.getInstance(videoView, loadedPlayable);
        // Midrolls only for non-live items, and only when the account has a midroll and a positive
        // interval; a live channel or an interval of 0 leaves midrolls null.
        if (!loadedPlayable.isLive() && StringUtil.isNotEmpty(VideoAdsUtil.getAccountMidroll())
                && VideoAdsUtil.getAccountMidrolIntervall() > 0) {
            midrolls = new Midrolls(loadedPlayable, TAG);
            // The resume listener already ran in onResume before midrolls existed, so it is called
            // here instead.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // loaded after the screen resumed: the midrolls start now
                APDynamicConfiguration.getPlayerConfiguration().getOnResumeListener().onResume();
            }
        }
        // Called for each item, so an item without an overlay URL hides the previous item's
        // overlay.
        showOverlay(loadedPlayable.getOverlayURL());
        videoView.setPlayable(loadedPlayable);
        // Setting the URI leads to the prepared listener, which seeks and starts playback.
        videoView.setVideoURI(Uri.parse(loadedPlayable.getContentVideoURL()));
        PlayerAnalyticsUtil.startStreaming(loadedPlayable.getContentVideoURL());
    }

    private void showOverlay(String overlayUrl) {
        if (StringUtil.isNotEmpty(overlayUrl)) {
            WebViewHandler.createInstance(this, overlayView, new WebViewHandler.Listener()).setupWebOverlay();
            overlayView.loadUrl(overlayUrl);
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the resume tracking and the midrolls of the playable that played.
     */
    private void stopSession() {
        // A non-null resumeSession marks an item in progress, so streaming stops once per item,
        // and nulling makes the call from onDestroy after playNextOrFinish do nothing.
        if (resumeSession != null) {
            resumeSession.stopTracking();
            resumeSession = null;
            PlayerAnalyticsUtil.stopStreaming();
        }
        if (midrolls != null) {
            midrolls.clear();
            midrolls = null;
        }
    }

    @Override
    public void showMediaErroDialog() {
        // May be called off the main thread, so the dialog is built on the UI thread; a finishing
        // screen shows none.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(Player.this)
                        .setMessage(StringUtil.getTextFromKey("player_media_error"))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the screen on OK ends the whole list, not only the
                                // failed item.
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
        APVideoViewWrapper.OnResumeListener onResumeListener = APDynamicConfiguration.getPlayerConfiguration().getOnResumeListener();
        // The resume listener is told only while the current item has midrolls.
        if (midrolls != null && onResumeListener != null) {
            onResumeListener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onPause();
        // Pauses only real playback; onResume does not call start itself.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and the item's session before releasing the video view, so endCheck never
        // reads a destroyed view.
        handler.removeCallbacks(endCheck);
        stopSession();
        videoView.stopPlayback();
        videoView.onDestroy();
        overlayView.stopLoading();
        overlayView.destroy();
        PlayerAnalyticsUtil.tearDown();
        // A newer Player screen may already have registered itself, so only this screen's own
        // entry is cleared.
        if (APDynamicConfiguration.getPlayerConfiguration().getPlayer() == this) {
            APDynamicConfiguration.getPlayerConfiguration().setPlayer(null);
        }
    }
}
