/*
 * Adds a named tag to this device's server record with a PUT, or removes it with a DELETE, using
 * the UUID from AISUtil. A failure with status 500 or above is resent with the same URL until the
 * retry counter runs out. Any completed response reports true to the listener. Other failures, or
 * a failure after retries run out, are forwarded once as the wrapped connection exception.
 */
package com.calletro.identityservice.push;

import com.calletro.app.CustomApplication;
import com.calletro.identityservice.AISUtil;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.calletro.util.server.HttpTask;
import com.calletro.util.server.ServerUtil;

/**
 * Adds a push tag to this device on the server, or removes it, retrying on server errors.
 */
public class PushTagRequest
{
	/**
	 * Computed once at class initialization, so the host part is fixed for every instance.
	 */
	public static final String TAG_REGISTER_URI = AISUtil.getHostUrl() + "devices/{{UUID}}/tags/{{TAG}}.json";
	public static final String TAG = PushTagRequest.class.getSimpleName();
	private AsyncTaskListener<Boolean> listener;

	/**
	 * Up to five attempts in total: the first one plus four resends on 5xx failures.
	 */
	private int retryCount = 4;
	private String queryUrl;
	private boolean delete;

	public PushTagRequest(String tag, boolean delete, AsyncTaskListener<Boolean> listener)
	{
		queryUrl = TAG_REGISTER_URI.replace("{{UUID}}", AISUtil.getUUID(CustomApplication.getAppContext()));
		// The tag is substituted into the path exactly as given.
		queryUrl = queryUrl.replace("{{TAG}}", tag);
		this.delete = delete;
		APLogger.debug(TAG, "queryUrl:: " + queryUrl);
		this.listener = listener;
	}

	public void start()
	{
		sendRequest();
	}

	protected boolean retryOnServerError(APException.APConnectionException e)
	{
		boolean res = false;
		// The counter is decremented on every failure, including non-server errors that are not
		// retried.
		if (retryCount-- > 0)
		{
			if (e.getStatusCode() >= 500)
			{
				APLogger.debug(TAG, "retry:: " + e.getMessage());
				sendRequest();
				res = true;
			}
		}
		return res;
	}

	private void sendRequest()
	{
		// The delete flag from the constructor picks DELETE over PUT for every attempt, including
		// retries.
		HttpTask httpTask = new HttpTask(queryUrl, delete ? HttpTask.ActionType.DELETE : HttpTask.ActionType.PUT, ServerUtil.EncodingFormat.Default, new AsyncTaskListener<String>()
		{
			@Override
			public void onTaskStart()
			{
			}

			@Override
			public void onTaskComplete(String result)
			{
				handleResult(result);
			}

			@Override
			public void handleException(Exception e)
			{
				APException.APConnectionException connectionException = new APException.APConnectionException(e);
				if (!retryOnServerError(connectionException))
				{
					// The listener receives the APConnectionException wrapper rather than the raw
					// exception.
					listener.handleException(connectionException);
				}
			}

			public void handleResult(String result)
			{
				APLogger.debug(TAG, "result:: " + result);
				// The body is only logged; success is always reported as true.
				listener.onTaskComplete(true);
			}
		});
		httpTask.execute();
	}
}
