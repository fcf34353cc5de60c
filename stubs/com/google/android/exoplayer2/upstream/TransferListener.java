/*
 * Stand-in for com.google.android.exoplayer2.upstream.TransferListener of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2.upstream;

/**
 * Told about data transfers.
 */
public interface TransferListener<S> {
    void onBytesTransferred(S source, int bytesTransferred);
}
