package com.calletro.model;

import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A playable made from a bare URL (a web page's video, a feed's video, a playlist id), with a name
 * and a description.
 */
public class APURLPlayable implements Playable, Serializable {

    protected String url;
    protected String name;
    protected String description;
    protected boolean isList;
    protected PlayableType type = PlayableType.Default;
    protected Map<String, String> analyticsParams;

    public APURLPlayable(String url, String name, String description) {
        this(url, name, description, new HashMap<String, String>());
    }

    public APURLPlayable(String url, String name, String description, Map<String, String> analyticsParams) {
        this.url = url;
        this.name = name;
        this.description = description;
        this.analyticsParams = analyticsParams;
    }

    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    public void setType(PlayableType type) {
        this.type = type;
    }

    @Override
    public String getPlayableName() {
        return name;
    }

    @Override
    public boolean isList() {
        return isList;
    }

    @Override
    public String getPlayableDescription() {
        return description;
    }

    @Override
    public String getContentVideoURL() {
        return url;
    }

    @Override
    public String getOverlayURL() {
        return null;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    /**
     * A bare URL has no public page of its own.
     */
    @Override
    public String getPublicPageURL() {
        return null;
    }

    @Override
    public String getPrerollSplashURL() {
        return null;
    }

    @Override
    public String getPrerollVideoURL() {
        return null;
    }

    @Override
    public boolean isCaptureMomentEnabled() {
        return false;
    }

    @Override
    public String getFacebookObjectID() {
        return null;
    }

    @Override
    public PlayableType getPlayableType() {
        return type;
    }

    /**
     * The URL (or playlist id) is what identifies it.
     */
    @Override
    public String getPlayableId() {
        return url;
    }

    @Override
    public Object getExternalPolicy() {
        return null;
    }

    @Override
    public boolean isEqualToPlayable(Playable playable) {
        return playable instanceof APURLPlayable && url != null && url.equals(((APURLPlayable) playable).url);
    }

    /**
     * A new map on each call, so a caller may add its own values.
     */
    @Override
    public Map<String, String> getAnalyticsParams() {
        return new HashMap<>(analyticsParams);
    }
}
