/*
 * Stand-in for com.google.android.exoplayer2.upstream.DefaultDataSourceFactory of ExoPlayer r2.7 (exoplayer-core/-ui are not served).
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Makes data sources for a user agent.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;
    private final TransferListener<?> listener;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<?> listener) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.listener = listener;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
        };
    }
}
