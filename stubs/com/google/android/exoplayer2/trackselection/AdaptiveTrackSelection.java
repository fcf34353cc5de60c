/*
 * Stand-in for com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection of ExoPlayer r2.7 (exoplayer-core is not served).
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * A selection that adapts to the bandwidth.
 */
public class AdaptiveTrackSelection implements TrackSelection {

    /**
     * Makes adaptive selections measured by a bandwidth meter.
     */
    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        public BandwidthMeter getBandwidthMeter() {
            return bandwidthMeter;
        }
    }
}
