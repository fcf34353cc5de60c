/*
 * Player categories for playable content; getValue returns Youtube only for the exact lowercase
 * string "youtube", and Default for anything else, null included.
 */
package com.calletro.plugin_manager.playersmanager.internal;

public enum PlayableType {
    Default,
    Youtube,
    Video_360;

    public static PlayableType getValue(String value) {
        PlayableType playableType = Default;
        if ("youtube".equals(value)) {
            playableType = Youtube;
        }
        return playableType;
    }
}
