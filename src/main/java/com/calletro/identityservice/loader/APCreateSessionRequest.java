/*
 * Builds the session-creation URL for one bucket, adding credential query parameters chosen by the
 * auth type, and loads it through the APLoader base class. The constructor assembles queryUrl;
 * post() starts the load through loadBean(). handleLoadResult then copies the loaded document and
 * signature into an APCreateSessionResponse, which getBean() returns.
 */
package com.calletro.identityservice.loader;

import com.calletro.app.CustomApplication;
import com.calletro.identityservice.AISUtil;
import com.calletro.identityservice.model.APAuthTypes;
import com.calletro.identityservice.model.APCreateSessionResponse;
import com.calletro.loader.json.APLoader;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import android.net.Uri;


public class APCreateSessionRequest extends APLoader
{
	public static final String SESSION_CREATE_URI = "buckets/{{bucket_id}}/sessions.json";

	/**
	 * Stays null until handleLoadResult runs, so getBean() returns null before a load completes.
	 */
	transient APCreateSessionResponse response;
	/**
	 * Together with signature, this field is read from the loaded bean in handleLoadResult rather
	 * than from this instance.
	 */
	protected String document;
	protected String signature;

	public APCreateSessionRequest(AsyncTaskListener<APCreateSessionResponse> listeners, String bucketID, String param1, String param2, APAuthTypes type)
	{
		super(listeners, true);
		queryUrl = AISUtil.getHostUrl() + SESSION_CREATE_URI;
		queryUrl = queryUrl.replace("{{bucket_id}}", bucketID);

		// For a type other than these three, no query string is added and only the bare bucket URL
		// is requested. Only the email branch passes its values through Uri.encode; the device and
		// Facebook values are appended as given.
		if (APAuthTypes.DEVICE_ID.equals(type))
		{
			queryUrl += "?device[id]=" + param1;
			queryUrl += "&device[token]=" + param2;
			queryUrl += "&device[os_version]=" + OSUtil.getAPIVersion();
			queryUrl += "&device[bundle_version]=" + OSUtil.getAppVersion(CustomApplication.getAppContext());
		}
		else if (APAuthTypes.EMAIL.equals(type))
		{
			queryUrl += "?user[email]=" + Uri.encode(param1);
			queryUrl += "&user[password]=" + Uri.encode(param2);
		}
		else if (APAuthTypes.FACEBOOK_ACCOUNT.equals(type))
		{
			queryUrl += "?user[facebook_id]=" + param1;
			queryUrl += "&user[facebook_access_token]=" + param2;
		}

		// The query carries credentials, so only the part before it is logged
		int queryStart = queryUrl.indexOf('?');
		// For "…/buckets/7/sessions.json?user[email]=a%40b.c&user[password]=x", queryStart points
		// at '?', so only "…/buckets/7/sessions.json" is logged.
		APLogger.debug(APCreateSessionRequest.class.getSimpleName(), "queryUrl: " + (queryStart < 0 ? queryUrl : queryUrl.substring(0, queryStart)));
	}

	public void post()
	{
		loadBean();
	}

	@Override
	protected void handleLoadResult(APLoader bean)
	{
		// The bean passed in is cast to this class, so its document and signature fields are the
		// ones read, not this instance's.
		this.response = new APCreateSessionResponse(((APCreateSessionRequest) bean).document, ((APCreateSessionRequest) bean).signature);
	}

	@Override
	public APModel getBean()
	{
		return this.response;
	}
}
