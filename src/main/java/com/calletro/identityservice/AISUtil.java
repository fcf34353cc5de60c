/*
 * Keeps the device identity, a UUID and a device auth token, in preferences, and starts the
 * session and push-registration requests. The "ais_server_type" property picks the environment.
 * Type 3 uses a QA host and QA-prefixed preference keys, so its credentials are stored apart from
 * the others. Every other value, and a missing property, uses the default host and keys. A
 * non-empty "ais_host_url" property replaces the host but leaves the keys unchanged.
 */
package com.calletro.identityservice;

import android.content.Context;

import com.calletro.hqme.CryptoUtil;
import com.calletro.identityservice.loader.APCreateSessionRequest;
import com.calletro.identityservice.model.APAuthTypes;
import com.calletro.identityservice.model.APCreateSessionResponse;
import com.calletro.identityservice.push.GcmRegisterRequest;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

public class AISUtil {

    /**
     * Returns null when the device identifier is empty. Otherwise it returns SHA-1 of identifier +
     * package name + "android" as 40 uppercase hex characters, so two apps on the same device get
     * different seeds.
     */
    public static String getUUIDSeed(Context context){

        String phoneID = OSUtil.getDeviceIdentifier(context);

        if (StringUtil.isEmpty(phoneID)) {
            return null;
        } else{

            String packageName = OSUtil.getPackageName();
            String seed = phoneID + packageName + "android";

            return CryptoUtil.sha1(seed);
        }

    }


    public static boolean hasUUID(Context context){

        return !StringUtil.isEmpty(getUUID(context));
    }

    /**
     * The context is ignored. The value is read under the current environment's key and is null
     * when nothing is stored.
     */
    public static String getUUID(Context context){

        return getUUID();
    }

    public static String getUUID(){

        String uuid = PreferenceUtil.getInstance().getStringPref(getUuidPrefKey(),null);

        APLogger.debug(AISUtil.class.getSimpleName(), "UUID:: " + uuid);
        return uuid;
    }

    public static void setUUID(Context context,String uuid){
        APLogger.debug(AISUtil.class.getSimpleName(), "set UUID:: " + uuid);
        PreferenceUtil.getInstance().setStringPref(getUuidPrefKey(),uuid);

    }

    public static String getDeviceAuthToken(Context context){
        return PreferenceUtil.getInstance().getStringPref(getDeviceAuthTokenPrefKey(),null);
    }

    public static void setDeviceAuthToken(Context context,String deviceAuthToken){
        PreferenceUtil.getInstance().setStringPref(getDeviceAuthTokenPrefKey(),deviceAuthToken);

    }

    /**
     * Reads the stored UUID and token, either of which may be null before they are first saved. It
     * then posts a device-id session request whose outcome goes to listener.
     */
    public static void createSessionFromDeviceId(final Context context, final String deviceId, final AsyncTaskListener<APCreateSessionResponse> listener) {

        String uuid = getUUID(context);
        String deviceAuthtoken = getDeviceAuthToken(context);

        final APCreateSessionRequest request = new APCreateSessionRequest(listener, deviceId, uuid, deviceAuthtoken, APAuthTypes.DEVICE_ID);

        request.post();
    }


    public static void registerOnPushServer(final String token) {
        GcmRegisterRequest request = new GcmRegisterRequest(token);

        request.start();
    }


    public static String getHostUrl(){
        String hostUrl;
        // The property is read twice. An empty or missing value falls through to the server-type
        // switch.
        if (StringUtil.isNotEmpty(AppData.getProperty("ais_host_url"))) {
            return AppData.getProperty("ais_host_url");
        }

        // Types 1 and 2 and the default all use the same host; only type 3 differs.
        switch (getServerType()){
            case 1:
                hostUrl = "https://ais-api.platform.example/api/v1/";
                break;
            case 2:
                hostUrl = "https://ais-api.platform.example/api/v1/";
                break;
            case 3:
                hostUrl = "http://ais.qa.platform.example/api/v1/";
                break;
            default:
                hostUrl = "https://ais-api.platform.example/api/v1/";
                break;
        }
        return hostUrl;
    }

    private static String getUuidPrefKey(){
        String key;

        switch (getServerType()){
            case 1:
                key = "UUID";
                break;
            case 2:
                key = "UUID";
                break;
            case 3:
                key = "QA_UUID";
                break;
            default:
                key = "UUID";
                break;
        }
        return key;
    }

    private static String getDeviceAuthTokenPrefKey(){
        String key;

        switch (getServerType()){
            case 1:
                key = "deviceAuthToken";
                break;
            case 2:
                key = "deviceAuthToken";
                break;
            case 3:
                key = "QA_deviceAuthToken";
                break;
            default:
                key = "deviceAuthToken";
                break;
        }
        return key;
    }

    /**
     * A missing property gives 1. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException, which then reaches getHostUrl and both key lookups.
     */
    private static int getServerType(){
        String propertyValue;
        int serverType;

        String propToGet = "ais_server_type";
        propertyValue = AppData.getProperty(propToGet);

        if(propertyValue == null){
            serverType = 1;

        } else {
            serverType = Integer.parseInt(propertyValue);
        }

        return serverType;
    }
}
