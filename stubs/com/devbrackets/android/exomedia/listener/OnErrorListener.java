/*
 * Stand-in for com.devbrackets.android.exomedia.listener.OnErrorListener of ExoMedia 4.x (exomedia is not served).
 */
package com.devbrackets.android.exomedia.listener;

/**
 * Player callback.
 */
public interface OnErrorListener {
    boolean onError(Exception e);
}
