/*
 * Keeps a local SQLite history of store purchases so that each purchase can be followed through
 * its statuses and found again by row id or by voucher domain. insert adds a row and returns its
 * generated id, which callers pass back as a string to the lookup, update and delete methods. Both
 * lookups go through queryEntry, which reads the matching row with the highest id and closes its
 * cursor before returning. The unfinished lookup compares the stored status text with CONSUMED's
 * toString(), so stored statuses must be written in that same form.
 */
package com.calletro.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calletro.billing.v3.model.APPurchaseHistoryEntry;
import com.calletro.util.APLogger;

/**
 * The local history of store purchases: one row per purchase, with its order, product, voucher
 * params, signature, time stamp and status (PURCHASE_STARTED, VERIFICATION_STARTED, VERIFIED,
 * CONSUMED). A purchase is unfinished until it is CONSUMED.
 */
public class APPurchaseHistoryDBHandler extends SQLiteOpenHelper {

    private static final String TAG = APPurchaseHistoryDBHandler.class.getSimpleName();

    private static final String DATABASE_NAME = "purchase_history.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_PURCHASES = "purchase_history";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_PURCHASE_STATUS = "purchase_status";
    public static final String COLUMN_SIGNATURE = "signature";
    public static final String COLUMN_TIME_STAMP = "time_stamp";
    public static final String COLUMN_VOUCHER_DOMAIN_ID = "voucher_domain_id";
    public static final String COLUMN_VOUCHER_PARAMS = "voucher_params";

    private APPurchaseHistoryDBHandler(Context context) {
        // The application context is kept instead of the caller's, so the helper does not hold an
        // Activity alive.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A handler of the purchase history.
     */
    public static APPurchaseHistoryDBHandler init(Context context) {
        return new APPurchaseHistoryDBHandler(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps row ids from being reused, so the highest id is always the newest
        // row, which queryEntry relies on.
        db.execSQL("CREATE TABLE " + TABLE_PURCHASES + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ORDER_ID + " TEXT, "
                + COLUMN_PRODUCT_ID + " TEXT, "
                + COLUMN_PURCHASE_STATUS + " TEXT, "
                + COLUMN_SIGNATURE + " TEXT, "
                + COLUMN_TIME_STAMP + " TEXT, "
                + COLUMN_VOUCHER_DOMAIN_ID + " TEXT, "
                + COLUMN_VOUCHER_PARAMS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every stored purchase, unfinished ones included, and starts with an
        // empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASES);
        onCreate(db);
    }

    /**
     * Stores the entry as a new row and returns its row id (-1 on failure).
     */
    public long insert(APPurchaseHistoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ORDER_ID, entry.getOrderId());
        values.put(COLUMN_PRODUCT_ID, entry.getProductId());
        values.put(COLUMN_PURCHASE_STATUS, entry.getPurchaseStatusString());
        values.put(COLUMN_SIGNATURE, entry.getSignature());
        values.put(COLUMN_TIME_STAMP, entry.getTimeStamp());
        values.put(COLUMN_VOUCHER_DOMAIN_ID, entry.getVoucherDomainId());
        values.put(COLUMN_VOUCHER_PARAMS, entry.getVoucherParams());
        return getWritableDatabase().insert(TABLE_PURCHASES, null, values);
    }

    /**
     * The row, or null when there is none.
     */
    public APPurchaseHistoryEntry getPurchaseHistoryEntryById(String rowId) {
        // rowId is the id that insert returned, as text; for example, 7 becomes "7".
        return queryEntry(COLUMN_ID + " = ?", new String[]{rowId});
    }

    /**
     * The latest purchase of the voucher domain that is not CONSUMED yet, or null.
     */
    public APPurchaseHistoryEntry getUnfinishedPurchaseHistoryEntryByVoucherDomainId(String voucherDomainId) {
        // With SQL's "!=", a row whose status is NULL never matches. For example, if rows 3
        // (VERIFIED) and 5 (CONSUMED) share the domain, row 3 is returned.
        return queryEntry(COLUMN_VOUCHER_DOMAIN_ID + " = ? AND " + COLUMN_PURCHASE_STATUS + " != ?",
                new String[]{voucherDomainId, APPurchaseHistoryEntry.PurchaseStatus.CONSUMED.toString()});
    }

    private APPurchaseHistoryEntry queryEntry(String selection, String[] args) {
        // Sorting by id descending with limit "1" keeps only the newest matching row.
        Cursor cursor = getReadableDatabase().query(TABLE_PURCHASES, null, selection, args, null, null, COLUMN_ID + " DESC", "1");
        try {
            // The entry is built before the finally block closes the cursor, since the cursor
            // cannot be read after close.
            cursor.moveToFirst();
            return APPurchaseHistoryEntry.getPurchaseHistoryEntryFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    public void updatePurchaseStatus(String rowId, APPurchaseHistoryEntry.PurchaseStatus status) {
        // The status is stored as its toString() text, the same form that the unfinished lookup
        // compares against.
        update(rowId, COLUMN_PURCHASE_STATUS, status.toString());
    }

    public void updatePurchaseOrderId(String rowId, String orderId) {
        update(rowId, COLUMN_ORDER_ID, orderId);
    }

    private void update(String rowId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // When no row has this id, nothing changes and nothing is reported.
        getWritableDatabase().update(TABLE_PURCHASES, values, COLUMN_ID + " = ?", new String[]{rowId});
    }

    public void deletePurchaseEntry(String rowId) {
        getWritableDatabase().delete(TABLE_PURCHASES, COLUMN_ID + " = ?", new String[]{rowId});
    }

    /**
     * Logs the entry's product, order and status.
     */
    public void printCurrentStatus(APPurchaseHistoryEntry entry) {
        // A null entry logs nothing.
        if (entry != null) {
            APLogger.debug(TAG, "purchase " + entry.getRowId() + " of " + entry.getProductId() + ", order "
                    + entry.getOrderId() + ": " + entry.getPurchaseStatusString());
        }
    }
}
