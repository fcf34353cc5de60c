package com.calletro.util.ui;

/**
 * Callbacks of {@link ApplicationPreloader}: the intro video end, and the start and end of the
 * preload screen.
 */
public interface PreloaderListener {

    /**
     * Called when the local intro video completed or failed to play.
     */
    void onIntroVideoFinished();

    /**
     * Called when the preload content is shown.
     */
    void onPreloaderStart();

    /**
     * Called when the preloader closed.
     */
    void onPreloaderFinish();

    /**
     * Called when the preloader failed with an exception.
     */
    void handlePreloaderException(Exception ex);
}
