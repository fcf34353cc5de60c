/*
 * Stand-in for com.google.android.exoplayer2.upstream.DefaultBandwidthMeter of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2.upstream;

/**
 * Counts the bytes transferred; the estimate is bits per second since the first transfer.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private long bytes;
    private long startMs = -1;

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        if (startMs < 0) {
            startMs = System.currentTimeMillis();
        }
        bytes += bytesTransferred;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        long elapsedMs = System.currentTimeMillis() - startMs;
        return startMs < 0 || elapsedMs <= 0 ? -1 : bytes * 8000 / elapsedMs;
    }
}
