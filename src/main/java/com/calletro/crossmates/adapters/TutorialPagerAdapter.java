/*
 * Supplies the pages of a fixed tutorial pager. The constructor builds the page list once from
 * string keys and drawable names, and getCount reports its size. Each instantiateItem inflates a
 * fresh page layout and fills it from that list. The returned view doubles as the page key, which
 * destroyItem removes and isViewFromObject matches by equality.
 */
package com.calletro.crossmates.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.crossmates.utils.CrossmatesTextUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter {
	
	/**
	 * One tutorial page: a title used as a format pattern, an optional bottom text (null hides it)
	 * and a drawable resource id.
	 */
	private static class TutorialPage {
		String title;
		String bottomText;
		int imageResource;
		
		public TutorialPage(String title, String bottomText, int imageResource) {
			this.title = title;
			this.bottomText = bottomText;
			this.imageResource = imageResource;
		}
	}

	ArrayList<TutorialPage> pages = new ArrayList<TutorialPage>();
	Context context;
	
	public TutorialPagerAdapter(Context context) {
		this.context = context;
		
		
		// Page order here is the order shown in the pager. The third and fourth pages pass null
		// bottom text, so only the first two show a bottom line.
		pages.add(new TutorialPage(StringUtil.getTextFromKey("crossmates_tutorial_first_top"), StringUtil.getTextFromKey("crossmates_tutorial_first_bottom"), OSUtil.getDrawableResourceIdentifier("crossmates_tutorial_illustration1")));
		pages.add(new TutorialPage(StringUtil.getTextFromKey("crossmates_tutorial_second_top"), StringUtil.getTextFromKey("crossmates_tutorial_second_bottom"), OSUtil.getDrawableResourceIdentifier("crossmates_tutorial_illustration2")));
		pages.add(new TutorialPage(StringUtil.getTextFromKey("crossmates_tutorial_third_top"), null, OSUtil.getDrawableResourceIdentifier("crossmates_tutorial_illustration3")));
		pages.add(new TutorialPage(StringUtil.getTextFromKey("crossmates_tutorial_forth_top"), null, OSUtil.getDrawableResourceIdentifier("crossmates_tutorial_illustration4")));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = OSUtil.getLayoutInflater(context);
		View layout = inflater.inflate(OSUtil.getLayoutResourceIdentifier("crossmates_tutorial_page"), container, false);
		
		TextView upperText = (TextView) layout.findViewById(OSUtil.getResourceId("upper_text"));
		CrossmatesTextUtil.setCrossmatesTypeface(upperText, CrossmatesTextUtil.TextType.REGULAR);
		TextView bottomText = (TextView) layout.findViewById(OSUtil.getResourceId("bottom_text"));
		CrossmatesTextUtil.setCrossmatesTypeface(bottomText, CrossmatesTextUtil.TextType.REGULAR);
		ImageView image = (ImageView) layout.findViewById(OSUtil.getResourceId("image"));
		
		// The title is a format pattern filled with the name of
		// FeedUtil.getCrossmatesFirstTimeLine(). A title with no placeholder simply ignores the
		// extra argument.
		upperText.setText(String.format(pages.get(position).title, FeedUtil.getCrossmatesFirstTimeLine().getName()));
		
		if (pages.get(position).bottomText != null) {
			bottomText.setText(pages.get(position).bottomText);
		}
		else {
			// Each page is inflated fresh, so hiding the bottom text here never carries over to
			// another page.
			bottomText.setVisibility(View.GONE);
		}
		
		image.setImageResource(pages.get(position).imageResource);
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page layout itself as the key object.
		return view.equals(object);
	}
}
