/*
 * Keeps the device's tag list in step between a JSON-encoded preferences cache and the server.
 * Reads prefer the cached "tags" list and fall back to a server fetch that also refreshes the
 * cache. Writes compare the request against the cache, send only the difference, and save the new
 * list after the server reports success. Adding tags is limited to the app's allowed tag set,
 * taken from the "app_tags" cache or fetched from the server by getAppTags. Every server call
 * requires completed registration, and one eagerly created instance shares a static API client.
 */
package com.melrerel.tags;

import com.melrerel.Melrerel;
import com.melrerel.SdkStateManager;
import com.melrerel.utils.MelrerelLog;
import com.melrerel.utils.JsonUtils;
import com.melrerel.network.MelrerelApi;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTags {
  private static final DeviceTags instance = new DeviceTags();
  /**
   * Static and created by the single constructor run, so every call shares one client.
   */
  private static MelrerelApi apiClient;

  private DeviceTags() {
    if (apiClient == null) {
      apiClient = new MelrerelApi();
    }
  }
  public static DeviceTags getInstance(){
    return instance;
  }
  
  /**
   * Returns the cached list when it parses to non-null; otherwise, and also when parsing throws,
   * it fetches payload.get.tags from the server and caches it. The result is null when there is no
   * cache and the SDK is not registered or the server returns nothing. It is an empty list when
   * the server JSON lacks the expected keys, or when an error escapes the fallback.
   */
  public ArrayList<String> getTags(){
    ArrayList <String> retVal = null;
    try{
      MelrerelLog.debug("getDeviceTags() Called");
      //Try to get device tags from cache...
      String oldValue =  SdkStateManager.getPreferences().getString("tags", null);
      try
      {
        ArrayList<String> value=(ArrayList<String>) JsonUtils.fromJson(oldValue);
        if (value!=null){
          MelrerelLog.debug("Melrerel Tags found in local device cache(tags) : "+value);
          retVal = value;
        }else{
          MelrerelLog.debug("No Melrerel Tags in local device cache,will get from server");   
          if (isSdkReady()) {
            JSONObject response=apiClient.getTags("get");
            if (response!=null)
            {
              try 
              {
                JSONObject getObj=response.getJSONObject("payload").getJSONObject("get");
                JSONArray array = getObj.getJSONArray("tags");
                ArrayList<String> serverTags=apiClient.toStringList(array);           
                SdkStateManager.setConfiguration("tags", serverTags);
                retVal = serverTags;
              } catch (JSONException e) {
                MelrerelLog.error("MelrerelSDK : No Tags from Server,failed to read payload. Check connectivity/networking.");
                MelrerelLog.error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-support.example) & Add LogCAT data to email.");
                retVal=new ArrayList<String>();
                e.printStackTrace();
              }
            }
          }
        }
      }  catch (Exception e) {
        // This branch repeats the server fetch above and is reached when the cached text cannot be
        // parsed.
        MelrerelLog.debug("Error Parsing Melrerel Tags in local device cache,will get from server");
        if (isSdkReady()) {
          JSONObject response=apiClient.getTags("get");
          if (response!=null){
            try 
            {
              JSONObject getObj=response.getJSONObject("payload").getJSONObject("get");
              JSONArray array = getObj.getJSONArray("tags");
              ArrayList<String> serverTags=apiClient.toStringList(array);           
              SdkStateManager.setConfiguration("tags", serverTags);
              retVal = serverTags;
            } catch (JSONException e1) {
              MelrerelLog.error("MelrerelSDK : No Tags from Server,failed to read payload. Check connectivity/networking.");
              MelrerelLog.error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-support.example) & Add LogCAT data to email.");
              retVal=new ArrayList<String>();
              e1.printStackTrace();   
            }
          }
        }else{
          MelrerelLog.error("MelrerelSDK : Failed to Get Device Tags. SDK is not ready");
          MelrerelLog.error("MelrerelSDK : Was the registration completed succesfully?");
        }
      }

    }catch (Exception e) {
      e.printStackTrace();
      retVal=new ArrayList<String>();
    }
    return retVal;
  }

  /**
   * Only tags already in the cache are sent for removal: with cache [a, b] and request [b, c], the
   * server gets remove [b], and on success the cache becomes [a]. Without a readable cache nothing
   * is sent and the call returns false. It returns true only when the server reports success.
   */
  public boolean removeTags (ArrayList<String> tagsToRemove){
    boolean retVal = false;
    try {
      MelrerelLog.debug("removeTagsFromDevice() Called");
      ArrayList<String> oldtagsList=null;
      String oldValue =  SdkStateManager.getPreferences().getString("tags", null);

      try{
        oldtagsList = (ArrayList<String>) JsonUtils.fromJson(oldValue);
        MelrerelLog.debug("Melrerel Cache Tags (" + oldtagsList.toString() + ") in local device cache,needs to check what to remove from (" +tagsToRemove.toString()+")");
      }catch (Exception e) {
        MelrerelLog.debug("No Melrerel Tags in local device cache to remove from server ("+tagsToRemove.toString()+")");
      }
      Object[] tagsWanted = tagsToRemove.toArray();
      JSONObject response;
      boolean success;
      ArrayList<String> tagsToDelete= new ArrayList<String>();

      if (oldtagsList!=null){
        for (int i=0;i<tagsWanted.length;i++){
          if(oldtagsList.contains(tagsWanted[i]))
          {
            tagsToDelete.add((String)tagsWanted[i]);
            // Removing each match from the working copy as it is found builds the list that is
            // saved on success.
            oldtagsList.remove((String)tagsWanted[i]);
          }
        }
      }

      if (isSdkReady()) {
        if (oldtagsList != null){
          // The remove request is sent even when no requested tag matched, in which case the list
          // sent is empty.
          response=apiClient.requestTags("remove",tagsToDelete);
          success = apiClient.isSuccess(response);
        }else{
          success = false;
        }
        if (success){
          SdkStateManager.setConfiguration("tags", oldtagsList);
          retVal = true;
        }else{
          MelrerelLog.error("MelrerelSDK : Failed to remove Device Tags on Server.");
          MelrerelLog.error("Melrerel : Reasons can be either bad network or removing illegal tags (non-existing)");
          MelrerelLog.error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-support.example) & Add LogCAT data to email.");
        }
      }else{
        MelrerelLog.error("MelrerelSDK : Failed to remove Device Tags. SDK is not ready");
        MelrerelLog.error("MelrerelSDK : Was the registration completed succesfully?");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return retVal;
  }

  /**
   * Returns true when the server accepts the new tags and the cache write succeeds, or when there
   * is nothing to send; otherwise it returns false.
   */
  public boolean addTags (ArrayList<String> tagsToAdd){
    boolean retVal = false;
    MelrerelLog.debug("addTagsToDevice() Called");
    ArrayList<String> appTags = null;

    try{
      String oldValue= SdkStateManager.getPreferences().getString("app_tags", null);
      appTags = (ArrayList<String>) JsonUtils.fromJson(oldValue);
    } catch (IOException e) {
      MelrerelLog.error("MelrerelSDK : Can't Load Apps Tags from Device Cache, Reason : " + e.getMessage());
    }

    if (appTags != null ){
      MelrerelLog.debug("ApposeeSDK : Apps Tags in Device Cache, Content : " + appTags.toString());      
    }else{
      MelrerelLog.error("MelrerelSDK : No Apps Tags in Device Cache");
      // When no app tags are cached they are fetched from the server, which also caches them. If
      // this still yields null, the contains calls below throw and the method ends in the outer
      // catch, returning false.
      appTags = this.getAppTags();
    }

    try {
      ArrayList<String> oldtagsList=null;
      String oldValue = SdkStateManager.getPreferences().getString("tags", null);
      try{
        oldtagsList = (ArrayList<String>) JsonUtils.fromJson(oldValue);
        MelrerelLog.debug("Melrerel Cache Tags (" + oldtagsList.toString() + ") in local device cache,needs to check what to add from (" +tagsToAdd.toString()+")");
      }catch (Exception e) {
        MelrerelLog.debug("No Melrerel Tags in local device cache,will set in server ("+tagsToAdd.toString()+")");
      }
      Object[] tagsWanted = tagsToAdd.toArray();
      JSONObject response;
      boolean success;
      ArrayList<String> tagsToSend= new ArrayList<String>();

      if (oldtagsList!=null)
      {
        // Each requested tag that is allowed and not yet cached is sent and added. A requested tag
        // outside the allowed set is dropped from the local list without a server call. For
        // example, with allowed [x, y], cache [y, z] and request [x, z], the method sends [x] and
        // leaves the list as [y, x].
        for (int i=0;i<tagsWanted.length;i++){
          if(appTags.contains(tagsWanted[i])){
            if(!oldtagsList.contains(tagsWanted[i])){
              tagsToSend.add((String)tagsWanted[i]);
              oldtagsList.add((String)tagsWanted[i]);
            }
          }
          else
          {
            if (oldtagsList.contains(tagsWanted[i]))
            {
              oldtagsList.remove((String)tagsWanted[i]);
            }
          }
        }
      }
      else
      {
        MelrerelLog.info("No oldTags Value");
        // With no readable cache the new list starts empty and holds only the allowed requested
        // tags.
        oldtagsList=new ArrayList<String>();
        for (int i=0;i<tagsWanted.length;i++){
          if(appTags.contains(tagsWanted[i]))
          {
            tagsToSend.add((String)tagsWanted[i]);
            oldtagsList.add((String)tagsWanted[i]);
          }
        }
      }

      if (tagsToSend.size() != 0 ){
        if (isSdkReady()) {
          response=apiClient.requestTags("set",tagsToSend);
          success = apiClient.isSuccess(response);
          if (success){
            MelrerelLog.info("MelrerelSDK : Added Tags Successfully To Server, will add to local cache");
            // The cache write result becomes the return value, so a server success with a failed
            // local save still returns false.
            success = SdkStateManager.setConfiguration("tags", oldtagsList);
            if (success){
              MelrerelLog.info("MelrerelSDK : Added Tags Successfully To Local SDK Cache");
            }else{
              MelrerelLog.warning("MelrerelSDK : Didnt Add Tags Successfully To Local SDK Cache");
            }
            retVal = success;
          }else{
            MelrerelLog.error("Melrerel : Failed to add Device Tags on Server. .");
            MelrerelLog.error("Melrerel : Reasons can be either bad network or adding illegal tags (existing or outside app scope)");
            MelrerelLog.error("Melrerel : If problem continues contact Melrerel Support (support@sdk-support.example) & Add LogCAT data to email.");
          }
        }else{
          MelrerelLog.error("MelrerelSDK : Failed to Add Device Tags. SDK is not ready");
          MelrerelLog.error("MelrerelSDK : Was the registration completed succesfully?");
        }
      }else{
        MelrerelLog.error("MelrerelSDK : Failed to Add Device Tags. No Tags to Add");
        // Having nothing to send counts as success. The local list is not saved in this branch, so
        // disallowed tags dropped from it stay in the cache.
        retVal = true;
      }
    }//try
    catch (Exception e) {
      MelrerelLog.error("MelrerelSDK : Failed to Add Device Tags. Exception Stack will be printed below");
      MelrerelLog.error("Melrerel : If problem continues contact Melrerel Support (support@sdk-support.example) & Add LogCAT data to email.");
      e.printStackTrace();
    }
    return retVal;
  }

  /**
   * 
   * @return List of App tags, null if not set 
   */
  public ArrayList<String> getAppTags(){
    final String methodName="getTagList";
    ArrayList<String> retList=null;
    try{
      MelrerelLog.debug(methodName +"() Called");
      if (isSdkReady()) {
        JSONObject response=apiClient.getTags("app_tags");
        if (response==null)
        {
          MelrerelLog.error("MelrerelSDK : Failed to get Application Tags on Server,failed to read payload. Check connectivity/networking.");
          MelrerelLog.error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-support.example) & Add LogCAT data to email.");
          return retList;
        }
        try 
        {
          JSONObject getObj=response.getJSONObject("payload");
          JSONArray array = getObj.getJSONArray("app_tags");
          retList=apiClient.toStringList(array);
          SdkStateManager.setConfiguration("app_tags", retList);

        } catch (JSONException e) {
          MelrerelLog.error("MelrerelSDK : No Application Tags from Server,failed to read payload. Check that you have set App Tags on Melrerel Dashboard.");
          MelrerelLog.error("MelrerelSDK : If problem continues contact Melrerel Support (support@sdk-support.example) & Add LogCAT data to email.");
          e.printStackTrace();
        }
      }
      else
      {
        MelrerelLog.error("MelrerelSDK : Failed to to get Application Tags. SDK is not ready");
        MelrerelLog.error("MelrerelSDK : Was the registration completed succesfully?");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      retList=null;
    }
    return retList;
  }
  /**
   * Checked before each server call rather than stored, so a registration completed after
   * construction is seen.
   */
  private static boolean isSdkReady() {
    return Melrerel.checkRegistration();
  }
}
