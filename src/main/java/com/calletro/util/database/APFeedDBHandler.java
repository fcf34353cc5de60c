package com.calletro.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of crossmates feed entries. Each row is one entry: its id ("_id"), feed,
 * timeline, type, time in seconds ("timestamp"), image JSON ("entry_image") and the whole entry
 * as JSON ("entry_json"), from which APFeedEntry is read back. Every cursor returned is moved to
 * its first row.
 */
public class APFeedDBHandler extends SQLiteOpenHelper {

    private static final String TAG = APFeedDBHandler.class.getSimpleName();

    private static final String DATABASE_NAME = "crossmates_feed.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_ENTRIES = "feed_entries";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FEED_ID = "feed_id";
    public static final String COLUMN_TIMELINE_ID = "timeline_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_ENTRY_IMAGE = "entry_image";
    public static final String COLUMN_ENTRY_JSON = "entry_json";

    private static final Gson gson = new Gson();

    private APFeedDBHandler(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A handler of the feed store; close it when done.
     */
    public static APFeedDBHandler init(Context context) {
        return new APFeedDBHandler(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ENTRIES + " ("
                + COLUMN_ID + " TEXT PRIMARY KEY, "
                + COLUMN_FEED_ID + " TEXT, "
                + COLUMN_TIMELINE_ID + " TEXT, "
                + COLUMN_TYPE + " TEXT, "
                + COLUMN_TIMESTAMP + " INTEGER, "
                + COLUMN_ENTRY_IMAGE + " TEXT, "
                + COLUMN_ENTRY_JSON + " TEXT)");
        db.execSQL("CREATE INDEX feed_entries_feed_time ON " + TABLE_ENTRIES
                + " (" + COLUMN_FEED_ID + ", " + COLUMN_TIMESTAMP + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTRIES);
        onCreate(db);
    }

    private static ContentValues toValues(APFeedEntry entry) {
        JsonObject json = gson.toJsonTree(entry).getAsJsonObject();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, string(json, "id"));
        values.put(COLUMN_FEED_ID, string(json, "feed_id"));
        values.put(COLUMN_TIMELINE_ID, string(json, "timeline_id"));
        values.put(COLUMN_TYPE, string(json, "type"));
        JsonElement timestamp = json.get("timestamp");
        values.put(COLUMN_TIMESTAMP, timestamp != null && !timestamp.isJsonNull() ? timestamp.getAsLong() : 0L);
        JsonElement image = json.get("image");
        values.put(COLUMN_ENTRY_IMAGE, image != null && !image.isJsonNull() ? image.toString() : null);
        values.put(COLUMN_ENTRY_JSON, json.toString());
        return values;
    }

    private static String string(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element != null && !element.isJsonNull() ? element.getAsString() : null;
    }

    private Cursor query(String selection, String[] args, String orderBy, String limit) {
        Cursor cursor = getReadableDatabase().query(TABLE_ENTRIES, null, selection, args, null, null, orderBy, limit);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Stores the entry, replacing a stored entry with the same id.
     */
    public void insertQuery(APFeedEntry entry) {
        ContentValues values = toValues(entry);
        if (values.getAsString(COLUMN_ID) == null) {
            APLogger.warn(TAG, "An entry without an id is not stored");
            return;
        }
        getWritableDatabase().insertWithOnConflict(TABLE_ENTRIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes the entry over the stored entry with its id.
     */
    public void update(APFeedEntry entry) {
        ContentValues values = toValues(entry);
        getWritableDatabase().update(TABLE_ENTRIES, values, COLUMN_ID + " = ?", new String[]{values.getAsString(COLUMN_ID)});
    }

    /**
     * All entries, oldest first.
     */
    public Cursor getAll() {
        return query(null, null, COLUMN_TIMESTAMP + " ASC", null);
    }

    /**
     * The newest entry of all feeds (no row when the store is empty).
     */
    public Cursor getLastEntry() {
        return query(null, null, COLUMN_TIMESTAMP + " DESC", "1");
    }

    /**
     * The newest entry of the feed (no row when it has none).
     */
    public Cursor getLastEntryQuery(String feedId) {
        return query(COLUMN_FEED_ID + " = ?", new String[]{feedId}, COLUMN_TIMESTAMP + " DESC", "1");
    }

    /**
     * The entries of the feed that have an image, oldest first.
     */
    public Cursor getImages(String feedId) {
        return query(COLUMN_FEED_ID + " = ? AND " + COLUMN_ENTRY_IMAGE + " IS NOT NULL", new String[]{feedId},
                COLUMN_TIMESTAMP + " ASC", null);
    }

    /**
     * The entries of the feeds (comma separated ids) from the time on (seconds; all when the time
     * is empty), oldest first.
     */
    public Cursor getByfeedIdAccordingToTimestamp(String feedIds, String fromTimestamp) {
        List<String> ids = StringUtil.parseToArrayList(feedIds, ",");
        List<String> args = new ArrayList<>(ids);
        StringBuilder selection = new StringBuilder(COLUMN_FEED_ID + " IN (");
        for (int i = 0; i < ids.size(); i++) {
            selection.append(i == 0 ? "?" : ", ?");
        }
        selection.append(")");
        if (StringUtil.isNotEmpty(fromTimestamp)) {
            selection.append(" AND " + COLUMN_TIMESTAMP + " >= ?");
            args.add(fromTimestamp);
        }
        return query(selection.toString(), args.toArray(new String[args.size()]), COLUMN_TIMESTAMP + " ASC", null);
    }
}
