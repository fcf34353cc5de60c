package com.calletro.atom.model;

import com.calletro.model.interfaces.Collectable;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An atom feed (JSON form): its own entry data (title, content, extensions) and its entries. An
 * entry of type FEED is parsed as a nested APAtomFeed. A collection can hold feeds.
 */
public class APAtomFeed extends APAtomEntry implements Collectable {

    protected String screenId;

    @JsonAdapter(EntriesDeserializer.class)
    protected List<APAtomEntry> entries;

    /**
     * Never null; a feed without entries gives an empty list.
     */
    public List<APAtomEntry> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }

    /**
     * The screen that shows this feed, or null.
     */
    public String getScreenId() {
        return screenId;
    }

    /**
     * Parses each entry by its type, so nested feeds keep their entries, and writes each entry
     * as its own type.
     */
    static class EntriesDeserializer implements JsonDeserializer<List<APAtomEntry>>, JsonSerializer<List<APAtomEntry>> {
        private static final String FEED_TYPE = Type.FEED.name();

        @Override
        public List<APAtomEntry> deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            List<APAtomEntry> result = new ArrayList<>();
            JsonArray array = json.getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                boolean isFeed = object.has("type") && FEED_TYPE.equals(object.get("type").getAsString());
                result.add((APAtomEntry) context.deserialize(element, isFeed ? APAtomFeed.class : APAtomEntry.class));
            }
            return result;
        }

        @Override
        public JsonElement serialize(List<APAtomEntry> entries, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = new JsonArray();
            for (APAtomEntry entry : entries) {
                array.add(context.serialize(entry, entry.getClass()));
            }
            return array;
        }
    }
}
