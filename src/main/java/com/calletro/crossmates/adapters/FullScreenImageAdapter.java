/*
 * Pages through image holders, each shown full screen. For each page, instantiateItem inflates the
 * "full_screen_image_activity" layout, hands its image view to the inherited setImage, adds the
 * page to the pager container and returns the layout as the page's key object.
 */
package com.calletro.crossmates.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImagePagerAdapter;
import com.calletro.util.OSUtil;

import java.util.ArrayList;

public class FullScreenImageAdapter extends ImagePagerAdapter {
	
	public FullScreenImageAdapter(Context context, ArrayList<ImageLoader.ImageHolder> imageHolders) {
		super(context, imageHolders, true);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageLoader.ImageHolder imageHolder = getItem(position);
		// Inflated without attaching (false) so the explicit addView below attaches it exactly
		// once.
		ViewGroup layout = (ViewGroup) inflater.inflate(OSUtil.getLayoutResourceIdentifier("full_screen_image_activity"), container, false);
		
		ImageView imageView = (ImageView) layout.findViewById(OSUtil.getResourceId("image"));
		
		setImage(imageHolder, imageView);
		
		container.addView(layout);
		
		return layout;
	}

	@Override
	public void onRequestSent(ImageLoader.ImageHolder holder) {
	}
}
