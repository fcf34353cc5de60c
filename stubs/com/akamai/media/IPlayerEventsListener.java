/*
 * Stand-in for com.akamai.media.IPlayerEventsListener of the Akamai media player SDK (not
 * served). Event types: 1 finished, 2 prepared (playing), 3 error, 4/5 buffering start/end.
 */
package com.akamai.media;

/**
 * Player events.
 */
public interface IPlayerEventsListener {

    boolean onPlayerEvent(int eventType);

    boolean onPlayerExtendedEvent(int eventCode, int data1, int data2);
}
