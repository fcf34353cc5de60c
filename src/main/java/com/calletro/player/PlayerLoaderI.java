package com.calletro.player;

import com.calletro.plugin_manager.playersmanager.Playable;

/**
 * The screen a PlayerLoader resolves a playable for: it supplies the item and receives the
 * loaded, ready-to-play playable or the error.
 */
public interface PlayerLoaderI {

    /**
     * The CMS id of the item to load.
     */
    String getItemId();

    Playable getPlayable();

    void onItemLoaded(Playable playable);

    void showMediaErroDialog();

    boolean isFinishing();
}
