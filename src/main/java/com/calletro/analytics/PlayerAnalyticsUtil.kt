/*
 * Top-level functions that forward player lifecycle events to every initiated analytics plugin
 * whose instance is a PlayerAnalyticsAgent. Each public function looks the agents up afresh and
 * calls the matching method on each one in list order. It then passes the event name and the agent
 * list to the debug display. No state is kept between calls.
 */
@file:JvmName("PlayerAnalyticsUtil")

package com.calletro.analytics

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.util.APDebugUtil

private fun getPlayerAnalyticsPlugins(): List<PlayerAnalyticsAgent> {
    return try {
        filterPlayerAnalyticsPlugins(PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS))
    } catch (e: NullPointerException) {
        ArrayList()
    }
}

private fun filterPlayerAnalyticsPlugins(initiatedPlugins: List<PluginManager.InitiatedPlugin>): List<PlayerAnalyticsAgent> {

    return initiatedPlugins.filter {
        it.instance is PlayerAnalyticsAgent
    }.map {
        it.instance as PlayerAnalyticsAgent
    }

}

private fun log(eventName: String, agents: List<PlayerAnalyticsAgent>) {
    APDebugUtil.displayAnalyticsEventData(
        AnalyticsAgentUtil.DataTypes.PLAYER_EVENT,
        agents,
        eventName, eventName
    )
}

fun init(player: Any, playerListener: Any) {
    val plugins = getPlayerAnalyticsPlugins()

    plugins.forEach {
        it.init(player, playerListener)
    }

    log(PlayerAnalyticsAgent.EventName.INIT.getName(), plugins)
}

fun tearDown() {
    val plugins = getPlayerAnalyticsPlugins()

    plugins.forEach {
        it.tearDown()
    }

    log(PlayerAnalyticsAgent.EventName.TEAR_DOWN.getName(), plugins)

}

fun startStreaming(url: String) {
    val plugins = getPlayerAnalyticsPlugins()

    plugins.forEach {
        it.startStreaming(url)
    }

    log(PlayerAnalyticsAgent.EventName.START_STREAMING.getName(), plugins)
}

fun stopStreaming() {
    val plugins = getPlayerAnalyticsPlugins()

    plugins.forEach {
        it.stopStreaming()
    }

    log(PlayerAnalyticsAgent.EventName.STOP_STREAMING.getName(), plugins)

}
