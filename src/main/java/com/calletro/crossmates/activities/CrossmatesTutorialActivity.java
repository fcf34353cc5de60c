/*
 * Runs a paged tutorial with a row of indicator dots, a Next button and a close button. onCreate
 * attaches TutorialPagerAdapter to the pager and builds a dot and a spacer for each slide. On
 * every page change it rewrites the Next label and marks the dot for the new page. Next advances
 * one page, or closes the screen on the last page; close finishes at once.
 */
package com.calletro.crossmates.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.activities.base.APBaseFragmentActivity;
import com.calletro.crossmates.adapters.TutorialPagerAdapter;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

/**
 * Show tutorial slider
 * 
 * 
 */
public class CrossmatesTutorialActivity extends APBaseFragmentActivity {
	ViewPager tutorialPager;
	TutorialPagerAdapter pagerAdapter;
	/**
	 * Fixes how many indicator dots are built, while the page count itself comes from the adapter.
	 */
	public static final int NUM_OF_SLIDES = 4;
	public static final String SELECT_FEED_CLASS = "select_feed_class";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes true on large and xlarge screens and false otherwise.
		OSUtil.setActivityOrientation(this,
				(OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this)));

		setContentView(OSUtil.getLayoutResourceIdentifier("crossmates_tutorial"));
		pagerAdapter = new TutorialPagerAdapter(this);
		tutorialPager = (ViewPager) findViewById(OSUtil.getResourceId("tutorial_pager"));
		tutorialPager.setAdapter(pagerAdapter);
		final ViewGroup pageIndicator = (ViewGroup) findViewById(OSUtil
				.getResourceId("page_indicator"));
		final TextView nextButton = (TextView) findViewById(OSUtil
				.getResourceId("next_btn"));
		ImageView closeButton = (ImageView) findViewById(OSUtil
				.getResourceId("close_btn"));

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last page is the adapter count minus one, so Next finishes there instead of
				// advancing.
				if (tutorialPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
					finish();
				} else {
					tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1);
				}
			}
		});

		// Dots are 10 dp square. The spacers after them are 22 dp on large and xlarge screens and
		// 15 dp elsewhere.
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				OSUtil.convertDPToPixels(10), OSUtil.convertDPToPixels(10));
		LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
				(OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this)) ? OSUtil
						.convertDPToPixels(22) : OSUtil.convertDPToPixels(15),
				(OSUtil.isXLargeScreen(this) || OSUtil.isLargeScreen(this)) ? OSUtil
						.convertDPToPixels(22) : OSUtil.convertDPToPixels(15));
		
		for (int j = 0; j < NUM_OF_SLIDES; j++) {
			ImageView indicator = new ImageView(this);
			indicator.setImageResource(j == 0 ? OSUtil
					.getDrawableResourceIdentifier("crossmates_tutorial_indicator_selected")
					: OSUtil.getDrawableResourceIdentifier("crossmates_tutorial_indicator"));
			indicator.setLayoutParams(imageLayoutParams);
			pageIndicator.addView(indicator);
			// Always true inside this loop, so a spacer follows every dot, the last included. With
			// 4 slides the indicator ends up with 8 children.
			if (j < NUM_OF_SLIDES) {
				LinearLayout layout = new LinearLayout(this);
				layout.setLayoutParams(marginLayoutParams);
				pageIndicator.addView(layout);
			}
		}
		tutorialPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The label switches to the last-page text only on the final page.
				nextButton.setText(position == pagerAdapter.getCount() - 1 ? StringUtil
						.getTextFromKey("crossmates_tutorial_last_page_button")
						: StringUtil.getTextFromKey("crossmates_tutorial_button"));
				// Indicators sit at even child positions, spacers in between
				for (int i = 0; i < pageIndicator.getChildCount(); i++) {
					if (i % 2 == 0 && (pageIndicator.getChildAt(i) instanceof ImageView)) {
						ImageView indicator = (ImageView) pageIndicator.getChildAt(i);
						// With 8 children, integer division gives (8 + 1) / 2 = 4 slides. Dot i
						// stands for slide i / 2, so position 2 selects child 4.
						int numOfSlides = (pageIndicator.getChildCount() + 1) / 2;
						int currentSlideNumber = position % numOfSlides;
						indicator
								.setImageResource((i / 2) == currentSlideNumber ? OSUtil
										.getDrawableResourceIdentifier("crossmates_tutorial_indicator_selected")
										: OSUtil.getDrawableResourceIdentifier("crossmates_tutorial_indicator"));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	public static void launchTutorial(final Context context) {

		Intent intent = new Intent(context, CrossmatesTutorialActivity.class);
		context.startActivity(intent);
	}
}
