/*
 * Built-in push provider that PushManager puts first in its provider list. Registration logs the
 * device's registration id and forwards it to AISUtil.registerOnPushServer. Initialization only
 * logs, and the parameter and tag methods have empty bodies, so their listeners are never invoked.
 */
package com.calletro.plugin_manager.push_plugin.calletroProvider;

import android.content.Context;
import android.util.Log;

import com.calletro.identityservice.AISUtil;
import com.calletro.plugin_manager.push_plugin.PushContract;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;

import java.util.List;
import java.util.Map;

public class CalletroPushProvider implements PushContract {

    private static final String TAG = CalletroPushProvider.class.getSimpleName();

    @Override
    public void initPushProvider(final Context context) {
        Log.i(TAG, "initPushProvider  ");
    }

    @Override
    public void registerPushProvider(final Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);

        AISUtil.registerOnPushServer(registrationId);

    }

    @Override
    public void setPluginParams(final Map params) {

    }

    @Override
    public void addTagToProvider(final Context context, final List<String> tagList, final PushTagRegistrationI pushTagRegistration) {

    }

    @Override
    public void removeTagToProvider(final Context context, final List<String> tagList, final PushTagRegistrationI pushTagRegistration) {

    }

    @Override
    public PushPluginsType getPluginType() {
        // PushManager matches tag requests against this type, and getProvider("calletro") resolves
        // to it.
        return PushPluginsType.calletro;
    }

    @Override
    public void getTagList(final Context context, final PushTagLoadedI tagsListener) {

    }



}
