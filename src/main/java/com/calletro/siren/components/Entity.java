package com.calletro.siren.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Siren hypermedia entity as the achievement server sends it (read with Gson): its
 * properties, its sub-entities, its links and its actions.
 */
public class Entity {

    private Map<String, Object> properties = new HashMap<>();
    private List<Entity> entities = new ArrayList<>();
    private List<Map<String, Object>> links = new ArrayList<>();
    private List<Map<String, Object>> actions = new ArrayList<>();

    public Map<String, Object> getProperties() {
        return properties;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * The entity's links, each a map with its "rel" list and "href".
     */
    public List<Map<String, Object>> getLinks() {
        return links;
    }

    /**
     * The entity's actions, each a map of its Siren fields (name, title, method, href, ...).
     */
    public List<Map<String, Object>> getActions() {
        return actions;
    }
}
