/*
 * Supplies the app's banner setup by overriding DefaultBannerConfiguration hooks. When the account
 * lists at least one ad provider, the main and show screens use a generic ad unit read from
 * account extensions for tablet or phone; otherwise they defer to the parent class. Feed banners
 * always go through APBannerViewController with a pattern string looked up by resource name, and
 * crossmates banners are left empty.
 */
package com.calletro.genericapp.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.calletro.app.DefaultBannerConfiguration;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.banner.APBannerViewController;

/**
 * Custom resource identifying the ad-units for the generic app's banners.
 *
 */
public class GenericAppDefaultBanners extends DefaultBannerConfiguration 
{
	/**
	 * Overridden with an empty body, so no crossmates banners are added.
	 */
	@Override
	public void populateCrossmatesBanners(Context context, ViewGroup bannerLinearLayout)
	{
	}

  @Override
  public void populateFeedBanners(Context context,
		  ViewGroup bannerLinearLayout, String feedId) 
  {
		String uq_feed_banner_str = context.getString(OSUtil.getStringResourceIdentifier("combined_feed_banner_replacement_pattern"));
		
		
		// A null string falls back to an empty one before it is passed to the controller.
		uq_feed_banner_str = (uq_feed_banner_str == null) ?  "" : uq_feed_banner_str;
		
		// The feed id is passed in the argument position that displayBanner uses for the ad unit.
		new APBannerViewController(context, bannerLinearLayout,null,null, feedId, uq_feed_banner_str ).displayBanners();
 }

	@Override
	public void populateGenericAppMainActivityBanners(final Context context,
			final ViewGroup bannerLinearLayout) 
	{
		if(AppData.getInstance().getAccount().getAdProviders().size() >0)
		{
			displayBanner(context, bannerLinearLayout, getGenericAdUnitID());
		}
		else
		{
			super.populateGenericAppMainActivityBanners(context, bannerLinearLayout);
		}

	}

	protected void displayBanner(final Context context,
			final ViewGroup bannerLinearLayout,
			String bannersAdUnit)
	{
		// Banners are shown only when the context is a GenericBaseFragmentActivity; the controller
		// is stored in that activity's bannerController field, and the ZeroSize no-ad behaviour is
		// set before displayBanners is called.
		if (context instanceof GenericBaseFragmentActivity) 
		{
			((GenericBaseFragmentActivity) context).bannerController = new APBannerViewController(
					context, bannerLinearLayout, null, null, bannersAdUnit,
					"%@");
			((GenericBaseFragmentActivity) context).bannerController
					.setNoAdBehaviour(APBannerViewController.NoAdBehaviour.ZeroSize);
			((GenericBaseFragmentActivity) context).bannerController
					.displayBanners();
		}
	}

	@Override
	public void populateGenericAppShowActivityBanners(final Context context,
			final ViewGroup bannerLinearLayout, final String bannersAdUnit)
	{

		if(AppData.getInstance().getAccount().getAdProviders().size() > 0)
		{
			String banner = bannersAdUnit;
			// An empty ad unit from the caller falls back to the generic tablet or phone unit from
			// the account.
			if(StringUtil.isEmpty(bannersAdUnit))
			{
				banner = getGenericAdUnitID();
			}
			
			displayBanner(context, bannerLinearLayout, banner);
		}
		else
		{
			super.populateGenericAppShowActivityBanners(context, bannerLinearLayout, bannersAdUnit);
		}
	}
	
	/**
	* 
	* @return String adunit id or null
	*/
	private String getGenericAdUnitID()
	{
		String adUnitID = APUIUtils.shouldUseTabletBehavior() ?
				(String)AppData.getAPAccount().getExtension("generic_tablet_banner")
				:
				(String)AppData.getAPAccount().getExtension("generic_smart_phone_banner");
		
		return adUnitID;
	}


}
