/*
 * Gson adapter for collection items of several model kinds, mapping each wrapper key to a model
 * class through the TYPES table. Reading looks for the first table key present in the object and
 * hands its value to Gson as that class. Writing finds the table entry for the object's exact
 * class and wraps Gson's output under that key. Both directions throw JsonParseException when no
 * entry matches.
 */
package com.calletro.util.serialization;

import com.calletro.atom.model.APAtomFeed;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.model.APCollection;
import com.calletro.model.APItemListCollection;
import com.calletro.model.APProgram;
import com.calletro.model.APVodItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes the items of a collection, which mix several model kinds. Each item is an
 * object with one key that names its kind, as the content server sends it, e.g.
 * {"vod_item": {...}} or {"category": {...}}.
 *
 * @param <T> the interface of the items
 */
public class CollectionInterfaceAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {

    private static final String TAG = CollectionInterfaceAdapter.class.getSimpleName();

    /**
     * A LinkedHashMap keeps the insertion order below, which is the order deserialize tries keys:
     * an object holding both "vod_item" and "category" is read as an APVodItem.
     */
    private static final Map<String, Class<?>> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("vod_item", APVodItem.class);
        TYPES.put("category", APCategory.class);
        TYPES.put("channel", APChannel.class);
        TYPES.put("program", APProgram.class);
        TYPES.put("collection", APCollection.class);
        TYPES.put("item_list", APItemListCollection.class);
        TYPES.put("atom_feed", APAtomFeed.class);
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject()) {
            throw new JsonParseException("A collection item must be an object: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        for (Map.Entry<String, Class<?>> type : TYPES.entrySet()) {
            // Keys missing from the table are ignored, so {"extra": 1, "channel": {...}} still
            // reads as an APChannel.
            if (object.has(type.getKey())) {
                return context.deserialize(object.get(type.getKey()), type.getValue());
            }
        }
        throw new JsonParseException("Unknown collection item kind: " + object.keySet());
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Class<?>> type : TYPES.entrySet()) {
            // Classes are compared exactly, so an instance of a subclass of a listed class matches
            // no entry and throws.
            if (type.getValue() == src.getClass()) {
                object.add(type.getKey(), context.serialize(src, src.getClass()));
                return object;
            }
        }
        throw new JsonParseException("Unknown collection item class: " + src.getClass().getName());
    }
}
