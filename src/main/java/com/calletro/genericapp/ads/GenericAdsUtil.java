package com.calletro.genericapp.ads;

import android.app.Activity;

import com.calletro.model.APCategory;
import com.calletro.model.APModel;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ads.interstitial.APInterstitialUtil;
import com.calletro.util.ads.interstitial.InterstitialListener;
import com.calletro.util.ui.APUIUtils;

public class GenericAdsUtil {

	private static String TAG = GenericAdsUtil.class.getSimpleName();
	
	
	
    /**
     * Tries to retrieve a live pre-roll ad unit ID from the account. First tries to
     * retrieve it from the channel extensions within the account, falling back on the
     * default value otherwise.
     *
     * @param channelId the channel id.
     * @return the closest match to the account's pre-roll ad unit ID or null if one could 
     * 		 not be found.
     */
	public static String getPreRollAdUnit(String channelId) {
		boolean isTabletBehavior = APUIUtils.shouldUseTabletBehavior();
		// Channel key first, e.g. channelId "42" gives "preroll_live_42"; a null channelId gives
		// "preroll_live_null".
		String preRollObject = (String) AppData.getAPAccount().getExtension(
									"preroll_live_" + channelId);
		// Falls back to a per-device key only when the channel key gives nothing.
		if(StringUtil.isEmpty(preRollObject))
		{
			String prerollKey =  isTabletBehavior ?
					"preroll_live_android_tablet" : "preroll_live_android_phone";
					
			preRollObject = (String)AppData.getAPAccount().getExtension(prerollKey); 
		}
		
		return preRollObject;
	}
	
	/**
	 * Returns the interstitial ad unit for the given channel, or an empty string if there is no channel.
	 */
	public static String getInterstitialAdUnit(APCategory channel) {
	    if (channel != null) {
	        if (APUIUtils.shouldUseTabletBehavior()) {
	        	return (String) channel.getExtension("interstitial_android_tablet");
	        } else {
	        	return (String) channel.getExtension("interstitial_android_phone");
	        }
	    } else {
	    	return "";
	    }
	}

	
	 /**
	  * Only APCategory models can show an interstitial; null and other models return false.
	  */
	 public static boolean displayInterstitial(Activity activity, APModel model)
	 {		
		 if(model != null)
		 {
			 if(model instanceof APCategory)
			 {
				 APCategory category = (APCategory)model;
				 return launchInterstitialActivity(activity, GenericAdsUtil.getInterstitialAdUnit(category));
			 }
		 }
		 return false;
	 }
	
	  /**
	   * True means the load was requested, not that an ad was shown; both listener callbacks do
	   * nothing.
	   */
	  public static boolean launchInterstitialActivity(Activity activity, String interstitialAdUnit) {
		  boolean launched = false;
		  if (StringUtil.isNotEmpty(interstitialAdUnit) && OSUtil.isGoogleLibsSupported(activity)) {
		      APInterstitialUtil.loadInterstitial(activity, interstitialAdUnit, isInterstitial(), new InterstitialListener() 
		      {
		  		@Override
		  		public void onAdLoadFailure() 
		  		{
		  		}

		  		@Override
		  		public void onAdClosed() 
		  		{
		  		}

		  	});
		      
		      launched = true;
		  }
		  
		    return launched;
	  }
	  
	    /**
	     * Returns true if the interstitial type is enabled either in the
	     * account extensions or in the app properties.
	     */
	    private static boolean isInterstitial() {
	    	// The account extension wins; the app property is checked only when it is not true.
	    	if(AppData.getAPAccount().getBooleanExtension("google_adunit_interstitial_type") == true)
	    	{
	    		return true;
	    	}
	    	if(AppData.getBooleanProperty("isInterstitial") == true)
	    	{
	    		return true;
	    	}
	    	return false;
	    }
}
