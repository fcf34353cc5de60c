/*
 * Shows one atom entry as an article screen. It reads the entry and the analytics screen name from
 * the launching intent and adds the article fragment only on a fresh creation. When the entry has
 * advertisement data, it also fills a custom banner and launches an interstitial.
 * launchArticleAtomActivity writes the same two extra keys that onCreate reads, so the keys must
 * stay in step.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.ads.GenericAdsUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.util.ui.APUIUtils;

public class ArticleAtomActivity extends GenericBaseFragmentActivity{
	
	public static final String TAG = ArticleAtomActivity.class.getSimpleName();

	/**
	 * Null when the intent has no entry extra; every advertisement access below checks this first.
	 */
	protected APAtomEntry mAtomEntry;
	private String screenName;
	//Sets the default value of the variable to false - means that there is No custom ad
	private boolean isExistsCustomBanner = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APUIUtils.setOrientation(this);			
		APUIUtils.hidingStatusBar(this);
		
		Intent intent = getIntent();
		mAtomEntry = (APAtomEntry) intent
				.getSerializableExtra("gallery_entry_key");
		screenName = intent.getStringExtra("analytics_screen_name");
		
		// After recreation the fragment manager restores the existing fragment, and adding another
		// one here would stack a duplicate article.
		if(savedInstanceState == null) {
			Fragment articleFragment = GenericFragmentUtil.getArticleFragment(this, mAtomEntry);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.article_fragment, articleFragment);
			ft.commit();
		}
		
		initCustomBanner();
		
		if (mAtomEntry != null && mAtomEntry.getAdvertisement() != null) {
			// interstitialViewed is inherited from the base class and stores whether the
			// interstitial launch happened.
			interstitialViewed = GenericAdsUtil.launchInterstitialActivity(this,
					mAtomEntry.getAdvertisement().getInterstitialUnitId());
		}
	}
	
	/**
	 * @returns resource Id of the main view.
	 */
	@Override
	protected int getContentViewResourceId() {
		return R.layout.article_screen_layout;
	}
	
	public static void launchArticleAtomActivity(Context context,
			APAtomEntry entry, String screenName) {
		
		// Launch the ArticleAtomActivity for the given entry

		Intent intent = new Intent(context, ArticleAtomActivity.class);
		intent.putExtra("gallery_entry_key", entry);
		intent.putExtra("analytics_screen_name", screenName);
		
		// When the context is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK to start an
		// activity, and no result comes back.
		if(context instanceof ArticleAtomActivity){
			((ArticleAtomActivity)context).startActivityForResult(intent, 336);
		}else{
			if(context instanceof Activity){
				((Activity)context).startActivityForResult(intent, 336);
			}else{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}


    }
	


	@Override
	public void onResume() {
		super.onResume();
		
		// screenName is null when the launcher passed no screen name extra.
		AnalyticsAgentUtil.setScreenView("ATOM Article", screenName);
	}
	
	@Override
	protected boolean shouldUseDefaultBanner() {
		// Tells the base class to fall back to its default banner unless initCustomBanner set up a
		// custom one.
		return !isExistsCustomBanner;
	}

	private void initCustomBanner() {
		// Without a banner unit id, isExistsCustomBanner stays false and the default banner is
		// used.
		if (mAtomEntry == null || mAtomEntry.getAdvertisement() == null
				|| mAtomEntry.getAdvertisement().getBannerUnitId() == null){
			return;
		}
		
		View bannerBase = findViewById(R.id.banner);
		
		String bannerUnit = mAtomEntry.getAdvertisement().getBannerUnitId();
		
		//populate the banner views for the custom ad
		APDynamicConfiguration.getBannerConfiguration()
				.populateGenericAppShowActivityBanners(this, (ViewGroup) bannerBase, bannerUnit);
		//set the variable to true - means custom ad was found
		isExistsCustomBanner = true;
	}

	@Override
	public int getFragmentContainerID() {
		return R.id.article_fragment;
	}
}
