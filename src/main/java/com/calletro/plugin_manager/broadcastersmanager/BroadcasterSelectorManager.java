/*
 * Eagerly created singleton that hands out the broadcaster selector plugin, if one was initiated.
 */
package com.calletro.plugin_manager.broadcastersmanager;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;

public class BroadcasterSelectorManager {

    private static BroadcasterSelectorManager instance = new BroadcasterSelectorManager();

    public static BroadcasterSelectorManager getInstance() {
        return instance;
    }

    private BroadcasterSelectorManager() {
    }

    /**
     * Each call looks up the BROADCASTER_SELECTOR plugin, casts its instance and pushes that
     * plugin's configuration into it again before returning it. The result is null when no such
     * plugin was initiated.
     */
    public BroadcasterSelectorInterface getBroadcasterSelector() {
        BroadcasterSelectorInterface broadcasterSelectorPluginContract = null;

        PluginManager.InitiatedPlugin initiatedPlugin =
                PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.BROADCASTER_SELECTOR);
        if (initiatedPlugin != null) {
            broadcasterSelectorPluginContract = (BroadcasterSelectorInterface) initiatedPlugin.instance;
            broadcasterSelectorPluginContract.setPluginConfigurationParams(initiatedPlugin.configuration);
        }
        return broadcasterSelectorPluginContract;
    }
}
