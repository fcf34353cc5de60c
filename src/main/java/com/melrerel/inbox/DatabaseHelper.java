package com.melrerel.inbox;

import com.melrerel.utils.MelrerelLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * ORMLite helper that caches a single DAO for Message2 rows.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{

    // the DAO object we use to access the Message2 table
    private Dao<Message2, Long> messageDao = null;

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
