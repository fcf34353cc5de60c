/*
 * Each getMediaSource call builds a new ExoPlayer source factory around the one DataSource.Factory
 * given at construction, so all sources read through that upstream.
 */
package com.calletro.genericapp.components.utils;

import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Makes the player source for a media URL: HLS for .m3u8 streams, a progressive file otherwise.
 */
public class MediaSourceProvider {

    private final DataSource.Factory dataSourceFactory;

    public MediaSourceProvider(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public MediaSource getMediaSource(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // Only the lowercased URI path is tested, so "a/b.M3U8?x=1" still picks HLS; a null path
        // falls through to the extractor source.
        if (path != null && path.toLowerCase().endsWith(".m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }
}
