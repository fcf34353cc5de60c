/*
 * Saves and restores the playback position of VOD items in a local database. getInstance returns
 * one shared session, binds it to the given view and playable, and reloads the saved position.
 * startTracking then writes the current position on a timer through PersistTimerTask, and
 * removeEntry deletes the stored row. Every database operation is skipped when the
 * "disablePlayerResume" property is set or the playable is not an APVodItem. Each operation opens
 * and closes its own database handler.
 */
package com.calletro.player;

import android.database.Cursor;
import android.util.Log;

import com.calletro.app.CustomApplication;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;
import com.calletro.util.database.APVodItemDBHandler;
import com.calletro.util.ui.APVideoViewWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages the persistent resume for Vod items
 */
public class PersistentResumeSession 
{
	private final static String TAG = PersistentResumeSession.class.getSimpleName();
	Timer timer;

	APVideoViewWrapper mVideoView;

	/**
	 * Decides whether updateLastPosition updates an existing row or inserts a new one.
	 */
	boolean itemExists = false;

	int lastPosition = 0;
	
	Playable playable;
	
	//define if need to disable player resume flow
	boolean disablePersistantResume = false;

	private static PersistentResumeSession instance;

	/**
	 * The single instance is reused, and its view and playable are replaced on each call, so only
	 * one item is tracked at a time.
	 */
	public synchronized static PersistentResumeSession getInstance(APVideoViewWrapper videoView, Playable playable)
	{
		if (null == instance)
		{
			instance = new PersistentResumeSession();
		}
		instance.mVideoView = videoView;
		instance.playable = playable;
		instance.checkVodItemState();

		return instance;
	}

	private PersistentResumeSession()
	{
	}

	private void checkVodItemState()
	{
		// The flag is read again on every getInstance; when it is set, the position fields are
		// left as they were.
		disablePersistantResume = AppData.getBooleanProperty("disablePlayerResume");
		if(!disablePersistantResume)
		{
			if(playable instanceof APVodItem)
			{
				APVodItem  apvod = (APVodItem)playable;
				APVodItemDBHandler db  = null;
				lastPosition = 0;
				itemExists = false;
	
				try
				{
					db = APVodItemDBHandler.init(CustomApplication.getAppContext());
					Cursor c = db.get(apvod.getId());
					
					if (c.moveToFirst())
					{
						// Column index 2 of the item's row is read as the saved position.
						lastPosition = (int) c.getLong(2);
						itemExists = true;
					}
					else
					{
						lastPosition = 0;
						itemExists = false;
					}
					
					// close
					c.close();
				}
				catch (Throwable t)
				{
					Log.d(TAG, "Failed to init session: " + t.getMessage());
				}
				finally
				{
					if (db != null)
						db.close();
				}
			}
		}
	}

	public int getLastPosition()
	{
		return lastPosition;
	}
	

	
	public void updateLastPosition(int newPosition)
	{
		if(!disablePersistantResume)
		{
			if(playable instanceof APVodItem )
			{
				APVodItem apvod = (APVodItem)playable;
				APVodItemDBHandler db = null;
				try
				{
					db = APVodItemDBHandler.init(CustomApplication.getAppContext());
					if (itemExists)
						db.update(apvod.getId(), newPosition);
					else
					{
						// A null duration is stored as 0. A negative id leaves itemExists false,
						// so the next update tries the insert again.
						int id = (int) db.insert(apvod.getId(), playable.getPlayableName(), apvod.getDuration() == null?0:Integer.parseInt(apvod.getDuration()), newPosition);
						if (id > -1)
							itemExists = true;
					}
					
					// store
					lastPosition = newPosition;
				}
				catch (Throwable t)
				{
					Log.d(TAG, "Failed to update: " + t.getMessage());
				}
				finally 
				{
					if (db != null)
						db.close();
				}
			}
		}
	}
	
	public void removeEntry()
	{
		if(!disablePersistantResume)
		{
			if (playable instanceof APVodItem)
			{
				APVodItem apvod = (APVodItem)playable;
				APVodItemDBHandler db = null;
				try
				{
					db = APVodItemDBHandler.init(CustomApplication.getAppContext());
					db.delete(apvod.getId());
					db.close();
				}
				catch (Throwable t)
				{
					Log.d(TAG, "Failed to remove entry: " + t.getMessage());
				}
				finally 
				{
					if (db != null)
						db.close();
				}
			}
		}	
	}
	
	public void startTracking()
	{
		if(!disablePersistantResume)
		{
			// Cancels any earlier timer first, so repeated calls leave only one active.
			stopTracking();
			timer = new Timer();
			
			final int INITIAL_DELAY = 10000;
			final int INTERVAl = 5000;
			
			// The first save happens after 10 s, and later saves follow every 5 s.
			timer.schedule(new PersistTimerTask(), INITIAL_DELAY, INTERVAl);
		}
	}

	public void stopTracking()
	{
		if (null != timer)
		{
			timer.cancel();
		}
	}

	public void dispose()
	{
		// The next getInstance call then creates a new session.
		instance = null;
	}

	private class PersistTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			try
			{
				// Catching the exception keeps it from escaping the task; an uncaught exception in
				// a TimerTask stops its Timer.
				updateLastPosition(mVideoView.getCurrentPosition());	
			}
			catch(IllegalStateException e)
			{
				
			}
			
		}
	}
}
