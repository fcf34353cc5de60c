/*
 * Sends a JSON body to the SDK's API endpoint with HTTP PUT and parses the reply as a JSON object.
 * putJson first runs guards (deleted app, missing key, "false" key, no network), then builds the
 * URL from the stored API link or the default URL, and returns null whenever a guard or the
 * request fails. The method is synchronized, so one instance sends only one request at a time.
 * Settings come from SdkStateManager and the "melrerel_pref" shared preferences.
 */
package com.melrerel.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melrerel.ResourceIds;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonServerClient
{

    /**
     * True only when the "deleted" preference is "true" and the outgoing JSON lacks "app_conf", so
     * a request carrying app_conf still goes out after deletion.
     */
    private boolean isAppDeleted(JSONObject json)
    {
        boolean deleted = false;
        if ((SdkStateManager.getPreferences().getString("deleted", "false").equalsIgnoreCase("true")) && (!json.has("app_conf"))) {
                MelrerelLog.warning("App was probably deleted from Melrerel Server");
                deleted = true;
        }
        return deleted;
    }

    /**
     * The "mSetAppSDKKey" preference defaults to "false", which is read as never set.
     */
    private boolean isAppKeyMissing()
    {
    	   boolean missing = false;
           Context appContext = SdkStateManager.appContext;
           SharedPreferences pref = appContext.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
           
           if ( pref.getString("mSetAppSDKKey", "false").equalsIgnoreCase("false") ){
                   MelrerelLog.error("Missing AppKey/AppSecret Pair, Check initAsync Method in your code");
                   missing = true;
           }
           return missing;
    }

    /**
     * Returns the parsed server reply, or null on any guard, connection, I/O or JSON failure;
     * callers must handle null.
     */
    public synchronized JSONObject putJson(JSONObject json)
    {
    	
        if(isAppDeleted(json) || isAppKeyMissing()){
        	return null;
        }
        
		Context appContext = SdkStateManager.appContext;
		SharedPreferences pref = appContext.getSharedPreferences("melrerel_pref", Context.MODE_PRIVATE);
		
		final String api_url = SdkStateManager.getApiLink();
		final String api_path = SdkStateManager.getApiPath();
        
		String url;
		
        // A non-empty API link means the server already supplied an address, so the URL is rebuilt
        // from it.
        if (!api_url.equalsIgnoreCase("")){//its not fresh install
        	
            SdkStateManager.getSecureUrlPrefix();
            SdkStateManager.getPlainUrlPrefix();
            
            // Trailing api_path is cut off and added back once, so for link "host/p" and path "/p"
            // both cases end as prefix + "://host/p".
            String core_api_url = api_url.endsWith(api_path) ? api_url.substring(0, api_url.indexOf(api_path)) : api_url;         
            // The scheme comes from the "url_prefix" preference and falls back to the packaged
            // resource value.
            String url_prefix =  pref.getString("url_prefix",appContext.getString(ResourceIds.string.melrerel_url_prefix)) + "://";

            url = url_prefix + core_api_url + "" + api_path;
                    	
        } else {	//melrerel_url_prefix properties
        	
        	// On a fresh install the default URL is used, and the resource scheme is prepended
        	// only when no "http" text is present.
        	url = SdkStateManager.getDefaultUrl();	
        	
        	if(!url.contains("http")){
        		MelrerelLog.debug("No Config Properties file found, auto melrerel_url_prefix is secured");
        		url = appContext.getString(ResourceIds.string.melrerel_url_prefix) + "://" + url;
        	}

        	url += api_path;
        
        	MelrerelLog.debug("Network Request on a fresh install (No API_URL came from server) : "+url);
        }

        // The key held in SdkStateManager wins; the stored preference is the fallback, and "false"
        // there means no key.
        String X_KEY = SdkStateManager.getAppSdkKey();
        if( X_KEY == null)
                X_KEY = pref.getString("mSetAppSDKKey", "false");

        // the key itself is not written to the log
        MelrerelLog.debug("X_KEY : " + (X_KEY.equalsIgnoreCase("false") ? "false" : "<hidden>"));

        if(X_KEY.equalsIgnoreCase("false")){
                MelrerelLog.error( "X_KEY is false, request will not go out to server" );               
                return null;
        }
        
        // Checking connectivity first returns null quickly instead of waiting for the connect
        // timeout.
        if (!MelrerelLog.isNetworkAvailable(SdkStateManager.getContext()))
        {
                MelrerelLog.error("Melrerel SDK detected that current connection is unavailable/not-connected, aborting request");
                return null;
        }
        
        HttpURLConnection urlConnection = null;
        URL url_ = null;
        
        try {
                url_ = new URL(url);
                urlConnection = (HttpURLConnection) url_.openConnection();
                MelrerelLog.debug("connection to url: " + urlConnection.getURL());
        } catch (Exception e) {
                MelrerelLog.error("Unable to create URL and/or open a connection. reason : " + e.toString());
                ThrowableExtension.printStackTrace(e);
                return null;
        }

        InputStream in = null;
        JSONObject response = null;
        try
        {
                // The request is a PUT with the key sent in an X_KEY header, and the connection
                // allows both writing the body and reading the reply.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("X_KEY", X_KEY);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                // Connect and read both use the same timeout limit.
                urlConnection.setConnectTimeout(SdkStateManager.getLargeLimit());
                urlConnection.setReadTimeout(SdkStateManager.getLargeLimit());

                // A chunk length of 0 picks the default chunk size, so the body is streamed
                // without a Content-Length header.
                urlConnection.setChunkedStreamingMode(0);

                // The body is the JSON text encoded as UTF-8; closing the stream ends the request
                // body before the reply is read.
                byte[] outputInBytes = json.toString().getBytes("UTF8");

                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());

                outputStream.write(outputInBytes);
                outputStream.close();

                in = new BufferedInputStream(urlConnection.getInputStream());

                // readLine drops line breaks, which is harmless here because they are only
                // whitespace between JSON tokens.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder stringBuilder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null)
                {
                        stringBuilder.append(line);
                }

                final String responseString = stringBuilder.toString();
                MelrerelLog.debug("Server response: " + responseString);
                response = new JSONObject(responseString);

                MelrerelLog.info("Melrerel SDK received a response successfully from server");
        } catch (JSONException | IOException e){
                // An HTTP error status makes getInputStream throw IOException, so error replies
                // end here and the method returns null.
                if (e instanceof JSONException){
                        MelrerelLog.error("Error parsing JSON from HTTP Body");
                }

                if (e instanceof IOException){
                        MelrerelLog.error("Error reading Body from HTTP Response");
                }

                Log.w("JsonServerClient", "Error parsing response: ", e);
                response = null;
        } catch(Exception e){
                Log.e("JsonServerClient", "Some network error: ", e);
                response = null;
        }finally{
                // The stream is closed and the connection released on every path, including after
                // a failure.
                if (in != null) {
                        try
                        {
                                in.close();
                        } catch (IOException e) { Log.e("JsonServerClient", "Error: ", e); }
                }

                if (urlConnection != null) {
                        urlConnection.disconnect();
                        urlConnection = null;
                }
        }

        return response;
    }

}
