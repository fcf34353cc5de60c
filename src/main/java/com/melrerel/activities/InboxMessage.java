/*
 * Shows one inbox message, picked by an id in the launching intent's extras, in a WebView, and
 * routes the user to a host activity when it closes. handleIntent reads the extras and, for
 * notification launches, starts an inbox sync. onResume then either forwards to a saved activity
 * class, or registers updateReceiver for the "MELREREL_INBOX_UPDATE" broadcast and schedules its
 * own copy of that broadcast after the SDK timeout. When the broadcast arrives, the message row is
 * read from the local database and its link is loaded once the server host answers; if that fails,
 * a sync is started and OpenMessageTask tries the lookup again. Loading a link also reports the
 * open to the server and marks the row read under a lock, and close chooses the return activity
 * from AppCredentials and the inbox flags.
 */
package com.melrerel.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.AppCredentials;
import com.melrerel.ResourceIds;
import com.melrerel.SdkStateManager;
import com.melrerel.exceptions.MelrerelClientException;
import com.melrerel.inbox.InboxSyncTask;
import com.melrerel.inbox.Message2;
import com.melrerel.push.queue.NotificationQueue;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.utils.ServerReachabilityTask;

import java.sql.SQLException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
@TargetApi(11)
public class InboxMessage extends MelrerelBaseActivity {

	/**
	 * Found in onCreate; onPageFinished and showErrorMessage switch the visibility of these views
	 * so that the progress bar, the page or the error panel is on screen.
	 */
	ProgressBar progressBar = null;
	RelativeLayout errorMessageLayout = null;
	WebView webView = null;
	ImageView imageView = null;

	/**
	 * Read from the extras and forced to true whenever fromInbox is set; onResume shows a message
	 * only while this is true and otherwise closes.
	 */
	private boolean openedFromNotification = false;
	/**
	 * Decides both whether onResume registers updateReceiver and whether onPause unregisters it,
	 * which keeps the two calls paired.
	 */
	private boolean hasMessage = false;

	/**
	 * Set by updateReceiver so that the delayed runnable in onResume does not send its own
	 * broadcast once an update has arrived.
	 */
	protected boolean updateReceived = false;
	/**
	 * Together with fromCustomInbox, decides in close whether to return to Inbox.
	 */
	private boolean fromInbox = false;
	private boolean fromCustomInbox = false;
	/**
	 * Set through setAborted when markMessageAsRead finds no row for messageId.
	 */
	private boolean aborted = false;

	/**
	 * True once the server knows of the open; taken from the row's read flag first, then from the
	 * result of reportMessageOpen.
	 */
	private boolean messageReported = false;
	/**
	 * Last row loaded for messageId; written both by openInboxMessage and by OpenMessageTask on
	 * its background thread.
	 */
	private Message2 inboxMessage;

	/** mark as read section **/

	private long messageId;
	/**
	 * Created lazily by ensureLock and fair, so mark-as-read tasks waiting on it get it in the
	 * order they asked.
	 */
	Lock lock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MelrerelLog.debug("InboxMessage onCreate");

		// Window features have to be requested before setContentView, which the framework
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourceIds.Layout.melrerel_default_inbox_message);

		// Stores the application context rather than the activity, so the delayed broadcast in
		// onResume can send through it.
		SdkStateManager.setContext(getApplicationContext());

		webView = (WebView) findViewById(ResourceIds.Id.melrerel_default_inbox_message_webview);
		MelrerelLog.debug("InboxMessage : webview infalted and we have a message");
		progressBar = (ProgressBar) findViewById(ResourceIds.Id.melrerel_default_inbox_message_progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		errorMessageLayout = (RelativeLayout) findViewById(ResourceIds.Id.melrerel_default_inbox_message_error_message);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebChromeClient(new WebChromeClient() { });
		// Kept hidden behind the progress bar until onPageFinished shows the first real page.
		webView.setVisibility(View.INVISIBLE);
		// DETECT BACK BUTTON FROM CLIENT
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				WebView webView = (WebView) view;
				// On back key-down, steps back through the page history if there is one; with none
				// it finishes directly instead of going through close, so no return activity is
				// started.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						} else {
							finish();
							return true;
						}
					default:
						break;
					}
				}
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MelrerelLog.debug("InboxMessage : webview shouldOverrideUrlLoading() Called with URL : " + url);
				InboxMessage.this.webView.setVisibility(View.INVISIBLE);
				boolean launchInboxWebView = false;
				if (url.startsWith("market://")) {
					launchInboxWebView = true;
					loadMarketUrl(url);
				} else {
					MelrerelLog.debug("InboxMessage : webview shouldOverrideUrlLoading() Loading URL : " + url);
					webView.loadUrl(url);
					launchInboxWebView = false;
				}
				return launchInboxWebView;
			}

			// A failure to start the intent, for example when no app handles the link, is logged
			// and swallowed.
			private void loadMarketUrl(String url) {
				try {
					MelrerelLog.debug("InboxMessage : webview loadMarketUrl() Loading URL : " + url);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					MelrerelLog.logException(e);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onNewIntent loads about:blank to clear the old message, and skipping it here
				// keeps the progress bar up until the real page finishes.
				if (!"about:blank".equals(url)) {
					MelrerelLog.debug("InboxMessage : webview onPageFinished() Called for URL : " + url);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					if (webView.getVisibility() != View.VISIBLE) {
						webView.setVisibility(View.VISIBLE);
					}
					if (errorMessageLayout.getVisibility() == View.VISIBLE) {
						errorMessageLayout.setVisibility(View.INVISIBLE);
					}
					MelrerelLog.debug("InboxMessage Finished Loading");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (!failingUrl.startsWith("market://")) {
					MelrerelLog.error("InboxMessage error, error code:" + errorCode + "for URL : " + failingUrl + ",Description : " + description);
					showErrorMessage();
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});
		// Runs after both clients are attached, so loads started from the intent already have
		// their callbacks.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears the previous page and puts the progress state back before the new extras are
		// read; the framework then calls onResume, which acts on the updated flags.
		webView.loadUrl("about:blank");
		webView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// Without extras the flags keep their earlier values, which are false on a fresh launch.
		if (null != bundle) {
			this.openedFromNotification = bundle.getBoolean("OPENED_FROM_NOTIFICATION");
			messageId = bundle.getLong("messageId");
			hasMessage = bundle.getBoolean("hasMessage");

			fromInbox = bundle.getBoolean("fromInbox");
			fromCustomInbox = bundle.getBoolean("fromCustomInbox");

			MelrerelLog.debug("InboxMessage fromInbox = " + fromInbox + " , fromPushNotification = " + openedFromNotification);

			// Messages opened from the inbox take the same path through onResume as those opened
			// from a notification.
			if (fromInbox) {
				openedFromNotification = fromInbox;
			}
		}
		// Reads two saved values from "melrerel_pref" and stores them through AppCredentials'
		// static setters; the value saved under "mSetAppDefaultActivityClass" becomes the sender
		// id, which close uses as the class name to return to.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
		String key = prefs.getString("mSetAppSDKKey", null);
		String senderId = prefs.getString("mSetAppDefaultActivityClass", null);

		AppCredentials newCredentials = new AppCredentials();
		AppCredentials.setAppSdkKey(key);
		AppCredentials.setSenderId(senderId);

		// Installs credentials only for launches outside the inbox, and only when none are set
		// yet.
		if (!fromInbox && SdkStateManager.credentials == null) {
			SdkStateManager.credentials = newCredentials;
		}

		if (openedFromNotification) {
			MelrerelLog.debug("InboxMessage : Launch message data load for push inbox messasge : " + messageId);
			InboxSyncTask task = new InboxSyncTask();
			// When isHoneycombOrAbove is true the sync runs on THREAD_POOL_EXECUTOR, so it does
			// not queue behind other tasks on the default serial executor.
			if (!MelrerelLog.isHoneycombOrAbove())
				task.execute(SdkStateManager.getLatestMessageId());
			else
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SdkStateManager.getLatestMessageId());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MelrerelLog.debug("InboxMessage : onPause");

		try {
			// Only unregisters when onResume could have registered; an unregisterReceiver call for
			// a receiver that was never registered throws, and that is caught and logged here.
			if (hasMessage) {
				unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			MelrerelLog.logException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MelrerelLog.debug("InboxMessage onResume : Flags : mOpenedFromNotification=" + openedFromNotification + "MessageId = " + messageId);
		if (openedFromNotification) {
			if (fromInbox) {
			}

			// With no message, forwards to the class saved under "mPushOpenActivity", passing the
			// original extras plus two flags. openedFromNotification is cleared first, so a later
			// onResume takes the close branch instead of forwarding again. If nothing is saved or
			// the start throws, control falls through to the code below.
			if (!hasMessage) {
				SharedPreferences prefs = getApplicationContext().getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
				String activityToOpenCls = prefs.getString("mPushOpenActivity", null);
				if (activityToOpenCls != null) {
					try {
						MelrerelLog.debug("InboxMessage onResume starting overriden activity ");
						Intent launchIntent = new Intent();
						launchIntent.setClassName(this, activityToOpenCls);
						launchIntent.putExtra("OPENED_FROM_NOTIFICATION", openedFromNotification);
						launchIntent.putExtra("BOOM", true);
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						Bundle extras = getIntent().getExtras();
						if (extras != null) {
							launchIntent.putExtras(extras);
						}
						openedFromNotification = false;
						startActivity(launchIntent);
						return;
					} catch (Exception e) {
						MelrerelLog.logException(e);
					}
				}
			} else {
				if (!openedFromNotification) {
					MelrerelLog.debug("InboxMessage onResume ELSE OF FIRST CONDITION, Should Finish()");
					finish();
					return;
				}
			}
			MelrerelLog.debug("InboxMessage onResume: skipped overriden activity ");
			if (hasMessage) {
				try {
					MelrerelLog.debug("InboxMessage onResume: message try to open id=" + messageId + " hasMessage=" + hasMessage);
					MelrerelLog.debug("InboxMessage onResume: Registering broadcastReceiver");
					// Registered before the delayed runnable is posted, so the fallback broadcast
					// always has a receiver while the activity is resumed.
					registerReceiver(updateReceiver, new IntentFilter("MELREREL_INBOX_UPDATE"));
					MelrerelLog.debug("InboxMessage onResume: Creating PostHandler");

					// Created on the main thread in onResume, so the runnable runs on the main
					// looper after getTimeout milliseconds.
					Handler handler = new Handler();

					handler.postDelayed(new Runnable() {
						// invokes runnable after defined time
						@Override
						public void run() {
							MelrerelLog.debug("InboxMessage onResume: Run() Called");
							// If no update arrived in time, the same action is broadcast with
							// numberOfMessage 0, so updateReceiver still runs and tries the local
							// database.
							if (!updateReceived) {
								Intent intent = new Intent("MELREREL_INBOX_UPDATE");
								intent.putExtra("numberOfMessage", 0);
								MelrerelLog.debug("InboxMessage onResume: Sending Broadcast for InboxUpdate");
                                SdkStateManager.getAppContext().sendBroadcast(intent);
							}
						}
					}, SdkStateManager.getTimeout());

				} catch (Exception e) {
					MelrerelLog.error("InboxMessage onResume: Error while handling Message(" + messageId + "), Reason = " + e.toString());
					MelrerelLog.logException(e);
				}
			} else {
				// Reached without a message only when the forward above did not happen; it tries
				// the same forward again and then, in finally, always calls close, so the activity
				// does not stay up without a message.
				try {
					MelrerelLog.debug("InboxMessage onResume: message not opened id=" + messageId + " hasMessage=" + hasMessage);
					if (!hasMessage) {
						SharedPreferences prefs = getApplicationContext().getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
						String activityToOpenCls = prefs.getString("mPushOpenActivity", null);
						if (activityToOpenCls != null) {
							try {
								MelrerelLog.debug("InboxMessage onResume starting not opened secondary step activity ");
								Intent launchIntent = new Intent();
								launchIntent.setClassName(this, activityToOpenCls);
								launchIntent.putExtra("OPENED_FROM_NOTIFICATION", openedFromNotification);
								launchIntent.putExtra("BOOM", true);
								launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
								Bundle extras = getIntent().getExtras();
								if (extras != null) {
									launchIntent.putExtras(extras);
								}
								startActivity(launchIntent);
							} catch (Exception e) {
								MelrerelLog.logException(e);
							}
						}
					}
				} catch (Exception e) {
					MelrerelLog.logException(e);
				} finally {
					close(null);
				}
			}
		} else {
			MelrerelLog.debug("InboxMessage OnResume - ELSE");
			// Not opened from a notification or the inbox: nothing to show, so close at once.
			close(null);
		}

	}

	/**
	 * Builds the lock on first use, from inside the background task in markMessageAsReadAsync.
	 */
	private void ensureLock() {
		if (lock == null) {
			lock = new ReentrantLock(true);
		}
	}

	/**
	 * Returns true when a row that is not deleted and has a non-empty link was found, and false
	 * otherwise, including when webView is null or a SQLException is thrown. The page itself is
	 * loaded later, only if the reachability check passes, so true does not mean the page loaded.
	 */
	private boolean openInboxMessage() {
		MelrerelLog.debug("InboxMessage: openning using message ID " + messageId);
		boolean result = false;
		try {
			inboxMessage = SdkStateManager.getDbHelper().getMessageDao().queryForId(messageId);
			if (webView != null) {
				int retrys = 0;
				// Polls only off the main thread: up to getMediumLimit extra queries, sleeping
				// getSmallLimit milliseconds before each. With a limit of 3 that is at most 4
				// queries. Called from updateReceiver, which runs on the main thread, it makes
				// just the first query.
				while (inboxMessage == null && retrys < SdkStateManager.getMediumLimit() && Looper.myLooper() != Looper.getMainLooper()) {
					try {
						Thread.sleep(SdkStateManager.getSmallLimit());
					} catch (InterruptedException e) {
						MelrerelLog.debug("openInboxMessage error: failed to sleep while waiting to isReady()");
						MelrerelLog.logException(e);
					}
					retrys = retrys + 1;
					MelrerelLog.debug("InboxMessage openInboxMessage: retry count = " + retrys);
					inboxMessage = SdkStateManager.getDbHelper().getMessageDao().queryForId(messageId);
				}
				if (inboxMessage != null && !inboxMessage.isDeleted()) {
					final String url = inboxMessage.getLink();
					MelrerelLog.debug("InboxMessage openInboxMessage: open url = " + url);
					if (url != null && url.length() > 0) {
						result = true;

						// Host and port come from the SDK base URL; Uri.getPort gives -1 when the
						// URL has no explicit port.
						new ServerReachabilityTask(this, Uri.parse(SdkStateManager.getBaseUrl()).getHost(), Uri.parse(SdkStateManager.getBaseUrl()).getPort(), new ServerReachabilityTask.Listener() {

							@Override
							public boolean onReachable() {
								Log.i("MelrerelSDK", "Loading Message(" + messageId + ")");
								// Loads the page and starts the read report only once the server
								// answers; when it is unreachable the call just logs, and the
								// progress bar stays up.
								webView.loadUrl(url);
								markMessageAsReadAsync();
								return true;
							}

							@Override
							public boolean onUnreachable() {
								Log.e("MelrerelSDK", "Cannot Reach Melrerel Server in Order to load Message(" + messageId + ")");
								return false;
							}
						}).execute();
					} else {
						result = false;
					}
				} else {
					if (inboxMessage == null) {
						result = false;
						MelrerelLog.debug("InboxMessage openInboxMessage: message " + messageId + " not opened because it is null");
					} else {
						result = false;
						MelrerelLog.debug("InboxMessage openInboxMessage: message " + messageId + " not opened because it is deleted");
					}
				}
			}
		} catch (SQLException e) {
			MelrerelLog.logException(e);
		}
		return result;
	}

	/**
	 * Reacts on the inbox update broadcast: opens the expected message, otherwise closes the activity.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context ctx, Intent intent) {
			// Recorded first, so the delayed fallback in onResume sees it even if opening fails
			// below.
			updateReceived = true;
			// An id of 0 counts as no message and leads to close.
			if ((hasMessage) && (messageId != 0)) {
				// Open Message
				if (!openInboxMessage()) {
					// try to call update and open later
					try {
						// This local variable holds the latest known message id passed to the
						// sync, not the id of the message this activity shows.
						String messageId = SdkStateManager.getLatestMessageId();
						MelrerelLog.debug("InboxMessage onReceive:Calling Update().execute(" + messageId + ")");
						InboxSyncTask fromServerSyncTask = new InboxSyncTask();
						fromServerSyncTask.execute(new String[] { messageId });
						// A second sync for the same id, run on the thread pool when
						// isHoneycombOrAbove is true, alongside the serial one above.
						InboxSyncTask task = new InboxSyncTask();
						if (!MelrerelLog.isHoneycombOrAbove())
							task.execute(messageId);
						else
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageId);
					} catch (Exception e) {
						MelrerelLog.logException(e);
					}

					// Serial after the first sync above: opens the message it brought, or shows the
					// error when it brought none.
					MelrerelLog.debug("InboxMessage onReceive: Calling OpenInboxMsg().execute()");
					new OpenMessageTask().execute();
				}

			} else {
				MelrerelLog.debug("InboxMessage onReceive: message not opened because id=" + messageId + " hasMessage=" + hasMessage);
				try {
					close(null);
				} catch (Exception e) {
					MelrerelLog.logException(e);
				}
			}
		}
	};

	/**
	 * Reads the row again in the background, then loads its link on the UI thread, since the
	 * WebView can only be used there. A missing or deleted row shows the error panel, and a row
	 * with an empty link does nothing. Unlike openInboxMessage, it skips the reachability check
	 * and does not call markMessageAsReadAsync.
	 */
	private class OpenMessageTask extends AsyncTask<Void, Void, Void> {
		String url = null;

		@Override
		protected Void doInBackground(Void... params) {

			try {

				inboxMessage = SdkStateManager.getDbHelper().getMessageDao().queryForId(messageId);
				if (inboxMessage != null && !inboxMessage.isDeleted()) {
					url = inboxMessage.getLink();
					MelrerelLog.debug("OpenInboxMsg: open melrerel_base_url = " + url);
					if (url != null && url.length() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(url);
							}
						});
					}
				} else if (inboxMessage == null || inboxMessage.isDeleted()) {
					MelrerelLog.debug("OpenInboxMsg: message " + messageId + " not opened because it is Null or Deleted");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showErrorMessage();
						}
					});
				}
			} catch (SQLException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Uses GONE for the page and progress bar, so only the error panel takes up space;
	 * onPageFinished hides the panel again when a later page loads.
	 */
	protected void showErrorMessage() {
		MelrerelLog.debug("showErrorMessage: launched");
		errorMessageLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
	}

	/**
	 * Marks message as read in the db and informes melrerel.
	 */
	private void markMessageAsReadAsync() {
		// Runs on AsyncTask's default executor. Under the lock it checks the row's read flag; only
		// an unread row is reported to the server, and only after a successful report is the row
		// marked read. A row that is already read is therefore never reported again. An exception
		// of any type other than the two caught ones passes out after the unlock and skips the
		// notification removal.
		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... param) {
				MelrerelLog.debug("markMessageAsReadWrap doInBackground");
				try {
					ensureLock();
					lock.lock();
					MelrerelLog.debug("markMessageAsReadWrap doInBackground Locking");

					Message2 msg = null;
					try {
						msg = SdkStateManager.getDbHelper().getMessageDao().queryForId(messageId);
						if (msg == null)
							messageReported = false;
						else
							messageReported = msg.isRead();
					} catch (SQLException e) {
						// msg is still null whenever the query throws, so the open is reported to
						// the server.
						if (msg == null)
							messageReported = false;
					}

					MelrerelLog.info("markMessageAsReadWrap(Checking) isMessageReported - " + messageReported + ",messageId:" + messageId);

					if (!messageReported) {

						messageReported = SdkStateManager.getRestClient().reportMessageOpen(messageId);

						if (messageReported) {
							MelrerelLog.info("markMessageAsReadWrap(Success) isMessageReported - " + messageReported + ",messageId:" + messageId);
							markMessageAsRead();
						} else {
							MelrerelLog.info("markMessageAsReadWrap(Failed) isMessageReported - " + messageReported + ",messageId:" + messageId);
						}
					} else {
						MelrerelLog.info("markMessageAsReadWrap(Already Done) isMessageReported - " + messageReported + ",messageId:" + messageId);
					}

				} catch (MelrerelClientException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				} catch (JSONException e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				} finally {
					lock.unlock();
					MelrerelLog.debug("markMessageAsReadWrap doInBackground UnLocking");
				}

				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification id is the low 32 bits of messageId; for example, 4294967297
				// becomes 1.
				NotificationQueue.getInstance().removeNotification(nm, (int) messageId);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				MelrerelLog.debug("markMessageAsReadWrap onPostExecute");
			}

		}.execute();
	}

	/**
	 * Rejects ids of zero or below. A missing row sets aborted, a row that is already read is left
	 * unchanged, and any exception is logged and swallowed.
	 */
	private void markMessageAsRead() {
		if (messageId <= 0) {
			MelrerelLog.debug("InboxMessage : markMessageAsRead: invalid messageID " + messageId);
			return;
		} else {
			try {
				Message2 message = SdkStateManager.getDbHelper().getMessageDao().queryForId(messageId);

				if (message == null) {
					MelrerelLog.debug("InboxMessage : markMessageAsRead: aborted for null messageID " + messageId);
					setAborted(true);
				} else if (!message.isRead()) {
					MelrerelLog.debug("InboxMessage : markMessageAsRead: Reading messageID " + messageId);
					MelrerelLog.debug("InboxMessage : Marking as Read -> messageID " + messageId);
					message.setRead(true);
					SdkStateManager.getDbHelper().getMessageDao().update(message);
				} else {
					MelrerelLog.debug("InboxMessage : markMessageAsRead: messageID " + messageId + " Was Read??");
				}
			} catch (Exception e) {
				MelrerelLog.debug("InboxMessage : markMessageAsRead: problem marking message as read " + messageId);
				MelrerelLog.logException(e);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// If close throws before reaching finish, the error is logged and the activity stays open.
		try {
			close(null);
		} catch (Exception e) {
			MelrerelLog.logException(e);
		}
	}

	/**
	 * Routing, in order: when AppCredentials is unlocked and a sender id is set, that class is
	 * started; when unlocked without one, nothing is started; when opened from the built-in inbox,
	 * Inbox is started, while a custom inbox starts nothing; otherwise the sender class is started
	 * if set. Each start uses FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
	 * instance of the target, and every path ends in finish.
	 */
	public void close(View v) {

		if (AppCredentials.isUnlocked() && AppCredentials.getSenderId() != null) {
			MelrerelLog.debug("InboxMessage: closing, NoInbox is true and default no inbox class exist");
			MelrerelLog.debug("InboxMessage: openning " + AppCredentials.getSenderId());

			MelrerelLog.debug("InboxMessage: Setting openedFromNotification to " + " " + openedFromNotification);
			Intent intentBackTo = new Intent();
			intentBackTo.setClassName(this, AppCredentials.getSenderId());
			intentBackTo.putExtra("OPENED_FROM_NOTIFICATION", openedFromNotification);
			intentBackTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentBackTo);

		} else if (AppCredentials.isUnlocked()) {
			MelrerelLog.debug("InboxMessage close: closing, NoInbox is true, but no default no inbox class, so closing");
		} else if (fromInbox) {
			if (!fromCustomInbox) {
				MelrerelLog.debug("InboxMessage close: closing, Inbox was in background");
				Intent intentBackTo = new Intent(this, Inbox.class);
				intentBackTo.putExtra("OPENED_FROM_NOTIFICATION", openedFromNotification);
				intentBackTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentBackTo);
			}
		} else if (AppCredentials.getSenderId() != null) {
			MelrerelLog.debug("InboxMessage close: closing, Inbox was not in background");
			Intent intentBackTo = new Intent();
			intentBackTo.setClassName(this, AppCredentials.getSenderId());
			intentBackTo.putExtra("OPENED_FROM_NOTIFICATION", openedFromNotification);
			intentBackTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentBackTo);
		}

		finish();
	}

	protected void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

}
