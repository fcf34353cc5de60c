/*
 * Fans push operations out to a lazily built list of push providers: a CalletroPushProvider first,
 * then each PUSH plugin from the plugin manager, given its configuration. The list is built on the
 * first call that goes through getPushProviders and reused afterwards, so plugins initiated later
 * are not picked up. Initialization and registration reach every provider in the list; tag
 * operations reach only providers whose getPluginType is in the requested set. getProvider reads
 * the cached list directly, so one of the other calls must have built it first.
 */
package com.calletro.plugin_manager.push_plugin;

import android.content.Context;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.push_plugin.calletroProvider.CalletroPushProvider;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.util.APLogger;

import java.util.ArrayList;
import java.util.List;

public class PushManager {


    public static final String TAG = "PushManager";
    /**
     * Null until first built and not reset by any method here.
     */
    private static List<PushContract> pushProviders = null;

    public static void initPushProviders(Context context) {
        APLogger.debug(TAG, "init push provider");

        for (PushContract pushContract : getPushProviders()) {
            pushContract.initPushProvider(context);
        }
    }

    public static void registerPushProviders(Context context, String registrationId) {
        APLogger.debug(TAG, "register push providers with registration id = " + registrationId);
        for (PushContract pushContract : getPushProviders()) {
            pushContract.registerPushProvider(context, registrationId);
        }
    }

    /**
     * A plugin that fails its cast or parameter setup is logged and skipped while the rest are
     * still added; if reading the plugin list itself fails, the list keeps only the default
     * provider. Either way the list built so far is cached.
     */
    private static List<PushContract> getPushProviders() {
        if (pushProviders == null) {
            pushProviders = getDefaultPushProviders();

            try {
                List<PluginManager.InitiatedPlugin> initiatedPlugins = PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH);

                for (PluginManager.InitiatedPlugin initiatedPlugin : initiatedPlugins) {

                    try {
                        PushContract pushContract = ((PushContract) initiatedPlugin.instance);
                        pushContract.setPluginParams(initiatedPlugin.configuration);
                        pushProviders.add(pushContract);
                    } catch (Exception e) {
                        APLogger.error(TAG, "fail to add push  provider", e);
                    }


                }

            } catch (Exception e) {
                APLogger.error(TAG, "fail to read PUSH plugins list", e);
            }

            return pushProviders;
        }
        return pushProviders;
    }

    private static List<PushContract> getDefaultPushProviders() {
        List<PushContract> defProviders = new ArrayList<>();
        CalletroPushProvider calletroPushProvider = new CalletroPushProvider();
        defProviders.add(calletroPushProvider);

        return defProviders;
    }

    /**
     * Converts the string with PushPluginsType.getType and has no break, so when several providers
     * share a type the last one in list order is returned. An unrecognized string gives a null
     * type, which matches only a provider reporting a null type.
     */
    public static PushContract getProvider(String providerType) {
        PushContract retPushContract = null;
        for (PushContract pushProvider : pushProviders) {
            if (pushProvider.getPluginType() == PushPluginsType.getType(providerType)) {
                retPushContract = pushProvider;
            }
        }
        return retPushContract;
    }

    /**
     * Single-type overload that wraps the type in a one-element list.
     */
    public static void addTagToPlugins(final Context context, PushPluginsType providerType, List<String> tagList, PushTagRegistrationI pushTagRegistration) {
        List<PushPluginsType> providersTypeList = new ArrayList<>();
        providersTypeList.add(providerType);
        addTagToPlugins(context, providersTypeList, tagList, pushTagRegistration);
    }

    /**
     * Providers are visited in list order, default provider first; an empty type list reaches
     * none.
     */
    public static void addTagToPlugins(final Context context, List<PushPluginsType> providerTypesList, List<String> tagList, final PushTagRegistrationI pushTagRegistration) {

        for (PushContract pushContract : getPushProviders()) {
            if (providerTypesList.contains(pushContract.getPluginType())) {
                pushContract.addTagToProvider(context, tagList, pushTagRegistration);
            }
        }
    }

    public static void removeTagToPlugins(final Context context, PushPluginsType providerType, List<String> tagList, PushTagRegistrationI pushTagRegistration) {
        List<PushPluginsType> providersTypeList = new ArrayList<>();
        providersTypeList.add(providerType);
        removeTagToPlugins(context, providersTypeList, tagList, pushTagRegistration);
    }

    public static void removeTagToPlugins(final Context context, List<PushPluginsType> providerTypeList, List<String> tagList, final PushTagRegistrationI pushTagRegistration) {

        for (PushContract pushContract : getPushProviders()) {
            if (providerTypeList.contains(pushContract.getPluginType())) {
                pushContract.removeTagToProvider(context, tagList, pushTagRegistration);
            }
        }
    }

    /**
     * Enum constants compare by identity here, and every provider of the given type is asked for
     * its tags.
     */
    public static void getPluginTagList(final Context context, PushPluginsType providerType, PushTagLoadedI tagsListener) {

        for (PushContract pushContract : getPushProviders()) {
            if (providerType == pushContract.getPluginType()) {
                pushContract.getTagList(context, tagsListener);
            }
        }
    }
}
