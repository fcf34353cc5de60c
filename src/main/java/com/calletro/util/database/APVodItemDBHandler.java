package com.calletro.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The resume positions of VOD items: one row per item with its id ("_id"), name, position (ms,
 * column 2) and duration.
 */
public class APVodItemDBHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vod_items.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ITEMS = "vod_items";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_POSITION = "position";
    private static final String COLUMN_DURATION = "duration";

    private APVodItemDBHandler(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A handler of the store; close it when done.
     */
    public static APVodItemDBHandler init(Context context) {
        return new APVodItemDBHandler(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + COLUMN_ID + " TEXT PRIMARY KEY, " + COLUMN_NAME + " TEXT, "
                + COLUMN_POSITION + " INTEGER, " + COLUMN_DURATION + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        onCreate(db);
    }

    /**
     * The row of the item (none when it has no saved position).
     */
    public Cursor get(String id) {
        return getReadableDatabase().query(TABLE_ITEMS, new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_POSITION, COLUMN_DURATION},
                COLUMN_ID + " = ?", new String[]{id}, null, null, null);
    }

    /**
     * Stores the item's position; returns the row id, or -1 when it could not be stored.
     */
    public long insert(String id, String name, int duration, int position) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_DURATION, duration);
        values.put(COLUMN_POSITION, position);
        return getWritableDatabase().insert(TABLE_ITEMS, null, values);
    }

    public void update(String id, int position) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POSITION, position);
        getWritableDatabase().update(TABLE_ITEMS, values, COLUMN_ID + " = ?", new String[]{id});
    }

    public void delete(String id) {
        getWritableDatabase().delete(TABLE_ITEMS, COLUMN_ID + " = ?", new String[]{id});
    }
}
