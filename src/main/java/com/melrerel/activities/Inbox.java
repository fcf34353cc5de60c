/*
 * Shows the stored inbox messages in a pull-to-refresh list, filled through a Loader and kept
 * current by broadcasts. onCreate reads the launch extras and calls initViews, which builds the
 * layout, starts loader 0 and runs an InboxSyncTask. InboxCursorLoader queries the messages that
 * are not deleted, newest first, and broadcasts their count as "MELREREL_INBOX_STATUS". The
 * receivers registered in onResume restart the loader on "MELREREL_INBOX_UPDATE" and show or hide
 * the empty-inbox layout. A long press shows the row's delete button, tagged with its position,
 * and deleteItem turns that position into a message id for a MessageIdTask.
 */
package com.melrerel.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerel.AppCredentials;
import com.melrerel.ResourceIds;
import com.melrerel.SdkStateManager;
import com.melrerel.inbox.CursorDataLoader;
import com.melrerel.inbox.DatabaseHelper;
import com.melrerel.inbox.InboxSyncTask;
import com.melrerel.inbox.Message2;
import com.melrerel.inbox.MessageIdTask;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.widgets.PullToRefreshListView;
import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.CompiledStatement;

import java.sql.SQLException;
import java.util.Date;

/**
 * Inbox Activity. Lists the inbox messages, using layout and cursor binding.
 **/
@TargetApi(11)
@SuppressLint("ClickableViewAccessibility")
public class Inbox extends MelrerelBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Read from the "OPENED_FROM_NOTIFICATION" extra. When true, close() also starts the activity
	 * class named by AppCredentials.getSenderId() before finishing.
	 */
	private boolean openedFromNotification = false;

	//Delete mode vars
	private int selectedPosition = -1;
	private boolean deleteMode = false;
	/**
	 * Delete button of the row most recently long-pressed, found inside that row's view. It is
	 * replaced on each long press, so every hide path acts on that one button only.
	 */
	Button deleteButton;

	//List and Adapter Vars
	private PullToRefreshListView listView;
	/**
	 * Created in initViews with a null cursor. It gets its cursor only when onLoadFinished swaps
	 * in the loader result.
	 */
	private InboxAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getExtras returns null when the launching intent carried no extras, so the flag then
		// stays false.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			openedFromNotification = extras.getBoolean("OPENED_FROM_NOTIFICATION");
		}

		// Assigned before initViews, so the static context is set before the loader and the sync
		// task started there run.
		SdkStateManager.appContext = this.getApplicationContext();

		initViews();
	}

	/**
	 * Init lists views and button, load messages from local DB and start the inbox sync task
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void initViews()
	{
		LayoutInflater inflater = getLayoutInflater();
		// Must come before setContentView below, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflated without a parent so setTitle and setupButtons can adjust the tree before it
		// becomes the content view.
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				ResourceIds.Layout.melrerel_default_inbox_layout, null);
		setTitle(layout);
		setupButtons(layout);

		setContentView(layout);


		//touching the layout hides the delete button
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				//if delete button is visible, moving out cancels and hides
				if (deleteButton != null && deleteButton.getVisibility() == View.VISIBLE)
				{
					deleteButton.setVisibility(View.GONE);
				}

				// Returning true consumes touches that reach the root layout. Unlike
				// hideDeleteButton, this path leaves selectedPosition and deleteMode unchanged.
				return true;
			}
		});

		//Init List View
		adapter = new InboxAdapter(this, null, true);
		listView = (PullToRefreshListView) findViewById(ResourceIds.Id.melrerel_default_inbox_list);
		listView.setAdapter(adapter);
		// Loader id 0 is the same id that inboxUpdateReceiver restarts, so a restart replaces this
		// load instead of adding a second one.
		getSupportLoaderManager().initLoader(0, null, this);

		listView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Only ACTION_DOWN is examined. Returning false afterwards leaves every touch to
				// the list, so scrolling, clicks and long presses still work.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					int firstVisibleItem = listView.getFirstVisiblePosition();
					int lastVisibleItem = listView.getLastVisiblePosition();
					// Estimates the touched row from the touch height, assuming equal row heights.
					// Example: a 800 px list showing rows 0 to 3 gives 800 / 4 = 200 px per row;
					// with a 2 px divider each band is 202 px, so a touch at y = 450 gives 450 /
					// 202 = 2 rows below the first visible row, which is added to get the list
					// position.
					int singleItemHeight = listView.getHeight() / (lastVisibleItem - firstVisibleItem + 1);
					int itemBorder = singleItemHeight + listView.getDividerHeight();
					int currentItemInView = firstVisibleItem + (int) event.getY() / itemBorder;

					// The button is hidden only when a row is selected and the touch lands on
					// another row. Touching the selected row keeps the button visible so its click
					// can reach deleteItem.
					if (selectedPosition > -1 && selectedPosition != currentItemInView)
					{
						hideDeleteButton();
					}
				}
				return false;
			}
		});

		//Attach OnScrollListener , hiding DELETE button when scrolling
		listView.setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//if DELETE button is visible and moving out from view, cancel.
				if (selectedPosition>-1 && selectedPosition < firstVisibleItem)
				{
					hideDeleteButton();
				}
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is OnScrollListener.SCROLL_STATE_IDLE.
				if (scrollState == 0) {
					MelrerelLog.debug("scrolling stopped...");
				}
			}
		});
		//Attach OnItemClickListener
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id)
			{
				try
				{
					TextView textMessage = (TextView) view.findViewById(ResourceIds.Id.melrerel_default_inbox_message_title);
					TextView descriptionMessage = (TextView) view.findViewById(ResourceIds.Id.melrerel_default_inbox_message_description);
					TextView messageDate = (TextView) view.findViewById(ResourceIds.Id.melrerel_default_inbox_message_date);

					// The row is restyled as read at once, before any rebind. Each view is
					// null-checked because the clicked row may lack the message views.
					if (textMessage != null)
					{
						textMessage.setTextColor(getResources().getColor(
								ResourceIds.Color.melrerel_default_inbox_message_read_color));
						textMessage.setTypeface(null, Typeface.NORMAL);
					}
					if (descriptionMessage != null)
					{
						descriptionMessage.setTextColor(getResources().getColor(
								ResourceIds.Color.melrerel_default_inbox_message_content_read_color));

						messageDate.setTextColor(getResources().getColor(
								ResourceIds.Color.melrerel_default_inbox_message_content_unread_color));
					}

					// Opening is skipped while a refresh runs, which matches the adapter's
					// isEnabled.
					if (!listView.isRefreshing())
					{
						openMessage(position);
					}

				}
				catch (Exception e)
				{
					//Case not clicked on a Message
					MelrerelLog.error("Not a Message Cell, Error is " + e.getMessage());
				}
			}
		});

		//When Long-Press a Cell  open up DELETE button
		listView.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id)
			{
				// Stored so the touch and scroll listeners can tell when the user has moved away
				// from this row.
				selectedPosition = position;
				setDeleteMode(true);

				if (deleteButton != null)
				{
					// If the last-found button is visible it is hidden first, and
					// showDeleteButton2 then toggles the pressed row's button. A second long press
					// on the same row hides it and shows it again. A long press on another row
					// moves the button to that row.
					if (deleteButton.getVisibility() == View.VISIBLE)
					{
						deleteButton.setVisibility(View.GONE);
						showDeleteButton2(view, position);
					}
					else
					{
						showDeleteButton2(view, position);
					}
				}
				else
				{
					try
					{
						showDeleteButton2(view, position);
					}
					catch (Exception e)
					{
						MelrerelLog.error("showDeleteButton(),Exception Message : " + e.getMessage());
					}
				}
				return true;
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// The sync starts from the latest stored message id. RefreshTask ends the
				// indicator after 1.5 s, and stopRefreshDelayed ends it after getLargeLimit()
				// milliseconds if it is still running.
				new InboxSyncTask().execute(SdkStateManager.getLatestMessageId());
				new RefreshTask().execute();
				hideDeleteButton();
				stopRefreshDelayed();
			}

			private void stopRefreshDelayed()
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The isRefreshing check keeps this fallback from completing a refresh
						// that RefreshTask has already finished.
						if (listView.isRefreshing())
						{
							listView.onRefreshComplete();
						}
					}
				}, SdkStateManager.getLargeLimit());
			}
		});

		// The same sync also runs once on every initViews call, so the inbox updates without a
		// pull.
		String latestMessageId = SdkStateManager.getLatestMessageId();
		InboxSyncTask syncTask = new InboxSyncTask();
		// Picks the thread pool executor when MelrerelLog says so, otherwise the default execute.
		if (!MelrerelLog.shouldUseExecutor())
		{
			syncTask.execute(latestMessageId);
		}
		else
		{
			syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, latestMessageId);
		}
	}

	public void openMessage(int position)
	{
		// Needs the loader's cursor to be set. The row's "link" and "_id" columns become the "url"
		// and "messageId" extras for InboxMessage.
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		Intent intent = new Intent(this, InboxMessage.class);

		intent.putExtra("url", cursor.getString(cursor.getColumnIndex("link")));
		intent.putExtra("messageId", cursor.getLong(cursor.getColumnIndex("_id")));
		intent.putExtra("hasMessage", true);
		intent.putExtra("fromInbox", true);
		startActivity(intent);
	}

	/**
	 * Waits a fixed 1500 ms on a background thread, then on the UI thread redraws rows from the
	 * current cursor and ends the refresh indicator. It does not query the database itself.
	 */
	private class RefreshTask extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// An interrupt only ends the wait early, and the task still completes normally.
				Thread.sleep(1500);
			}
			catch (InterruptedException e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void v)
		{
			finishRefresh(v);
		}

		protected void finishRefresh(Void v)
		{
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	}

	/**
	 * @param view - (View) the clicked view (e.g. in a ListView Context)
	 * @param position - (int) the position in the list of the clicked Cell
	 */
	private void showDeleteButton2(View view,int position)
	{
		// Points deleteButton at the button inside the given row and toggles it. When shown, its
		// tag gets the boxed position that deleteItem reads later.
		if (view == null)
		{
			MelrerelLog.debug("no View to attach Delete Button to");
		}
		else
		{
			deleteButton = (Button) view.findViewById(ResourceIds.Id.melrerel_default_delete_button);
			if (deleteButton != null)
			{
				if (deleteButton.getVisibility()==View.VISIBLE)
				{
					deleteButton.setVisibility(View.GONE);
				}
				else
				{
					deleteButton.setVisibility(View.VISIBLE);
					deleteButton.setTag(position);
				}
			}
			else
			{
				MelrerelLog.debug("no Delete Button to show/hide");
			}
		}
	}

	/**
	 * Deletes the message at the position stored in the Delete Button's tag and hides the Delete Button
	 * @param view Passing the Delete Button , Tag of which is the position
	 */
	public void deleteItem(View view)
	{
		// The view is expected to be the delete button. For example, tag 3 moves the cursor to row
		// 3 and passes that row's "_id", narrowed to int, to a MessageIdTask.
		Object tag = view.getTag();
		if (tag == null)
		{
			MelrerelLog.debug("Error: DELETE button was visible without information about the current row. Note: the DELETE Button visibility in the XML must be set to GONE by default");
		}
		else
		{
			int position = (Integer) tag;
			Cursor cursor = adapter.getCursor();
			cursor.moveToPosition(position);

			int messageId = (int) cursor.getLong(cursor.getColumnIndex("_id"));
			MessageIdTask messageIdTask = new MessageIdTask();
			if (!MelrerelLog.shouldUseExecutor())
			{
				messageIdTask.execute(messageId);
			}
			else
			{
				messageIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageId);
			}
		}

		// The button is hidden and the selection cleared whether or not a tag was present.
		view.setVisibility(View.GONE);
		MelrerelLog.debug("Deleting Message in Position="+(Integer)tag+",positionOfDelete="+selectedPosition);
		setDeleteMode(false);
		selectedPosition = -1;
	}

	private void setTitle(RelativeLayout layout)
	{
		TextView titleTextView = ((TextView) layout.findViewById(ResourceIds.Id.melrerel_default_inbox_title));

		if (titleTextView != null)
		{

			// The layout's own title text stays when the configured title is null or empty.
			String mailboxTitle = SdkStateManager.getMailboxTitle();
			if (mailboxTitle != null && !"".equals(mailboxTitle))
			{
				titleTextView.setText(mailboxTitle);
			}
		}
	}

	private void setupButtons(RelativeLayout layout)
	{
		// Both features off hides the container. Both on aligns it left and top and shows the
		// separator. With exactly one on, the container is shown with its layout gravity and the
		// separator left as inflated.
		RelativeLayout inboxButtons = (RelativeLayout) layout.findViewById(ResourceIds.Id.inbox_buttons);
		ImageView inboxSeparator = (ImageView) layout.findViewById(ResourceIds.Id.separator);

		if (inboxButtons != null)
		{
			if (!SdkStateManager.isFeedbackEnabled() &&
					!SdkStateManager.isMoreAppsEnabled())
			{
				inboxButtons.setVisibility(View.GONE);
			}
			else
			{
				inboxButtons.setVisibility(View.VISIBLE);

				if (SdkStateManager.isFeedbackEnabled() &&
						SdkStateManager.isMoreAppsEnabled())
				{
					inboxButtons.setGravity(Gravity.LEFT|Gravity.TOP);
					if (inboxSeparator != null)
					{
						inboxSeparator.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// Each button is shown or hidden by its own flag, whatever was done to the container
		// above.
		setupFeedbackButton(layout);

		setupMoreAppsButton(layout);
	}

	private void setupFeedbackButton(RelativeLayout layout)
	{
		View feedbackButton = layout.findViewById(ResourceIds.Id.feedback_button);

		if (feedbackButton != null)
		{
			if (SdkStateManager.isFeedbackEnabled())
			{
				feedbackButton.setVisibility(View.VISIBLE);

				// The click handler casts the view to TextView, so the layout's feedback button
				// must be a TextView or a subclass.
				feedbackButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((TextView) v).setTextColor(getResources().getColor(ResourceIds.Color.pressed));
						openFeedback();
					}
				});
			}
			else
			{
				feedbackButton.setVisibility(View.GONE);
			}
		}
	}

	private void setupMoreAppsButton(RelativeLayout layout)
	{
		View moreAppsButton = layout.findViewById(ResourceIds.Id.moreapps_button);

		if (moreAppsButton != null)
		{
			if (SdkStateManager.isMoreAppsEnabled())
			{
				moreAppsButton.setVisibility(View.VISIBLE);

				// The same TextView cast applies here: the view turns the pressed color, then
				// MoreApps opens.
				moreAppsButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((TextView) v).setTextColor(getResources().getColor(ResourceIds.Color.pressed));
						openMoreApps();
					}
				});
			}
			else
			{
				moreAppsButton.setVisibility(View.GONE);
			}
		}
	}

	public void openFeedback()
	{
		// This public method rechecks the flag, so calls from outside the button still do nothing
		// while feedback is disabled.
		if (SdkStateManager.isFeedbackEnabled())
		{
			Intent feedback = new Intent(this, Feedback.class);
			startActivity(feedback);
		}
	}

	public void openMoreApps()
	{
		// Opens MoreApps without checking isMoreAppsEnabled.
		Intent moreapps = new Intent(this, MoreApps.class);
		this.startActivity(moreapps);
	}

	/**
	 * newView inflates the layout given by SdkStateManager.getInboxListItemLayout() and caches its
	 * views in a ViewHolder2 kept in the view's tag. bindView reads only "_id" from the cursor and
	 * loads the rest of the message through the DAO.
	 */
	public final class InboxAdapter extends CursorAdapter
	{

		public class ViewHolder2
		{
			TextView dateView;
			TextView titleView;
			TextView descriptionView;
			RelativeLayout layout;
			Button deleteButton;
		}

		private Context context;

		@Override
		public boolean isEnabled(int position)
		{
			// Every row is disabled while the list refreshes, which blocks item clicks during that
			// time.
			return !listView.isRefreshing();
		}

		public InboxAdapter(Context context, Cursor c, boolean autoRequery)
		{
			super(context, c, autoRequery);
			this.context = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(SdkStateManager.getInboxListItemLayout(),
					parent, false);

			ViewHolder2 holder = new ViewHolder2();
			holder.dateView = (TextView) view.findViewById(ResourceIds.Id.melrerel_default_inbox_message_date);
			holder.titleView = (TextView) view.findViewById(ResourceIds.Id.melrerel_default_inbox_message_title);
			holder.descriptionView = (TextView) view.findViewById(ResourceIds.Id.melrerel_default_inbox_message_description);
			holder.layout = (RelativeLayout) view.findViewById(ResourceIds.Id.melrerel_default_inbox_message_layout);
			holder.deleteButton = (Button) view.findViewById(ResourceIds.Id.melrerel_default_delete_button);
			view.setTag(holder);

			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			ViewHolder2 viewHolder = (ViewHolder2) view.getTag();

			if (viewHolder.deleteButton != null)
			{
				// Row views are recycled, so each bind hides the button. Otherwise a reused view
				// could show a delete button next to a different message.
				viewHolder.deleteButton.setVisibility(View.GONE);
			}

			long messageId = cursor.getLong(cursor.getColumnIndex("_id"));

			try
			{
				// Each bind makes one DAO lookup. If no message has this id, the null result
				// throws inside the try, and the error is logged while the view keeps its earlier
				// text.
				Message2 dialogMessage = SdkStateManager.getDbHelper().getMessageDao().queryForId(messageId);
				String messageDate = formatDate(dialogMessage.getPostDate());

				viewHolder.dateView.setText(messageDate);
				viewHolder.titleView.setText(dialogMessage.getTitle());
				viewHolder.descriptionView.setText(dialogMessage.getDescription());

				MelrerelLog.debug("[" + messageId + "] - viewHolder.messageDate = " + viewHolder.dateView.getText()
						+ ", viewHolder.messageTitle = " + viewHolder.titleView.getText());

				// Read rows use normal type and the read background. Unread rows use bold and the
				// unread background. The date always takes the unread color.
				if (dialogMessage.isRead())
				{
					viewHolder.titleView.setTextColor(getResources().getColor(
							ResourceIds.Color.melrerel_default_inbox_message_content_read_color));

					viewHolder.titleView.setTypeface(null, Typeface.NORMAL);

					viewHolder.descriptionView.setTextColor(getResources().getColor(
							ResourceIds.Color.melrerel_default_inbox_message_content_read_color));

					viewHolder.descriptionView.setTypeface(null, Typeface.NORMAL);

					viewHolder.dateView.setTextColor(getResources().getColor(
							ResourceIds.Color.melrerel_default_inbox_message_unread_color));

					viewHolder.layout.setBackgroundResource(ResourceIds.Color.melrerel_default_inbox_message_read_backgound_color);
				}
				else
				{
					viewHolder.titleView.setTextColor(getResources().getColor(
							ResourceIds.Color.melrerel_default_inbox_message_unread_color));

					viewHolder.titleView.setTypeface(null, Typeface.BOLD);

					viewHolder.descriptionView.setTextColor(getResources().getColor(
							ResourceIds.Color.melrerel_default_inbox_message_unread_color));

					viewHolder.descriptionView.setTypeface(null, Typeface.BOLD);

					viewHolder.dateView.setTextColor(getResources().getColor(
							ResourceIds.Color.melrerel_default_inbox_message_unread_color));

					viewHolder.layout.setBackgroundResource(ResourceIds.Color.melrerel_default_inbox_message_unread_backgound_color);

				}

			}
			catch (Exception e)
			{

				MelrerelLog.error("Inbox failure, failed to load message with ID " + messageId + "Exception : " + e.getMessage());

                MelrerelLog.logException(e);
			}
		}

		/**
		 * Compares the "dd/MM/yy" strings of the message and now, and only equality counts. A
		 * message at 9:05 in the morning of the current day shows "9:05AM", and one from any other
		 * day shows its "dd/MM/yy" string.
		 */
		private String formatDate(Date date)
		{
			long dateTime = date.getTime();
			// DateFormat.format already renders in the default time zone, so the stored time is
			// used unshifted.
			Date dateInLocalTime = new Date(dateTime);

			Date dateNow = new Date();
			String dateNowString = DateFormat.format("dd/MM/yy", dateNow).toString();
			String messageDateString = DateFormat.format("dd/MM/yy", dateInLocalTime).toString();
			int result = messageDateString.compareTo(dateNowString);

			String formattedDate = null;
			if (result == 0)
			{
				if (dateNow.getHours() == date.getHours())
				{
					formattedDate = DateFormat.format("h:mmaa", date).toString();
				}
				else
				{
					formattedDate = DateFormat.format("h:mmaa", dateInLocalTime).toString();
				}
			}
			else
			{
				formattedDate = DateFormat.format("dd/MM/yy", dateInLocalTime).toString();
			}
			return formattedDate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Delegates to CursorAdapter, which calls newView and bindView as needed.
			View view = super.getView(position, convertView, parent);
			return view;
		}
	}

	/**
	 * Static, so it keeps no reference to the activity. The DatabaseHelper is passed in and the
	 * query runs in loadInBackground.
	 */
	public final static class InboxCursorLoader extends CursorDataLoader
	{
		private DatabaseHelper helper;

		public InboxCursorLoader(Context context, DatabaseHelper helper)
		{
			super(context);
			this.helper = helper;
		}

		@Override
		public Cursor loadInBackground()
		{
			return loadCursor();
		}

		@Override
		public Cursor loadCursor()
		{
			QueryBuilder qb = helper.getMessageDao().queryBuilder();
			android.content.SharedPreferences prefs = SdkStateManager.getPreferences();
			long devServerTimeDiff = prefs.getLong("SERVER_DEVICE_TIME_DIFF", 0);

			Date postDate = new Date();
			if (devServerTimeDiff != 0)
			{
				long postDateMillis = postDate.getTime() + devServerTimeDiff;
				postDate = new Date(postDateMillis);
			}
			Cursor cursor = null;
			try
			{
				// Keeps the rows whose "deleted" value is not true. The false argument orders
				// "post_date" descending, so the newest message comes first.
				Where wh = qb.where();
				wh.ne("deleted", true);
				qb.orderBy("post_date", false);
			}
			catch (SQLException e)
			{

				// If the query cannot be built, null is returned, and onLoadFinished then swaps a
				// null cursor into the adapter, leaving the list empty.
				MelrerelLog.debug("Inbox messages query problem - bad SQL query");
                MelrerelLog.logException(e);
				return cursor;
			}
			try
			{
				// The query is compiled on a read-only connection and its Android Cursor used
				// directly. CursorAdapter needs an "_id" column, which the adapter and openMessage
				// also read.
				CompiledStatement cs = qb.prepare().compile(helper.getConnectionSource().getReadOnlyConnection(), StatementBuilder.StatementType.SELECT);
				cursor = ((AndroidCompiledStatement) cs).getCursor();

				Intent intent = new Intent(
						"MELREREL_INBOX_STATUS");
				// Every load broadcasts its row count, and statusReceiver uses it to show or hide
				// the empty-inbox layout.
				intent.putExtra("count", cursor.getCount());
				SdkStateManager.getAppContext().sendBroadcast(intent);
			}
			catch (SQLException e)
			{
                MelrerelLog.logException(e);
			}
			return cursor;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// id and args are ignored, so every loader id gets the inbox loader.
		return new InboxCursorLoader(this, SdkStateManager.getDbHelper());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c)
	{
		// swapCursor, unlike changeCursor, does not close the previous cursor.
		adapter.swapCursor(c);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Drops the adapter's reference so it stops reading a cursor the loader is releasing.
		adapter.swapCursor(null);
	}

	private BroadcastReceiver inboxUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
            try {
                // Restarting id 0 drops the current result and runs a new query, for example after
                // a sync stores messages.
                getSupportLoaderManager().restartLoader(0, null, Inbox.this);
            }
            catch (Exception ex)
            {
                MelrerelLog.logException(ex);
            }
		}
	};

	private BroadcastReceiver statusReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
            try
            {
                // A broadcast without extras throws here, and the catch below only logs it.
                int inboxCount = intent.getExtras().getInt("count");
                RelativeLayout emptyInboxLayout = (RelativeLayout) findViewById(ResourceIds.Id.melrerel_default_empty_inbox);

                if (emptyInboxLayout != null)
                {
                    // Visibility changes only when it differs from the target. A count of 0 shows
                    // the layout, a count of 3 hides it, and a negative count changes nothing.
                    if (inboxCount == 0 && emptyInboxLayout.getVisibility() != View.VISIBLE)
                    {
                        emptyInboxLayout.setVisibility(View.VISIBLE);
                    }
                    else if (inboxCount > 0 && emptyInboxLayout.getVisibility() != View.GONE)
                    {
                        emptyInboxLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex)
            {
                MelrerelLog.logException(ex);
            }
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();

		// Receivers are active only while resumed, so broadcasts sent while paused are missed.
		registerReceiver(inboxUpdateReceiver, new IntentFilter(
				"MELREREL_INBOX_UPDATE"));

		registerReceiver(statusReceiver, new IntentFilter(
				"MELREREL_INBOX_STATUS"));

		// Resending the count of the current cursor updates the empty-inbox layout for any status
		// missed while paused.
		if (adapter != null)
		{
			if (adapter.getCursor() != null)
			{
				Intent intent = new Intent(
						"MELREREL_INBOX_STATUS");
				intent.putExtra("count", adapter
						.getCursor().getCount());
				SdkStateManager.getAppContext().sendBroadcast(intent);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Pairs with the registration in onResume, so each receiver is registered once per resume
		// and removed once per pause.
		unregisterReceiver(inboxUpdateReceiver);

		unregisterReceiver(statusReceiver);
	}

	@Override
	public void onBackPressed()
	{
		// Back goes through close(), so an inbox opened from a notification also opens the
		// activity named by AppCredentials.getSenderId().
		close(null);
	}

	public void close(View view)
	{
		MelrerelLog.debug("Inbox: closing, openedFromNotification is  " + openedFromNotification);

		if (openedFromNotification)
		{
			if (AppCredentials.getSenderId() != null)
			{
				MelrerelLog.debug("Inbox: openning activity class " + AppCredentials.getSenderId());

				Intent mainActivity = new Intent();
				// The class name is resolved inside this application's own package.
				mainActivity.setClassName(this, AppCredentials.getSenderId());
				startActivity(mainActivity);
			}
		}
		finish();
	}


	private void hideDeleteButton()
	{
		// The selection and delete mode are reset only when the button is actually visible.
		if (deleteButton!=null && deleteButton.getVisibility()==View.VISIBLE)
		{
			deleteButton.setVisibility(View.GONE);
			selectedPosition = -1;
			setDeleteMode(false);
		}
	}

	public void setDeleteMode(boolean deleteMode)
	{
		// Written by the long-press, delete and hide paths.
		this.deleteMode = deleteMode;
	}
}
