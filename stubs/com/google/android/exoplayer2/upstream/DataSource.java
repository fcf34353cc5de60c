/*
 * Stand-in for com.google.android.exoplayer2.upstream.DataSource of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2.upstream;

/**
 * A source of bytes.
 */
public interface DataSource {

    /**
     * Makes DataSources.
     */
    interface Factory {
        DataSource createDataSource();
    }
}
