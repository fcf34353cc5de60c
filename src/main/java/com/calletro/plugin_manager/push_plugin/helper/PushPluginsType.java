/*
 * Push provider kinds used to route tag calls and provider lookups to the matching providers.
 */
package com.calletro.plugin_manager.push_plugin.helper;

public enum PushPluginsType {
    calletro,
    melrerel,
    urbanAirship;

    /**
     * Case-insensitive match, so "URBANAIRSHIP" gives urbanAirship; null or any other string
     * returns null rather than a default.
     */
    public static PushPluginsType getType(String typeStr) {
        PushPluginsType pushPluginsType = null;

        if ("calletro".equalsIgnoreCase(typeStr)) {
            pushPluginsType = calletro;
        } else if ("Melrerel".equalsIgnoreCase(typeStr)) {
            pushPluginsType = melrerel;
        } else if ("UrbanAirship".equalsIgnoreCase(typeStr)) {
            pushPluginsType = urbanAirship;
        }

        return pushPluginsType;
    }
}
