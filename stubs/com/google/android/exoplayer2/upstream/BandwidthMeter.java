/*
 * Stand-in for com.google.android.exoplayer2.upstream.BandwidthMeter of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2.upstream;

/**
 * Estimates the bandwidth.
 */
public interface BandwidthMeter {
    long getBitrateEstimate();
}
