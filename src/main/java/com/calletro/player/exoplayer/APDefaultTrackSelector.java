/*
 * Wraps an ExoPlayer DefaultTrackSelector built with adaptive video selection and switches text
 * tracks on and off through it. Each subtitle method walks the renderer indices of the currently
 * mapped track info and pairs each index with the player's renderer type. It then acts only on
 * renderers that have track groups and report the text type. The player must be built with this
 * same selector for the overrides to reach it, which is why getTrackSelector hands out this
 * instance.
 */
package com.calletro.player.exoplayer;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class APDefaultTrackSelector implements TrackSelectorI{

    DefaultTrackSelector trackSelector;

    public APDefaultTrackSelector() {
        // The bandwidth meter supplies measured throughput to the adaptive factory, which picks
        // video bitrates from it.
        DefaultBandwidthMeter transferListener = new DefaultBandwidthMeter();

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(transferListener);

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
    }

    /**
     * Checks every index below currentMappedTrackInfo.length whose trackGroups.length is nonzero. Returns
     * false when the count is 0.
     */
    @Override
    public boolean isSubtitlesEnabled(ExoPlayer player) {
        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        boolean areSubtitlesEnable = false;
        // The result is true if any text renderer with tracks exists, whether or not
        // displaySubtitle or hideSubtitle was called.
        for (int i = 0; i < currentMappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int rendererType = player.getRendererType(i);

                // 3 is the text renderer type
                if (rendererType == 3) {
                    areSubtitlesEnable = true;
                }
            }
        }
        return areSubtitlesEnable;
    }

    @Override
    public void displaySubtitle(ExoPlayer player) {
        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; i < currentMappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int rendererType = player.getRendererType(i);
                if (rendererType == 3) {
                    // Forces track 0 of group 0 for each text renderer through a fixed selection,
                    // overriding whatever the default selection chose.
                    trackSelector.setSelectionOverride(i, trackGroups,
                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, 0));
                }
            }
        }
    }

    @Override
    public void hideSubtitle(ExoPlayer player) {
        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        for (int i = 0; i < currentMappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                int rendererType = player.getRendererType(i);
                if (rendererType == 3) {
                    // Removing the override returns that renderer to the selector's default
                    // choice.
                    trackSelector.clearSelectionOverrides(i);
                }
            }
        }
    }

    @Override
    public TrackSelector getTrackSelector() {
        return trackSelector;
    }
}
