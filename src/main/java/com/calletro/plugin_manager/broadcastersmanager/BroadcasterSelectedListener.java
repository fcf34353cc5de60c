package com.calletro.plugin_manager.broadcastersmanager;

import com.calletro.model.APBroadcaster;

/**
 * Told which broadcaster the user picked (null: none) and whether app loading goes on.
 */
public interface BroadcasterSelectedListener {

    void onBroadcasterSelected(APBroadcaster selectedBroadcaster, boolean shouldProceed);
}
