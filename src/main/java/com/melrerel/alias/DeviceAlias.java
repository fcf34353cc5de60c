/*
 * Provides the device alias, read first from the preferences cache and otherwise fetched from the
 * server through a shared API client once registration has completed. Exactly one instance exists,
 * created eagerly, and its constructor creates the static client.
 */
package com.melrerel.alias;

import com.melrerel.Melrerel;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.network.MelrerelApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAlias {
  private static final DeviceAlias		instance	= new DeviceAlias();
  private static MelrerelApi				apiClient;

  private DeviceAlias() {
    if (apiClient == null) {
      apiClient = new MelrerelApi();
    }
  }
  public static DeviceAlias getInstance() {
    return instance;
  }
  private static boolean isSdkReady() {
    return Melrerel.checkRegistration();
  }
  /**
   * 
   * @return string holds the actual alias value
   */
  public String getAlias() {
    String retVal = "";
    try {
      MelrerelLog.debug("getDeviceAlias() Called");
      String oldValue = SdkStateManager.getPreferences().getString("alias", null);
      MelrerelLog.debug("getDeviceAlias() oldValue = " + oldValue);

      // An empty cached string counts as missing, so "" triggers a server lookup just as null
      // does.
      if (oldValue != null && !oldValue.equalsIgnoreCase("")) {
        MelrerelLog.info("Alias Value taken From Cache : " + oldValue);
        retVal = oldValue;
      } else {
        if (isSdkReady()) {
          ArrayList<String> attributes = new ArrayList<String>();
          attributes.add("alias");

          ArrayList<String> responseContent = (ArrayList<String>) apiClient.getAttributes(attributes);
          
          String alias;
          try 
          {
            String payload = "";
            if (responseContent==null)
              payload = "";
            else
              payload = responseContent.get(0);
            // A null server response becomes an empty payload, which fails JSON parsing and leaves
            // the result as the empty string; a value from the server is returned but not written
            // to the cache.
            JSONObject response = new JSONObject(payload);
            alias = response.getString("alias");

            retVal = alias;
          } catch (JSONException e) {
            MelrerelLog.error("MelrerelSDK : No Alias from Server,failed to read payload. Check connectivity/networking.");
            MelrerelLog.error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-support.example) & Add LogCAT data to email.");
          }  
        } else {
          // When the SDK is not registered, the cached value is returned as is, which here is null
          // or the empty string.
          retVal = oldValue;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return retVal;
  }
}
