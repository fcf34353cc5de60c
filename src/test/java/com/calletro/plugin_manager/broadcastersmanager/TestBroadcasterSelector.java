package com.calletro.plugin_manager.broadcastersmanager;

import com.calletro.model.APBroadcaster;

import java.util.Map;

/**
 * A broadcaster selector plug-in for the tests: it keeps the choice in memory and keeps the
 * listener of the selection it was asked to show, so that the test picks as the user would.
 */
public class TestBroadcasterSelector implements BroadcasterSelectorInterface {

    public BroadcasterSelectedListener shownFor;
    private APBroadcaster cachedBroadcaster;

    @Override
    public void setPluginConfigurationParams(Map params) {
    }

    @Override
    public APBroadcaster getCachedBroadcaster() {
        return cachedBroadcaster;
    }

    @Override
    public void setCachedBroadcaster(APBroadcaster broadcaster) {
        cachedBroadcaster = broadcaster;
    }

    @Override
    public void selectBroadcaster(BroadcasterSelectedListener listener) {
        shownFor = listener;
    }
}
