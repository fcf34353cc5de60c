package com.calletro.achievement.model;

import java.util.Map;

/**
 * The look of the achievement screens (read with Gson): colours by area name (hex without "#"),
 * icons and images by name.
 */
public class APAchievementCustomization {

    private Map<String, String> colors;

    public Map<String, String> getColors() {
        return colors;
    }
}
