/*
 * A deprecated ContentProvider that answers system search suggestions from an in-memory
 * SuffixTree. The static helpers reach it through a ContentProviderClient acquired with the class
 * name as authority. addSearchableItem inserts one item, and clearSearchableItems drops the tree.
 * query treats the URI's last path segment as a substring search and returns the matches as
 * suggestion rows.
 */
package com.calletro.util.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;

import com.calletro.app.CustomApplication;

import java.util.Collection;
import java.util.HashMap;

@Deprecated
public class SuggestionProvider extends ContentProvider
{
	private static final String TITLE = "title";
	private static final String ID = "id";
	private static final String EXTRA = "extra";
	private SuffixTree _siTree;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// The next insert or query recreates the tree; the returned count is always 0.
		_siTree = null;
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{		
		if (_siTree == null) {
			_siTree = new SuffixTree();
		}
		
		String id = values.getAsString(ID);		
		String title = values.getAsString(TITLE);
		String extra = values.getAsString(EXTRA);
		HashMap<String, String> data = new HashMap<String, String>();
		// Only extra is kept in the item's data map.
		data.put(EXTRA, extra);
		_siTree.addWord(new SearchableItem(id, title, data));
		
		return null;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		if (_siTree == null)
			_siTree = new SuffixTree();
		
		String key = uri.getLastPathSegment().trim();
		MatrixCursor cursor = null;
		
		// When the key is the bare suggestion path or empty, no search runs and the returned
		// cursor is null.
		if (!(key.equals(SearchManager.SUGGEST_URI_PATH_QUERY) | key.equals(""))) {
			Collection<SearchableItem> results = _siTree.findSubword(key);
			cursor = new MatrixCursor(new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
					SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
					SearchManager.SUGGEST_COLUMN_INTENT_DATA,
					SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA});
			int i = 1;
		
			for (SearchableItem item : results) {
				// Columns: a running row id from 1, the title as display text, a fixed intent
				// action, the item id as intent data and the title again as extra data.
				cursor.addRow(new String[] {i++ + "",
						item._title,"suggestionResultIntent",
						item._id,
						item._title});
			}
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	public static void addSearchableItem(String itemId, String itemTitle, String itemExtra) {
		ContentValues cv = new ContentValues();
		cv.put(ID, itemId);
		cv.put(TITLE, itemTitle);
		cv.put(EXTRA, itemExtra);		
		try {
			ContentProviderClient client = CustomApplication.getAppContext().getContentResolver().acquireContentProviderClient(SuggestionProvider.class.getName());
			try {
				client.insert(null,cv);
			} finally {
				// Released in finally so the client is freed even if insert throws; a
				// RemoteException is dropped without notice.
				client.release();
			}
		} 
		catch (RemoteException e) {
			// ignored
		} 
	}
	
	public static void clearSearchableItems() {
		// Unlike addSearchableItem, this swallows any Throwable, not just RemoteException.
		try {
			ContentProviderClient client = CustomApplication.getAppContext().getContentResolver().acquireContentProviderClient(SuggestionProvider.class.getName());
			try {
				client.delete(null,null,null);
			} finally {
				client.release();
			}
		} 
		catch (Throwable e) {
			// ignored
		}		
	}
}
