package com.melrerel.inbox;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * An extension of AsyncTaskLoader<Cursor> that handles loading from and managing an underlying
 * Cursor object.
 */

public abstract class CursorDataLoader extends AsyncTaskLoader<Cursor> {
	
	/**
	 * Cursor currently delivered to clients. This loader owns it and closes it when it is replaced
	 * or the loader is reset.
	 */
	private Cursor cursor;

	/**
	 * A cursor whose load was canceled is never delivered, so it has to be closed here.
	 */
	@Override
	public void onCanceled(Cursor data)
	{
		closeCursor(data);
	}
	
	@Override
	public void deliverResult(Cursor data)
	{
		swapCursor(data);
	}
	
	@Override
	public Cursor loadInBackground()
	{
		return loadCursor();
	}
	
	/**
	 * Abstract Method that has to be implemented to load a cursor.
	 */
	public abstract Cursor loadCursor();

	public CursorDataLoader(Context context) {
		super(context);
	}
    
    
    /**
     * Swaps the current loaded cursor with the newCursor and closes
     * the reference to the old item.
     * 
     * @param newCursor
     *            to swap.
     */
    public void swapCursor(Cursor newCursor) {
        // After a reset the loader holds nothing, so a late result is closed instead of kept.
        if (isReset()) {
        	if(newCursor != null)
        		newCursor.close();
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        // The cursor is only delivered while started. When stopped it is still kept and is
        // delivered again on the next start.
        if (isStarted()) {
            super.deliverResult(newCursor);
        }

        // if current cursor exists and its different than the new one, close it
        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // when loader starts, cursor needs to be started or reset
        if (cursor != null) {
            // if currently have a cursor, swap in order to start loading
            swapCursor(cursor);
        }

        if (takeContentChanged() || cursor == null) {
            // if its changed or no cursor, then need to reload the data
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Utility method for closing a cursor whose load was canceled
     * 
     * @param oldCursor
     *            to close
     */
    public void closeCursor(Cursor oldCursor) {
        if (oldCursor != null && !oldCursor.isClosed()) {
        	oldCursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // stop loading before releasing the cursor
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
        	cursor.close();
        }

        cursor = null;

    }
}
