/*
 * Plays the MediaItem passed in the intent through the AudioPlayerFragment declared in the layout.
 * It shows a loading view while the fragment loads and closes the screen when playback ends.
 * onCreate sends the launch intent through onNewIntent, so the first launch and later intents take
 * the same path.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.fragments.AudioPlayerFragment;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.util.ui.APUIUtils;

public class AudioPlayerActivity extends GenericBaseFragmentActivity implements AudioPlayerFragment.Listener {

  public static final String EXTRA_MEDIA_ITEM = "EXTRA_MEDIA_ITEM";

  private View loadingBar;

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

    // loadingBar must be assigned before the fragment reports loading, because the listener
    // callbacks below dereference it.
    loadingBar = findViewById(R.id.audio_player_loading);

    final AudioPlayerFragment audioPlayerFragment =
      (AudioPlayerFragment)getSupportFragmentManager().findFragmentById(R.id.audioPlayerFragment);
    if (audioPlayerFragment != null) {
      // The listener is wired before setMediaItem, so loading callbacks fired during that call
      // reach this activity.
      audioPlayerFragment.listener = this;
      final MediaItem mediaItem =
        (MediaItem) extras.getParcelable(EXTRA_MEDIA_ITEM);
      audioPlayerFragment.setMediaItem(mediaItem, true);
      updateTitle(mediaItem);
    }
  }

  private void updateTitle(final MediaItem item) {
    super.setTitle(GenericAppConfigurationUtil.shouldDisplayAudioParentTitle() ? item.getParentTitle() : item.getTitle());
  }

  @Override
  protected int getContentViewResourceId() {
    return R.layout.audio_player_activity;
  }

  @Override
  public int getFragmentContainerID() {
    // Zero means this screen has no container for swapping fragments, because the fragment comes
    // from the layout.
    return 0;
  }

  public static void launchActivity(Context context, final MediaItem mediaItem) {
    final Intent intent =
      new Intent(context, AudioPlayerActivity.class);
    intent.putExtra(EXTRA_MEDIA_ITEM, mediaItem);

    if (context instanceof Activity) {
      ((Activity)context).startActivityForResult(intent, 340);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }

  }

  @Override
  public void onMediaItemLoadingStarted() {
    loadingBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onMediaItemLoadingFinished() {
    loadingBar.setVisibility(View.GONE);
  }

  @Override
  public void onPlaybackEnded(MediaItem mediaItem) {
    // Unlike the container screen, this screen closes itself when playback ends.
    finish();
  }
}
