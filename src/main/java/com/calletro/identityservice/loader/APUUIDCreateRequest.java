/*
 * Registers this device in a bucket and stores the id and token the server returns. The
 * constructor builds the devices.json URL from device model, OS version, bundle id and version,
 * store value and a UUID seed. loadBean sends the request only when a seed existed at
 * construction; otherwise it reports an APDeviceIdException to the listener. On success,
 * handleLoadResult persists the id and token through AISUtil and wraps them in the response that
 * getBean() returns.
 */
package com.calletro.identityservice.loader;

import android.content.Context;

import com.calletro.identityservice.AISUtil;
import com.calletro.identityservice.exception.APDeviceIdException;
import com.calletro.identityservice.model.APUUIDCreateResponse;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.loader.json.APLoader;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

public class APUUIDCreateRequest extends APLoader
{
	public static final String UUID_REQUEST_URI = "buckets/{{bucket_id}}/devices.json";

	transient Context context;
	/**
	 * Fixed at construction, so a seed stored after this object is built is not seen by loadBean.
	 */
	transient boolean hasUuidSeed;
	transient APUUIDCreateResponse response;
	protected String id;
	protected String token;

	public APUUIDCreateRequest(Context context, AsyncTaskListener<APUUIDCreateResponse> asyncTaskListener, String bucketId)
	{
		super(asyncTaskListener, true);
		this.context = context;
		queryUrl = AISUtil.getHostUrl() + UUID_REQUEST_URI;
		queryUrl = queryUrl.replace("{{bucket_id}}", bucketId);
		queryUrl = queryUrl + "?device[device_model]=" + OSUtil.getDeviceModel();
		queryUrl = queryUrl + "&device[os_type]=android";
		queryUrl = queryUrl + "&device[os_version]=" + OSUtil.getAPIVersion();
		queryUrl = queryUrl + "&device[bundle_id]=" + getAISBundleId();
		queryUrl = queryUrl + "&device[bundle_version]=" + OSUtil.getAppVersion(context);
		queryUrl = queryUrl + "&device[store]=" + APLoaderRequestsHelper.getStoreValue();
		String uuidSeed = AISUtil.getUUIDSeed(context);
		hasUuidSeed = uuidSeed != null;
		// A null seed is appended as the text "null", but in that case hasUuidSeed is false and
		// loadBean never sends the URL.
		queryUrl = queryUrl + "&device[uuid]=" + uuidSeed;

		APLogger.debug(APUUIDCreateRequest.class.getSimpleName(), queryUrl);
	}

	public void post()
	{
		loadBean();
	}

	@Override
	public void loadBean()
	{
		if (hasUuidSeed)
		{
			super.loadBean();
		}
		else
		{
			// Reported directly on the calling thread, with no network call and no call to the
			// base loader.
			asyncTaskListener.handleException(new APDeviceIdException());
		}
	}

	@Override

	protected void handleLoadResult(APLoader bean)
	{
		String uuid = ((APUUIDCreateRequest) bean).id;
		String token = ((APUUIDCreateRequest) bean).token;
		// The id is saved as the UUID and the token as the device auth token through AISUtil
		// before the response object is built.
		AISUtil.setUUID(context, uuid);
		AISUtil.setDeviceAuthToken(context, token);
		response = new APUUIDCreateResponse(uuid, token);
	}

	@Override
	public APModel getBean()
	{
		return response;
	}
}
