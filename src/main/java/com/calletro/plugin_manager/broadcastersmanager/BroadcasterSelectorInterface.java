package com.calletro.plugin_manager.broadcastersmanager;

import com.calletro.model.APBroadcaster;
import com.calletro.plugin_manager.PluginI;

/**
 * A broadcaster selector plugin: it lets the user pick a broadcaster and keeps the choice.
 */
public interface BroadcasterSelectorInterface extends PluginI {

    /**
     * The broadcaster kept from an earlier choice; null when none was made.
     */
    APBroadcaster getCachedBroadcaster();

    void setCachedBroadcaster(APBroadcaster broadcaster);

    /**
     * Shows the selector; the listener gets the choice.
     */
    void selectBroadcaster(BroadcasterSelectedListener listener);
}
