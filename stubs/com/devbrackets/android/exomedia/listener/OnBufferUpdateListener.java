/*
 * Stand-in for com.devbrackets.android.exomedia.listener.OnBufferUpdateListener of ExoMedia 4.x (exomedia is not served).
 */
package com.devbrackets.android.exomedia.listener;

/**
 * Player callback.
 */
public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
