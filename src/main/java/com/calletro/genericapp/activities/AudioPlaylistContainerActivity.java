/*
 * Puts the playlist and the player in one screen. The playlist loads from the feed URL extra, and
 * the player starts from a media item extra when one is present. Otherwise the first playlist
 * entry is loaded into the player once the list finishes. Two loading views are coordinated so
 * that only the playlist spinner shows while the list loads. Selecting an item plays it in the
 * embedded player instead of opening a new screen, and the session length is logged on destroy.
 */
package com.calletro.genericapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.fragments.AudioPlayerFragment;
import com.calletro.genericapp.fragments.AudioPlaylistFragment;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.util.ui.APUIUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlaylistContainerActivity extends GenericBaseFragmentActivity implements AudioPlayerFragment.Listener,
  AudioPlaylistFragment.Listener {

  public static final String EXTRA_ATOM_FEED_URL = "EXTRA_ATOM_FEED_URL";

  private View playerLoadingView;
  private View playlistLoadingView;
  private Date firstViewTime = null;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    APUIUtils.setOrientation(this);         
    APUIUtils.hidingStatusBar(this);

    onNewIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    final Bundle extras = intent.getExtras();

    playerLoadingView = findViewById(R.id.playerLoadingView);
    playlistLoadingView = findViewById(R.id.playlistLoadingView);

    final AudioPlaylistFragment audioPlaylistFragment =
      (AudioPlaylistFragment)getSupportFragmentManager().findFragmentById(R.id.audioPlaylistFragment);
    if (audioPlaylistFragment != null) {
      audioPlaylistFragment.listener = this;
      audioPlaylistFragment.setAtomFeedUrl(extras.getString(EXTRA_ATOM_FEED_URL), false);
    }

    final AudioPlayerFragment audioPlayerFragment =
      (AudioPlayerFragment)getSupportFragmentManager().findFragmentById(R.id.audioPlayerFragment);
    if (audioPlayerFragment != null) {
      audioPlayerFragment.listener = this;
      final MediaItem mediaItem =
        (MediaItem) extras.getParcelable(AudioPlayerActivity.EXTRA_MEDIA_ITEM);
      if (mediaItem != null) {
        audioPlayerFragment.setMediaItem(mediaItem, false);
      }
    }

    // Reset on every intent, so the logged session counts from the latest intent.
    firstViewTime = new Date();
    AnalyticsAgentUtil.logEvent("Open Audio Category");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Date currentTime = new Date();
    // onNewIntent always runs from onCreate, so firstViewTime is non-null; the duration is
    // truncated to whole seconds.
    long diff = currentTime.getTime() - firstViewTime.getTime();
    Map<String, String> params = new HashMap<String, String>();
    params.put("timePeriod", String.valueOf(diff / 1000));
    AnalyticsAgentUtil.logEvent("Podcast category Session", params);

  }

  @Override
  protected int getContentViewResourceId() {
    return R.layout.audio_playlist_container_activity;
  }

  @Override
  public int getFragmentContainerID() {
    return 0;
  }

  @Override
  public void onListLoadingStarted() {
    // The player spinner is hidden while the list spinner shows, so at most one spinner is
    // visible.
    playerLoadingView.setVisibility(View.GONE);
    playlistLoadingView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onListLoadingFinished(final List<APAtomEntry> entries) {
    playlistLoadingView.setVisibility(View.GONE);

    final AudioPlayerFragment audioPlayerFragment =
      (AudioPlayerFragment)getSupportFragmentManager().findFragmentById(R.id.audioPlayerFragment);
    if (audioPlayerFragment != null) {
      // The player is filled only if nothing is set yet, either from the intent extra or from an
      // earlier selection. A null or empty list leaves the player empty.
      if (! audioPlayerFragment.hasMediaItem() && entries != null && entries.size() > 0) {
        final APAtomEntry firstEntry = entries.get(0);
        final MediaItem mediaItem = new MediaItem(firstEntry, true, false);
        audioPlayerFragment.setMediaItem(mediaItem, false);
      }
    }
  }

  @Override
  public void onMediaItemSelected(final MediaItem mediaItem) {
    final AudioPlayerFragment audioPlayerFragment =
      (AudioPlayerFragment)getSupportFragmentManager().findFragmentById(R.id.audioPlayerFragment);
    if (audioPlayerFragment != null) {
      audioPlayerFragment.setMediaItem(mediaItem, true);
    }
  }

  @Override
  public void onMediaItemLoadingStarted() {
    // The player spinner is suppressed while the list is still loading, which keeps a single
    // spinner on screen.
    if (playlistLoadingView.getVisibility() != View.VISIBLE) {
      playerLoadingView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onMediaItemLoadingFinished() {
    playerLoadingView.setVisibility(View.GONE);
  }

  /**
   * Left empty, so the screen stays open after playback ends.
   */
  @Override
  public void onPlaybackEnded(MediaItem mediaItem) {

  }


  public static void launchActivity(Context context, final String atomFeedUrl) {
    final Intent intent =
      new Intent(context, AudioPlaylistContainerActivity.class);
    intent.putExtra(EXTRA_ATOM_FEED_URL, atomFeedUrl);

    context.startActivity(intent);

  }

}
