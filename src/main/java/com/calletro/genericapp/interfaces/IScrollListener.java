package com.calletro.genericapp.interfaces;

/**
 * Told when a schedule row scrolled or was flung, so the other rows can follow.
 */
public interface IScrollListener {

    void onScrollChanged(Observer source, int scrollX);

    void onFling(Observer source, int velocityX);
}
