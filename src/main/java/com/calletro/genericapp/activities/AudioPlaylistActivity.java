/*
 * Shows the audio playlist for the atom feed URL from the intent, and opens AudioPlayerActivity
 * for any item the user selects. It records the time of each incoming intent and logs an "Open
 * Audio Category" event. When the screen is destroyed, it logs the session length in whole
 * seconds.
 */
package com.calletro.genericapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.fragments.AudioPlaylistFragment;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.util.ui.APUIUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlaylistActivity extends GenericBaseFragmentActivity implements AudioPlaylistFragment.Listener {

  public static final String EXTRA_ATOM_FEED_URL = "EXTRA_ATOM_FEED_URL";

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

    final AudioPlaylistFragment audioPlaylistFragment =
      (AudioPlaylistFragment)getSupportFragmentManager().findFragmentById(R.id.audioPlaylistFragment);
    if (audioPlaylistFragment != null) {
      audioPlaylistFragment.listener = this;
      audioPlaylistFragment.setAtomFeedUrl(extras.getString(EXTRA_ATOM_FEED_URL), true);
    }

    // The time is reset on every new intent, so the logged duration counts from the latest intent,
    // not from the first.
    firstViewTime = new Date();
    AnalyticsAgentUtil.logEvent("Open Audio Category");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Date currentTime = new Date();
    // onCreate always calls onNewIntent, so firstViewTime is set. For example, 95,400 ms becomes
    // "95" because integer division truncates.
    long diff = currentTime.getTime() - firstViewTime.getTime();
    Map<String, String> params = new HashMap<String, String>();
    params.put("timePeriod", String.valueOf(diff / 1000));
    AnalyticsAgentUtil.logEvent("Podcast category Session", params);

  }

  @Override
  protected int getContentViewResourceId() {
    return R.layout.audio_playlist_activity;
  }

  @Override
  public int getFragmentContainerID() {
    return 0;
  }

  /**
   * Left empty because this screen has no loading view of its own.
   */
  @Override
  public void onListLoadingStarted() {
  }

  @Override
  public void onListLoadingFinished(final List<APAtomEntry> entries) {
  }

  @Override
  public void onMediaItemSelected(final MediaItem mediaItem) {
    AudioPlayerActivity.launchActivity(this, mediaItem);
  }


  public static void launchActivity(Context context, final String atomFeedUrl) {
    final Intent intent =
      new Intent(context, AudioPlaylistActivity.class);
    intent.putExtra(EXTRA_ATOM_FEED_URL, atomFeedUrl);

    // No FLAG_ACTIVITY_NEW_TASK is added here, so the caller needs to pass an Activity context.
    context.startActivity(intent);

  }

}
