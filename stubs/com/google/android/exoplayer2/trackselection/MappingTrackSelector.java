/*
 * Stand-in for com.google.android.exoplayer2.trackselection.MappingTrackSelector of ExoPlayer r2.7 (exoplayer-core is not served): it maps the
 * player's renderers to their track groups (as many as the player reports) and keeps selection
 * overrides per renderer.
 */
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

/**
 * A track selector with per-renderer overrides.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    /**
     * An override: a group index and the track indices in it (the factory is not kept).
     */
    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    /**
     * The renderers and their track groups.
     */
    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    private final SparseArray<Map<TrackGroupArray, SelectionOverride>> overrides = new SparseArray<>();
    private MappedTrackInfo currentMappedTrackInfo;

    /**
     * Called by the player when it is prepared, with the number of track groups of each renderer.
     */
    public void onPrepared(int[] groupCounts) {
        TrackGroupArray[] groups = new TrackGroupArray[groupCounts.length];
        for (int i = 0; i < groupCounts.length; i++) {
            groups[i] = groupCounts[i] > 0 ? new TrackGroupArray(groupCounts[i]) : TrackGroupArray.EMPTY;
        }
        currentMappedTrackInfo = new MappedTrackInfo(groups);
    }

    /**
     * Null until a player was prepared.
     */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        if (rendererOverrides == null) {
            rendererOverrides = new HashMap<>();
            overrides.put(rendererIndex, rendererOverrides);
        }
        rendererOverrides.put(groups, override);
    }

    public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        return rendererOverrides != null ? rendererOverrides.get(groups) : null;
    }

    public void clearSelectionOverrides(int rendererIndex) {
        overrides.remove(rendererIndex);
    }
}
