package com.calletro.plugin_manager.playersmanager;

import com.calletro.plugin_manager.playersmanager.internal.PlayableType;

import java.io.Serializable;
import java.util.Map;

/**
 * Something a player can play: a VOD item, a channel, an atom entry's media or a plain URL.
 */
public interface Playable extends Serializable {

    String getPlayableId();

    String getPlayableName();

    String getPlayableDescription();

    /**
     * The stream URL; empty when it still has to be loaded from the CMS.
     */
    String getContentVideoURL();

    String getOverlayURL();

    String getPublicPageURL();

    String getPrerollSplashURL();

    String getPrerollVideoURL();

    String getFacebookObjectID();

    boolean isLive();

    boolean isList();

    boolean isCaptureMomentEnabled();

    PlayableType getPlayableType();

    Object getExternalPolicy();

    boolean isEqualToPlayable(Playable playable);

    /**
     * Parameters for the player analytics events.
     */
    Map<String, String> getAnalyticsParams();
}
