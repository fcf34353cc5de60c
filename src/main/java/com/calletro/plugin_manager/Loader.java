package com.calletro.plugin_manager;

import android.content.Context;

import com.calletro.util.OSUtil;
import com.calletro.util.PreferenceUtil;

/**
 * Loader responsible for loading the plugin json file
 */
public class Loader
{

    /**
     * Loads the Plugin json file, preferring the stored configuration over the raw resource
     *
     * @param context Context
     * @return File as string
     */
    public String loadRawResourceFileData(Context context)
    {
        // A stored configuration always wins. The raw resource named plugin_configurations is read
        // only when nothing has been stored yet, for example before setPluginConfiguration has
        // ever run.
        String jsonText = PreferenceUtil.getInstance().getStringPref(PluginManager.PLUGIN_CONFIGURATIONS_KEY, null);

        if (jsonText == null)
        {
            int dataResourceId = OSUtil.getResourceIdentifier(PluginManager.PLUGIN_CONFIGURATIONS_KEY, "raw");
            jsonText = OSUtil.readRawTextFile(context, dataResourceId);
        }
        return jsonText;
    }
}
