package com.calletro.player.defaultplayer.gmf.view;

/**
 * An inline player told when its cell comes into (or leaves) the play zone of a scrolling list.
 */
public interface InlineCellFocusListener {

    void focusGained();

    void focusLost();
}
