/*
 * Fills an ImageView with a loaded thumbnail. User images are shown at once; other images fade in
 * over 800 ms and are made visible when the fade ends. A failed non-user load is retried once from
 * originalUrl through a new listener with retry off, and a failure there shows the placeholder
 * drawable.
 */
package com.calletro.feed.util.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.app.CustomApplication;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.OSUtil;

public class ThumbnailLoaderListener implements APImageListener{

	ImageView imageView;
	boolean isUser = false;
	boolean isVideoEvent;
    /**
     * When false, a failure shows the placeholder instead of retrying.
     */
    boolean retry = true;
    String originalUrl;

    public ThumbnailLoaderListener(ImageView imageView, boolean isUser, boolean retry, String originalUrl){
		this.imageView = imageView;
		this.isUser = isUser;
        this.retry = retry;
        this.originalUrl = originalUrl;
	}

	@Override
	public void handleException(Exception e) {
        // Example: the first listener (isUser false, retry true) fails and starts a new load; that
        // listener has retry false, so its failure shows the placeholder. A user image with retry
        // true just stays as it was.
        if(!isUser && retry) {
            ImageHolder imageHolder = new ImageHolder(originalUrl);
            // originalUrl is null here because a listener with retry off never reloads.
            ImageLoader imageLoader = new ImageLoader(imageHolder, new ThumbnailLoaderListener(imageView, false, false, null));
            imageLoader.loadImages();
        } else if (!retry){
            int placeholderId = OSUtil.getDrawableResourceIdentifier("combined_feed_image_placeholder");
            // Resolves the placeholder by name through the application context's resources.
            imageView.setImageDrawable(CustomApplication.getAppContext().getResources().getDrawable(placeholderId));
        }
	}

	@Override
	public void onTaskComplete(ImageHolder[] result) {
			if(isUser) {
                imageView.setImageDrawable(result[0].getDrawable());
                imageView.setVisibility(View.VISIBLE);
			}
			else{
				// Fades from fully transparent to fully opaque.
				AlphaAnimation ani = new AlphaAnimation(0,1);
				ani.setDuration(800);
				
				ani.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
                        imageView.setVisibility(View.VISIBLE);
					}
				});
				
				// The drawable is set before the fade starts, so the fade reveals the new image.
				Drawable d  = result[0].getDrawable();
				imageView.setImageDrawable(d);
				imageView.setAnimation(ani);
				imageView.startAnimation(ani);
			}
		
	}
	
	/**
	 * Sets the view's height from its current width and the drawable's aspect ratio, filling the
	 * parent's width. Example: a 400x300 drawable in a 1080-px-wide view gives ratio 0.75 and
	 * height 810; a view not yet laid out has width 0, giving height 0.
	 */
	private void adjustImageViewBound(Drawable d , ImageView view){
		float imageHeight = d.getIntrinsicHeight();
		float imageWidth = d.getIntrinsicWidth();
		
		float aspectRatio = imageHeight/imageWidth;
		
		float imageViewWidth = imageView.getWidth();
		int newHeight = (int) (aspectRatio*imageViewWidth);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);
		imageView.setLayoutParams(params);
	}
	
	@Override
	public void onTaskStart() {
	}

	@Override
	public void onRequestSent(ImageHolder holder) {
		
		
	}

}
