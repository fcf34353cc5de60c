/*
 * Process-wide registry of configured plugins. configure loads the JSON through Loader, which
 * takes the stored preference first and the raw resource otherwise, parses it with Parser and
 * groups the plugins by type in pluginsMap. The lookup methods create plugin objects lazily and
 * cache them by identifier in initializedPlugins, so repeated lookups return the same object.
 * configure or setPlugins must run before any lookup, because pluginsMap stays null until then.
 * Reconfiguring rebuilds pluginsMap but never clears initializedPlugins, so an identifier already
 * instantiated keeps its earlier object and configuration.
 */
package com.calletro.plugin_manager;

import android.content.Context;

import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main class that handles the plugin json file parsing and plugin initialization
 */
public class PluginManager {
    public static final String TAG = PluginManager.class.getSimpleName();
    /**
     * Serves as both the preference key and the raw resource name that Loader reads.
     */
    public static final String PLUGIN_CONFIGURATIONS_KEY = "plugin_configurations";
    public static final String PLUGIN_IDENTIFIER_KEY = "identifier";
    public static final String HAS_CHECKBOX = "1";
    private static PluginManager sharedInstance = null;
    private Map<Plugin.Type, List<Plugin>> pluginsMap;
    /**
     * Keyed by identifier alone, so plugins of different types that share an identifier share the
     * first object created.
     */
    private Map<String, InitiatedPlugin> initializedPlugins = new ConcurrentHashMap<>();

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static PluginManager getInstance() {
        if (sharedInstance == null) {
            synchronized (PluginManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new PluginManager();
                }
            }
        }

        return sharedInstance;
    }

    public void setPluginConfiguration(Context context, String pluginConfigurations) {
        // When this app property is true, the supplied JSON is neither stored nor applied.
        if (!AppData.getBooleanProperty("avoidRemotePluginConfigurationsFetching")) {
            PreferenceUtil.getInstance().setStringPref(PLUGIN_CONFIGURATIONS_KEY, pluginConfigurations);
            // The stored JSON is then picked up by Loader, since it takes precedence over the raw
            // resource.
            sharedInstance.configure(context.getApplicationContext());
        }
    }

    /**
     * Loads the plugin configurations and registers the parsed plugins
     */
    public void configure(Context context) {
        Loader loader = new Loader();
        String jsonText = loader.loadRawResourceFileData(context);
        Parser jsonParser = new Parser();
        setPlugins(jsonParser.parsePlugins(jsonText));

    }

    /**
     * Sets the plugin list
     *
     * @param plugins List of plugins
     */
    public void setPlugins(List<Plugin> plugins) {
        // The existing map is cleared rather than replaced; it is sized for one bucket per enum
        // constant.
        if (pluginsMap == null) {
            pluginsMap = new HashMap<>(Plugin.Type.values().length);
        } else {
            pluginsMap.clear();
        }
        List<Plugin> pluginsOfCurrentType;
        for (Plugin plugin : plugins) {
            pluginsOfCurrentType = pluginsMap.get(plugin.type);
            if (pluginsOfCurrentType == null) {
                pluginsOfCurrentType = new ArrayList<>();
                pluginsMap.put(plugin.type, pluginsOfCurrentType);
            }
            // Input order is kept within each type, which decides which plugin
            // getInitiatedPlugin(Type) returns.
            pluginsOfCurrentType.add(plugin);
        }
    }

    public void clearPlugins() {
        pluginsMap.clear();
    }

    /**
     * Retrieves instance for specified plugin by specifying identifier
     *
     * @param type       the plugin type
     * @param identifier plugin identifier
     * @return plugin matching the specified identifier
     */
    public Plugin getPlugin(Plugin.Type type, String identifier) {
        // Identifier matching ignores case here; only the descriptor is returned and nothing is
        // instantiated.
        List<Plugin> pluginsList = pluginsMap.get(type);
        if (pluginsList != null) {
            for (Plugin plugin : pluginsList) {
                if (plugin.identifier.equalsIgnoreCase(identifier)) {
                    return plugin;
                }
            }
        }
        return null;
    }

    /**
     * Retrieves a list of plugins specified by type
     *
     * @param type Plugin type
     * @return List of initiated plugin instances
     */
    public List<InitiatedPlugin> getInitiatedPlugins(Plugin.Type type) {
        // Plugins whose class cannot be instantiated are left out silently; an unconfigured type
        // gives an empty list.
        List<Plugin> plugins = pluginsMap.get(type);
        List<InitiatedPlugin> initiatedPlugins = new ArrayList<>();

        if (plugins != null) {
            for (Plugin plugin : plugins) {
                InitiatedPlugin initiatedPlugin = initiatePlugin(plugin);
                if (initiatedPlugin != null) {
                    initiatedPlugins.add(initiatedPlugin);
                }
            }
        }

        return initiatedPlugins;
    }

    /**
     * Retrieves a plugin specified by type
     * Will get the first one in case multiple plugins exist
     *
     * @param type Plugin type
     * @return Initiated plugin instances
     */
    public InitiatedPlugin getInitiatedPlugin(Plugin.Type type) {

        // Only the first configured plugin is tried; if it fails to instantiate, null is returned
        // even when later ones could succeed.
        List<Plugin> plugins = pluginsMap.get(type);
        Plugin plugin = null;
        if ((plugins != null) && (plugins.size() > 0)) {
            plugin = plugins.get(0);
        }
        InitiatedPlugin initiatedPlugin = null;
        if (plugin != null) {
            initiatedPlugin = initiatePlugin(plugin);
        }

        return initiatedPlugin;
    }

    /**
     * Retrieves a plugin specified by Identifier
     *
     * @param identifier plugin identification
     * @return InitiatedPlugin object
     */
    public InitiatedPlugin getInitiatedPlugin(String identifier) {
        // Instantiates every configured plugin as a side effect, then compares identifiers
        // case-sensitively, unlike getPlugin.
        List<PluginManager.InitiatedPlugin> iniciatedPlugins = getAllInitiatedPlugins();
        if (iniciatedPlugins != null) {
            for (PluginManager.InitiatedPlugin initiatedPlugin : iniciatedPlugins) {
                if (identifier.equals(initiatedPlugin.plugin.identifier)) {
                    return initiatedPlugin;
                }
            }
        }

        return null;
    }

    public InitiatedPlugin getInitiatedPluginByIdOrType(String identifier, Plugin.Type type) {
        InitiatedPlugin initiatedPlugin = null;
        // An empty or null identifier skips the lookup; an unmatched identifier such as "x" falls
        // back to the first plugin of the given type.
        if (StringUtil.isNotEmpty(identifier)) {
            initiatedPlugin = getInitiatedPlugin(identifier);
        }

        if (initiatedPlugin == null) {
            initiatedPlugin = getInitiatedPlugin(type);
        }

        return initiatedPlugin;
    }

    /**
     * Retrieves a list of all plugin instances
     *
     * @return List of initiated plugins
     */
    public List<InitiatedPlugin> getAllInitiatedPlugins() {
        List<InitiatedPlugin> initiatedPlugins = new ArrayList<>();
        // HashMap iteration order is unspecified, so the order across types, and hence which
        // startup plugin getHookPlugin picks, is not fixed.
        for (Map.Entry<Plugin.Type, List<Plugin>> pluginsTypeEntry : pluginsMap.entrySet()) {
            List<Plugin> plugins = pluginsTypeEntry.getValue();

            if (plugins != null) {
                for (Plugin plugin : plugins) {
                    InitiatedPlugin initiatedPlugin = initiatePlugin(plugin);
                    if (initiatedPlugin != null) {
                        initiatedPlugins.add(initiatedPlugin);
                    }
                }
            }
        }
        return initiatedPlugins;
    }

    /**
     * Creates a new instance of the specified plugin
     * If instance already exists - return it, otherwise create and return it
     *
     * @param plugin the plugin to initiate
     * @return InitiatedPlugin object
     */
    private InitiatedPlugin initiatePlugin(Plugin plugin) {
        // A cache hit returns the stored object even if the descriptor has since changed; failed
        // creations are not cached and are retried on each call.
        if (initializedPlugins.containsKey(plugin.identifier)) {
            return initializedPlugins.get(plugin.identifier);
        } else {
            final Object newInstance = plugin.createNewInstance();
            InitiatedPlugin newInitiatedPlugin = null;
            if (newInstance != null) {
                newInitiatedPlugin = new InitiatedPlugin();
                newInitiatedPlugin.instance = newInstance;
                newInitiatedPlugin.plugin = plugin;
                // Shares the descriptor's map reference as it was at creation time.
                newInitiatedPlugin.configuration = plugin.configuration;
                initializedPlugins.put(plugin.identifier, newInitiatedPlugin);
            }
            return newInitiatedPlugin;
        }
    }

    /**
     * Returns the first startup plugin that accepts its configuration
     */
    public ApplicationLoaderHookUpI getHookPlugin() {
        ApplicationLoaderHookUpI hookPlugin = null;
        try {
            List<InitiatedPlugin> plugins = getInstance().getAllInitiatedPlugins();

            for (Iterator<InitiatedPlugin> it = plugins.iterator(); it.hasNext(); ) {
                InitiatedPlugin plugin = it.next();
                try {
                    // parseBoolean accepts "true" in any case; "TRUE" qualifies, while "yes" or
                    // null do not.
                    if (Boolean.parseBoolean(plugin.plugin.isRequireStartupExecution)) {
                        // A startup plugin that does not implement ApplicationLoaderHookUpI throws
                        // ClassCastException here, which is logged before the loop moves to the
                        // next plugin.
                        hookPlugin = (ApplicationLoaderHookUpI) plugin.instance;
                        hookPlugin.setPluginConfigurationParams(plugin.configuration);
                        return hookPlugin;
                    }
                } catch (Exception e1) {
                    APLogger.error(TAG, "failed to load Hook Plugin", e1);
                }
            }
        } catch (Exception e) {
            APLogger.error(TAG, "loading all initiated plugins failure", e);
        }
        return hookPlugin;
    }

    public List<Plugin> getDataSourceProviders() {
        // Returns the internal list itself, or null when none are configured, so changes made by
        // callers alter the registry.
        return pluginsMap.get(Plugin.Type.DATA_SOURCE_PROVIDER);
    }

    public boolean handlePluginScheme(Context context, Plugin.Type playerPlugin, String pluginIdentifier, Map<String, String> keyValParams) {
        boolean handled = false;
        try {
            List<InitiatedPlugin> initiatedPluginList = getInstance().getInitiatedPlugins(playerPlugin);

            for (Iterator<InitiatedPlugin> it = initiatedPluginList.iterator(); it.hasNext(); ) {
                InitiatedPlugin initiatedPlugin = it.next();
                // With a non-empty identifier only the case-insensitive match is considered;
                // otherwise the first scheme-capable plugin of the type is used.
                if (StringUtil.isNotEmpty(pluginIdentifier) && !pluginIdentifier.equalsIgnoreCase(initiatedPlugin.plugin.identifier))
                    continue;
                // The first matching PluginSchemeI ends the loop and its result is returned even
                // when false; if the instance is not a PluginI, the cast below throws, the outer
                // catch logs it and false is returned.
                if (initiatedPlugin.instance instanceof PluginSchemeI) {
                    ((PluginI) (initiatedPlugin.instance)).setPluginConfigurationParams(initiatedPlugin.configuration);
                    handled = ((PluginSchemeI) (initiatedPlugin.instance)).handlePluginScheme(context, keyValParams);
                    return handled;
                }
            }
        } catch (Exception e) {
            APLogger.error(TAG, "player plugin initialization failure", e);
        }

        return handled;
    }

    /*******************************************************************************************
     ***
     **    Inner Classes and interfaces
     **
     *******************************************************************************************/
    public class InitiatedPlugin {
        /**
         * Refers to the same map as plugin.configuration at the time the object was created.
         */
        @Deprecated
        public Map<String, String> configuration;
        public Object instance;
        public Plugin plugin;
    }

    public interface DefaultsBuilder {
        Plugin getDefaultPlugin(Plugin.Type type);
    }
}
