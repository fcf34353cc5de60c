/*
 * Drives the player view of one audio item from the shared TrackManager singleton. setMediaItem
 * fills the views and may start playback, and the play button and seek bar send their commands to
 * TrackManager. A local broadcast receiver, registered from onStart to onStop, refreshes the play
 * button, the seek bar and the listener callbacks from TrackManager's events. updateState works
 * out the loading and ended signals from whether this item is TrackManager's current item.
 * setMediaItem writes to views found in onCreateView, so it must be called after the view exists.
 */
package com.calletro.genericapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.player.audio.manager.TrackManager;
import com.devbrackets.android.playlistcore.event.MediaProgress;

/**
 * Player of one audio media item: artwork, titles, a play/pause button and a seek bar, driven by
 * the shared TrackManager. The host is told when loading starts and ends and when playback of
 * the item ended.
 */
public class AudioPlayerFragment extends Fragment {

    /**
     * Told about the item's loading and end; set by the host activity.
     */
    public Listener listener;

    /**
     * Null until setMediaItem runs; the button click, updateState and updateProgress all do
     * nothing while it is null.
     */
    private MediaItem mediaItem;
    private ImageView artwork;
    private TextView title;
    private TextView parentTitle;
    private TextView date;
    private ImageView playButton;
    private SeekBar seekBar;
    /**
     * True while the item is (or was last seen as) the TrackManager's current item, so that its
     * end is reported once.
     */
    private boolean itemStarted;

    /**
     * Progress events only move the seek bar; playlist-updated and state-changed events rerun
     * updateState.
     */
    private final BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TrackManager.Events.MEDIA_ITEM_PROGRESS_UPDATED.equals(intent.getAction())) {
                updateProgress();
            } else {
                updateState();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_player_fragment, container, false);
        artwork = (ImageView) view.findViewById(R.id.audio_player_artwork);
        title = (TextView) view.findViewById(R.id.audio_player_title);
        parentTitle = (TextView) view.findViewById(R.id.audio_player_parent_title);
        date = (TextView) view.findViewById(R.id.audio_player_date);
        playButton = (ImageView) view.findViewById(R.id.audio_player_play_button);
        seekBar = (SeekBar) view.findViewById(R.id.audio_player_seek_bar);

        // Tapping while this item is current toggles play and pause; for any other item it starts
        // this one through play().
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaItem == null) {
                    return;
                }
                TrackManager trackManager = TrackManager.getSharedInstance();
                if (trackManager.isMediaItemCurrent(mediaItem)) {
                    trackManager.togglePlay();
                } else {
                    play();
                }
            }
        });
        // The drag is bracketed by startSeeking and endSeeking, and the bar's final progress goes
        // to endSeeking, so it is in the same units as the MediaProgress position that
        // updateProgress writes.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                TrackManager.getSharedInstance().startSeeking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                TrackManager.getSharedInstance().endSeeking(bar.getProgress());
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are followed only between onStart and onStop; the updateState call right after
        // registering catches up on changes made while the fragment was stopped.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TrackManager.Events.PLAYLIST_UPDATED);
        filter.addAction(TrackManager.Events.MEDIA_ITEM_STATE_CHANGED);
        filter.addAction(TrackManager.Events.MEDIA_ITEM_PROGRESS_UPDATED);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(trackReceiver, filter);
        updateState();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(trackReceiver);
        super.onStop();
    }

    /**
     * Shows the item, and plays it when autoPlay is true and it is not the item playing already.
     */
    public void setMediaItem(MediaItem item, boolean autoPlay) {
        mediaItem = item;
        // Cleared so that an itemStarted left true by the previous item cannot make updateState
        // report an end for the new one.
        itemStarted = false;
        title.setText(item.getTitle());
        parentTitle.setText(item.getParentTitle());
        date.setText(item.getDate());
        ComponentsUtil.loadImage(getActivity(), artwork, new ImageLoader.ImageHolder(item.getThumbnailUrl()));
        // A live item never shows the seek bar, and with the live-controls setting on it loses the
        // play button too; for example, a live item with the setting off keeps the button but has
        // no seek bar.
        boolean hideControls = item.isLive() && GenericAppConfigurationUtil.shouldHideAudioPlayerControlsInLive();
        seekBar.setVisibility(item.isLive() || hideControls ? View.GONE : View.VISIBLE);
        playButton.setVisibility(hideControls ? View.GONE : View.VISIBLE);

        // Skipped when the item is already current, because play() resets the track and would
        // restart playback already under way.
        if (autoPlay && !TrackManager.getSharedInstance().isMediaItemCurrent(item)) {
            play();
        }
        updateState();
    }

    /**
     * True once an item was set.
     */
    public boolean hasMediaItem() {
        return mediaItem != null;
    }

    /**
     * Hands the item to TrackManager, resetTrack before addTrack; its callers only reach it once
     * mediaItem is set.
     */
    private void play() {
        TrackManager trackManager = TrackManager.getSharedInstance();
        trackManager.resetTrack(mediaItem);
        trackManager.addTrack(mediaItem);
    }

    private void updateState() {
        // Returns when no item was set or no view has been created yet.
        if (mediaItem == null || playButton == null) {
            return;
        }
        TrackManager trackManager = TrackManager.getSharedInstance();
        boolean isCurrent = trackManager.isMediaItemCurrent(mediaItem);
        // When this item is current the state comes from TrackManager's current item, otherwise
        // from the fragment's own item.
        MediaItem.State state = isCurrent ? trackManager.getCurrentMediaItem().state : mediaItem.state;

        playButton.setSelected(isCurrent && state == MediaItem.State.PLAYING);
        boolean ended = false;
        // Trace: the item becomes current, so itemStarted turns true; later it is no longer
        // current and its state is ENDED, so ended is true for that one update and itemStarted is
        // cleared, which keeps the end from being reported twice.
        if (isCurrent) {
            itemStarted = true;
        } else if (itemStarted && mediaItem.state == MediaItem.State.ENDED) {
            itemStarted = false;
            ended = true;
        }
        // The bookkeeping above runs before this check, so an end that happens while no listener
        // is set is consumed and not reported later.
        if (listener == null) {
            return;
        }
        // Each state update reports one of the two loading callbacks, so
        // onMediaItemLoadingFinished may arrive many times in a row.
        if (isCurrent && state == MediaItem.State.LOADING) {
            listener.onMediaItemLoadingStarted();
        } else {
            listener.onMediaItemLoadingFinished();
        }
        if (ended) {
            listener.onPlaybackEnded(mediaItem);
        }
    }

    private void updateProgress() {
        TrackManager trackManager = TrackManager.getSharedInstance();
        if (mediaItem == null || !trackManager.isMediaItemCurrent(mediaItem)) {
            return;
        }
        MediaProgress progress = trackManager.getCurrentMediaItemProgress();
        // Progress is skipped while the user presses the bar, so a drag is not overwritten; the
        // long duration and position are narrowed to int.
        if (progress != null && !seekBar.isPressed()) {
            seekBar.setMax((int) progress.getDuration());
            seekBar.setProgress((int) progress.getPosition());
        }
    }

    /**
     * Host of the player.
     */
    public interface Listener {

        /**
         * Called on each state update while the current item is this one and is LOADING.
         */
        void onMediaItemLoadingStarted();

        /**
         * Called on every other state update, including for an item that never started loading.
         */
        void onMediaItemLoadingFinished();

        /**
         * Called once the item finished playing.
         */
        void onPlaybackEnded(MediaItem mediaItem);
    }
}
