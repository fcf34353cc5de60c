package com.calletro.achievement.model;

import java.util.Map;

/**
 * An action of a challenge that earns points, kept in the map it was created with under the
 * keys of the challenge entity ("name", "title", "points", "image_url", "action_icon_url",
 * "visible", "enabled").
 */
public class Action {

    private final Map<String, Object> properties;

    public Action(Map<String, Object> properties) {
        this.properties = properties;
    }

    public String getName() {
        return (String) properties.get("name");
    }

    public void setName(String name) {
        properties.put("name", name);
    }

    public String getTitle() {
        return (String) properties.get("title");
    }

    public void setTitle(String title) {
        properties.put("title", title);
    }

    public void setActionScore(Double points) {
        properties.put("points", points);
    }

    public String getImageUrl() {
        return (String) properties.get("image_url");
    }

    public void setImageUrl(String imageUrl) {
        properties.put("image_url", imageUrl);
    }

    public void setIcon(String iconUrl) {
        properties.put("action_icon_url", iconUrl);
    }

    public void setVisible(Boolean visible) {
        properties.put("visible", visible);
    }

    /**
     * False when the flag is missing.
     */
    public boolean isEnabled() {
        return Boolean.TRUE.equals(properties.get("enabled"));
    }

    public void setEnabled(Boolean enabled) {
        properties.put("enabled", enabled);
    }
}
