/*
 * Handles a tap on a push notification by reporting the open and then starting an activity.
 * onHandleIntent first pulls a numeric id out of the extras and queues a background report of it
 * through SdkStateManager's REST client. It then asks createActionIntent for a store,
 * landing-page, in-app-activity or deep-link intent. When none applies or none resolves, it falls
 * back to an activity named in an extra or to the package's launch activity. A failure while
 * reading or reporting the id is caught, so it never stops the navigation step.
 */
package com.melrerel.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.melrerel.SdkStateManager;
import com.melrerel.activities.LandingPage;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.exceptions.MelrerelClientException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class PushOpenIntentService extends IntentService {

	/**
	 * Reports run one at a time on this thread, so onHandleIntent returns without waiting for the
	 * network call; shutdown in onDestroy still lets queued reports finish.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();

	public PushOpenIntentService() {
		super("PushOpenIntentService");
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Static and holding only the id, so a queued report keeps no reference to the service; client
	 * and JSON errors are logged and dropped, with no retry.
	 */
	private static class ReportOpenTask implements Runnable {

		private final long pushOpenId;

		ReportOpenTask(long pushOpenId) {
			this.pushOpenId = pushOpenId;
		}

		@Override
		public void run() {
			try {
				MelrerelLog.debug("Application Opened from PushNotification, doInBackground PushOpenID =" + pushOpenId);
				MelrerelLog.debug("push open report success: " + SdkStateManager.getRestClient().reportPushOpen(pushOpenId));
			} catch (MelrerelClientException e) {
				MelrerelLog.debug("reportDevicePushOpen: error reporting message " + pushOpenId);
				MelrerelLog.exception(e);
			} catch (JSONException e) {
				MelrerelLog.debug("reportDevicePushOpen: error reporting message " + pushOpenId);
				MelrerelLog.exception(e);
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MelrerelLog.debug("push opened");

		long pushOpenId = 0;
		// Any exception here (no collapse key, a non-numeric id) is only printed, and control
		// still reaches the activity lookup below.
		try {
			pushOpenId = parsePushOpenId(intent);
			reportPushOpen(pushOpenId);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		Intent whatToDoIntent = resolveTargetIntent(intent);
		if (whatToDoIntent != null) {
			startActivity(whatToDoIntent);
		} else {
			MelrerelLog.warn("Can't find activity to open");
		}
	}

	/**
	 * An action intent is preferred; otherwise the incoming intent itself is retargeted, so all
	 * its extras reach the chosen activity, and it gets NEW_TASK because a service has no activity
	 * task to start into.
	 */
	private Intent resolveTargetIntent(Intent intent) {
		Intent whatToDoIntent = createActionIntent(intent);
		if (whatToDoIntent == null) {
			String targetAcvivityName = getTargetActivityName(intent);
			if (targetAcvivityName == null) {
				whatToDoIntent = null;
			} else {
				intent.setClassName(this, targetAcvivityName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				whatToDoIntent = intent;
			}
		}
		return whatToDoIntent;
	}

	/**
	 * A name from the extra is used only if Class.forName can load it; otherwise the package's
	 * launch activity is returned.
	 */
	private String getTargetActivityName(Intent intent) {
		String activityNameTag = "PushOpenIntentService.activityName";
		// if exists in to extras return it
		String activityName = intent.getStringExtra(activityNameTag);
		if (activityName != null) {

			try {
				Class.forName(activityName);
				return activityName;
			} catch (ClassNotFoundException e) {
				//no such class
				MelrerelLog.exception(e);
			}
		}
		// search for default handler
		PackageManager pm = getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
		activityName = launchIntent.getComponent().getClassName();
		return activityName;
	}

	private Intent createActionIntent(Intent intent) {

		PackageManager packageManager = getPackageManager();

		String apx_aid = intent.getStringExtra("apx_aid");
		String apx_url = intent.getStringExtra("apx_url");
		String apx_vc = intent.getStringExtra("apx_vc");
		String apx_dpl = intent.getStringExtra("apx_dpl");

		// Each later assignment overrides the earlier one, giving the order apx_dpl, apx_vc,
		// apx_url, apx_aid: with both apx_url and apx_dpl present the deep link is used.
		String actionKey = apx_aid != null ? "apx_aid" : null;

		actionKey = apx_url != null ? "apx_url" : actionKey;
		actionKey = apx_vc != null ? "apx_vc" : actionKey;
		actionKey = apx_dpl != null ? "apx_dpl" : actionKey;

		if (actionKey == null) {
			return null;
		}

		Intent ret = new Intent();
		ret.putExtras(intent.getExtras());

		switch (actionKey) {
			case "apx_aid":
				ret.setAction(Intent.ACTION_VIEW);
				ret.setData(Uri.parse("market://details?id=" + apx_aid));
				break;
			case "apx_url":
				String finalUrl = apx_url;
				if (!finalUrl.startsWith("http://") && !finalUrl.startsWith("https://")) {
					finalUrl = "http://" + finalUrl;
				}
				ret.setClass(this, LandingPage.class);
				ret.putExtra("url", finalUrl);
				break;
			case "apx_vc":
				String activityName = findActivityName(apx_vc);
				if (activityName == null) {
					return null;
				}
				ret.setClassName(this, activityName);
				break;
			case "apx_dpl":
				ret.setAction(Intent.ACTION_VIEW);
				ret.setData(Uri.parse(apx_dpl));
				ret.addCategory(Intent.CATEGORY_BROWSABLE);
				break;
			default:
				return null;
		}
		// A null here makes resolveTargetIntent fall back; setFlags replaces any copied flags with
		// NEW_TASK alone.
		if (ret.resolveActivity(packageManager) == null) {
			ret = null;
		} else {
			ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return ret;
	}

	/**
	 * Throws when there is no usable id: a missing collapse key, a missing "p"/"apbcd" extra, or a
	 * value that is not a number. The caller catches all of these.
	 */
	private long parsePushOpenId(Intent intent) {
		String oaPushOpenId;
		String collapse_key = intent.getStringExtra("collapse_key");
		Long pushOpenId;

		if (collapse_key == null) {
			throw new RuntimeException("no collapse key");
		}

		if ("do_not_collapse".equals(collapse_key)) {
			MelrerelLog.debug("Extracting Melrerel MessageID");

			oaPushOpenId = intent.getStringExtra("p");
			if (oaPushOpenId == null) {
				oaPushOpenId = intent.getStringExtra("apbcd");
			}

			if (oaPushOpenId == null) {
				throw new RuntimeException("do not collapse, but no collapse key");
			}
			pushOpenId = Long.parseLong(oaPushOpenId.toString());
			MelrerelLog.debug("Application Opened from PushNotification, Reporting PushOpenId =" + pushOpenId);
		} else {
			pushOpenId = Long.parseLong(collapse_key);
			MelrerelLog.debug("Application Opened from PushNotification, Reporting PushOpenId =" + pushOpenId);
		}

		return pushOpenId;
	}

	private void reportPushOpen(long pushOpenId) {
		MelrerelLog.debug("reporting push open with id " + pushOpenId);
		// The service is handed to SdkStateManager as context before the task is queued, so the
		// background report runs after it is set.
		SdkStateManager.setContext(this);
		executor.submit(new ReportOpenTask(pushOpenId));
	}

	/**
	 * Returns the first declared activity whose full name ends with the given text: "MainActivity"
	 * matches an activity named with that suffix, but also any other declared name ending the same
	 * way if it is listed first; null for empty input, an unknown package or no match.
	 */
	public String findActivityName(String activityName) {

		if (activityName == null || activityName.length() < 1) {
			return null;
		}

		PackageInfo packageInfo = null;

		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PushOpenIntentService", "error: " + e);
			return null;
		}

		String availableActivityName = null;

		for (ActivityInfo activityInfo : packageInfo.activities) {
			if (activityInfo.name.endsWith(activityName)) {
				availableActivityName = activityInfo.name;
				break;
			}
		}

		return availableActivityName;
	}

}
