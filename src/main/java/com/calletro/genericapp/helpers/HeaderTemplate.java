package com.calletro.genericapp.helpers;

import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.model.APCategory;

/**
 * One row of the settings header list: either a category title row or an entry with its
 * settings kind, description and the category it came from.
 */
public class HeaderTemplate {

    private final String name;
    private final boolean isCategory;
    private final GenericAppConstants.SettingsCategory tag;
    private final String description;
    private final APCategory category;

    public HeaderTemplate(String name, boolean isCategory, GenericAppConstants.SettingsCategory tag,
                          String description, APCategory category) {
        this.name = name;
        this.isCategory = isCategory;
        this.tag = tag;
        this.description = description;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    /**
     * True for a category title row, which cannot be selected.
     */
    public boolean isCategoty() {
        return isCategory;
    }

    public GenericAppConstants.SettingsCategory getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public APCategory getCategory() {
        return category;
    }
}
