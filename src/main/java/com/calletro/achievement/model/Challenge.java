package com.calletro.achievement.model;

import com.calletro.siren.components.Entity;
import com.google.gson.Gson;

/**
 * A challenge of the achievement center: a Siren entity whose properties hold its id, name and
 * run time (epoch milliseconds "starts_at" and "ends_at") and whose sub-entities are its actions.
 */
public class Challenge extends Entity {

    /**
     * The same entity as a Challenge (copied through its JSON).
     */
    public static Challenge convertEntityToChallenge(Entity entity) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(entity), Challenge.class);
    }

    public String getId() {
        Object id = getProperties().get("id");
        return id != null ? String.valueOf(id) : null;
    }

    public String getName() {
        return (String) getProperties().get("name");
    }

    /**
     * 0 when the property is missing.
     */
    public long getStarts_at() {
        return getLong("starts_at");
    }

    public long getEnds_at() {
        return getLong("ends_at");
    }

    private long getLong(String key) {
        Object value = getProperties().get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
