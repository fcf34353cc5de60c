package com.melrerel.inbox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrerel.utils.MelrerelLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper that caches a single DAO for Message2 rows.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{

    private static final String DATABASE_NAME = "melrerel_inbox.db";
    private static final int DATABASE_VERSION = 1;

    // the DAO object we use to access the Message2 table
    private Dao<Message2, Long> messageDao = null;

    /**
     * Opens the inbox database of the app; OpenHelperManager creates the helper through this.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the message table on first use.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Message2.class);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the inbox table", e);
        }
    }

    /**
     * The inbox is a copy of the server's messages, so a new version drops the table and
     * creates it again; the next sync fills it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, Message2.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot upgrade the inbox table", e);
        }
    }

    /**
     * Close the database connections and clear the cached DAO.
     */
    @Override
    public void close() {
         super.close();
         // Cleared so the next getMessageDao call builds a new DAO.
         messageDao = null;
    }


    /**
     * Returns the Database Access Object (DAO) for our Message2 class.
     * It will create it or just give the cached value.
     *
     * @return messageDao
     */
    public Dao<Message2, Long> getMessageDao() {
        // If getDao throws, the error is only logged and null is returned; a later call tries
        // again.
        if (messageDao == null) {
            try {
                messageDao = getDao(Message2.class);
            } catch (SQLException e) {
                MelrerelLog.logException(e);
            }
        }
        return messageDao;
    }
    
}
