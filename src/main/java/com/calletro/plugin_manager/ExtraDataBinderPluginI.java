package com.calletro.plugin_manager;

import android.view.View;

import com.calletro.atom.model.APAtomEntry;

import java.util.Map;

/**
 * A plugin that adds its own views to component cells and fills them from an atom entry.
 */
public interface ExtraDataBinderPluginI {

    /**
     * Gives the plugin its configuration entry.
     */
    void setPluginModel(Plugin plugin);

    /**
     * Returns the plugin's extra views inside the cell, by name, for the given cell type.
     */
    Map<String, View> getExtraViews(View parentView, String cellType);

    /**
     * Fills the extra views from the entry.
     */
    void populateExtraViews(Map<String, View> extraViews, APAtomEntry atomEntry);
}
