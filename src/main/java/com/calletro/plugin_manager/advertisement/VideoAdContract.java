package com.calletro.plugin_manager.advertisement;

import com.calletro.plugin_manager.playersmanager.Playable;

/**
 * A video ad, shown before or inside the playable's content.
 */
public interface VideoAdContract extends AdContract {

    /**
     * The content the ad belongs to.
     */
    void setPlayable(Playable playable);
}
