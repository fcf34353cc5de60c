/*
 * Sizes inbox preview rows and the select-feed logo, and fills a select-feed view with a
 * timeline's logo, background, title and description. getCrossmatesSettings reads settings JSON
 * from account extensions and copies it into AppData under a per-timeline key. The String overload
 * of setSelectCharacterView reads that copy back, so it finds settings only after
 * getCrossmatesSettings has stored them. Logo and background images are fetched through
 * ImageLoader. Their listeners put each drawable in a process-wide cache keyed by timeline id, so
 * later calls reuse it instead of fetching again. Large or xlarge screens choose the tablet image
 * URLs and the tablet size factor.
 */
package com.calletro.crossmates.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.CrossmatesSelectFeedSettings;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;

import java.util.HashMap;

public class CrossmatesUiUtil {
	
	/**
	 * Height-to-width ratio for landscape previews. PORTRAIT is computed from it once, when the
	 * class initialises, giving about 1.307. Assigning LANDSCAPE later does not change PORTRAIT.
	 */
	public static double IMAGE_ASPECT_RATIO_LANDSCAPE = 0.765;
	public static double IMAGE_ASPECT_RATIO_PORTRAIT = 1/IMAGE_ASPECT_RATIO_LANDSCAPE;
	
	/**
	 * Sizes the preview image, bottom strip and message container of an inbox row. Large and
	 * xlarge screens use a fixed 507x387 dp box (swapped when isLandscape is false). Other screens fill
	 * the screen width minus the avatar column and a right margin.
	 */
	public static void adjustInboxImageViewSizes(Context context, View view, boolean isLandscape ){
		
		ImageView previewImageView = (ImageView) view.findViewById(OSUtil.getResourceId("previewImage"));
		View bottonStripView = view.findViewById(OSUtil.getResourceId("share_strip"));
		ViewGroup messageContainer = (ViewGroup) view.findViewById(OSUtil.getResourceId("messageContainer"));
		RelativeLayout.LayoutParams layoutParams = null;
    	// Tablet branch: the preview box has a fixed size, and the strip and message container
    	// take its width.
    	if ( OSUtil.isXLargeScreen(context) || OSUtil.isLargeScreen(context)){
    		if ( isLandscape ){
        		 layoutParams = new RelativeLayout.LayoutParams(OSUtil.convertDPToPixels(507), OSUtil.convertDPToPixels(387));

    		}else{
           		 layoutParams = new RelativeLayout.LayoutParams(OSUtil.convertDPToPixels(387), OSUtil.convertDPToPixels(507));

        		 
    		}
	    	previewImageView.setAdjustViewBounds(true);	    	
	    	// The bottom strip spans the preview width, is 50 dp tall and is pinned to the
	    	// parent's bottom.
	    	RelativeLayout.LayoutParams bottomViewLp = new RelativeLayout.LayoutParams(layoutParams.width, OSUtil.convertDPToPixels(50));

	    	bottomViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	bottonStripView.setLayoutParams(bottomViewLp);
	    	
			RelativeLayout.LayoutParams messageContainerLP = new RelativeLayout.LayoutParams(layoutParams.width,RelativeLayout.LayoutParams.WRAP_CONTENT);
			messageContainerLP.addRule(RelativeLayout.BELOW,OSUtil.getResourceId("imageContainer"));
			messageContainer.setLayoutParams(messageContainerLP);
			// The margins are set on the params object the container already holds, so they apply
			// on its next layout. The left margin is converted from dp, but the top margin is 10
			// raw pixels.
			messageContainerLP.setMargins(OSUtil.convertDPToPixels(3), 10, 0, 0);	
			

    	}else{
			// The avatar width from getDimension is in pixels. Dividing by density turns it into
			// dp, 13 dp is added, and the sum is converted back to pixels. Example: 96 px at
			// density 2 gives 48 + 13 = 61 dp, which is 122 px.
			int imageContainerLeftMargin = OSUtil.convertDPToPixels((int) context.getResources().getDimension(OSUtil.getDimenResourceIdentifier("crossmates_inbox_avatar_width")) / OSUtil.getScreenDensity(context) + 13);
    		int imageContainerRightMargin = OSUtil.convertDPToPixels(20);
			int screenWidth = OSUtil.getScreenWidth(context);
			Log.d("check","screen width is "+screenWidth);
			// Example: 720 px screen minus 122 left and 40 right (20 dp at density 2) leaves 558.
			// Heights are then 426 with isLandscape true and 729 otherwise.
			int containerWidth = screenWidth - imageContainerLeftMargin - imageContainerRightMargin;
			Log.d("check","isLandscape is: "+isLandscape);

			if ( isLandscape){
				 layoutParams = new RelativeLayout.LayoutParams(containerWidth, (int)(containerWidth*IMAGE_ASPECT_RATIO_LANDSCAPE));
				
			}else{
				Log.d("check", "from dimens is " + (int) context.getResources().getDimension(OSUtil.getDimenResourceIdentifier("crossmates_inbox_avatar_width")));
				Log.d("check", "imageContainerLeftMargin is " + imageContainerLeftMargin);
				Log.d("check", "imageContainerRightMargin is " + imageContainerRightMargin);
				Log.d("check", "containerWidth is " + containerWidth);

				 layoutParams = new RelativeLayout.LayoutParams(containerWidth, (int)(containerWidth*IMAGE_ASPECT_RATIO_PORTRAIT));	        	
        	}
    		
    	}
    	// Both branches use CENTER_CROP, which fills the computed box and crops any overflow
    	// instead of letterboxing.
    	previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	previewImageView.setLayoutParams(layoutParams);    	

	}

	/**
	 * Reads the JSON that getCrossmatesSettings cached under the timeline's AppData key. If
	 * parsing yields no settings, the view is left unchanged.
	 */
	public static void setSelectCharacterView(View view, Context context, String timeline_id){
		String crossmatesSettingsJSON = AppData.getProperty(CROSSMATES_CUSOMIZATION_JSON_KEY + timeline_id);
		CrossmatesSelectFeedSettings settings = SerializationUtils.fromJson(crossmatesSettingsJSON, CrossmatesSelectFeedSettings.class);
		if(settings != null){
			setSelectCharacterView(view, context, settings, timeline_id);
		}		
	}
	
	/**
	 * Tries the timeline's own extension first, then the single shared legacy key. JSON found
	 * either way is cached in AppData for the view overload. Returns null when both keys are
	 * empty.
	 */
	public static CrossmatesSelectFeedSettings getCrossmatesSettings(String timeline_id){
		CrossmatesSelectFeedSettings crossmatesSettings = null;
		String crossmatesSettingsJSON = (String) AppData.getAPAccount().getExtension(CROSSMATES_CUSTOMIZATION + timeline_id);

		// Fall back to the old settings key if not found.
		if (StringUtil.isEmpty(crossmatesSettingsJSON)) {
			crossmatesSettingsJSON = (String) AppData.getAPAccount().getExtension(CROSSMATES_CUSTOMIZATION_OLD);
		}
		if (!StringUtil.isEmpty(crossmatesSettingsJSON)){
			AppData.setProperty(CROSSMATES_CUSOMIZATION_JSON_KEY + timeline_id,crossmatesSettingsJSON);
			crossmatesSettings = SerializationUtils.fromJson(crossmatesSettingsJSON, CrossmatesSelectFeedSettings.class);


		}
		return crossmatesSettings;		
	}

	/**
	 * A null view does nothing. crossmatesSettings is dereferenced whenever the title or subtitle
	 * view exists, or an image is not cached yet, so callers pass non-null settings.
	 */
	public static void setSelectCharacterView(View view, Context context, CrossmatesSelectFeedSettings crossmatesSettings, String timeline_id){
		if(view != null){
			
		    ImageView logoImageView = (ImageView) view.findViewById(OSUtil.getResourceId("logo"));
		    if(logoImageView != null){
		    	// On a cache hit the drawable is applied at once. On a miss the download runs and
		    	// its listener applies and caches the result later.
		    	Drawable drawable = SelectCharacterViewImages.getInstance().getLogo(timeline_id);
		    	if(drawable == null){
			    	String logoUrl = (OSUtil.isXLargeScreen() || OSUtil.isLargeScreen())?  crossmatesSettings.getLogo_tablet():  crossmatesSettings.getLogo_smartphone();
			    	ImageHolder imageHolder = new ImageHolder(logoUrl);
			  	    LogoLoaderListener logoLoaderListener = new LogoLoaderListener(logoImageView, timeline_id);
			  	    ImageLoader imageDownloader = new ImageLoader(imageHolder, logoLoaderListener); 			  	    	
			  	    imageDownloader.loadImages();
		    	}else{
		    		logoImageView.setImageDrawable(drawable);
		    	}
		  	    // Runs on both paths, so the logo view is sized before any download completes.
		  	    adjustSelectFeedLogImageViewSizes(context, logoImageView);
		    }
		    
		    View selectFeedContainer = view.findViewById(OSUtil.getResourceId("select_feed_container"));
		    if(selectFeedContainer != null){
		    	Drawable drawable = SelectCharacterViewImages.getInstance().getBackground(timeline_id);
		    	if(drawable == null){
			    	// The background takes the same path as the logo: a cached drawable if
			    	// present, otherwise the tablet or smartphone URL is downloaded and cached by
			    	// BackgroundLoaderListener.
			    	String backgruondUrl = (OSUtil.isXLargeScreen() || OSUtil.isLargeScreen())? crossmatesSettings.getBackground_image_tablet() : crossmatesSettings.getBackground_image_smartphone();
			    	ImageHolder imageHolder = new ImageHolder(backgruondUrl);
			  	    BackgroundLoaderListener backgroundLoaderListener = new BackgroundLoaderListener(selectFeedContainer, timeline_id);
			  	    ImageLoader imageDownloader = new ImageLoader(imageHolder, backgroundLoaderListener); 			  	    	
			  	    imageDownloader.loadImages();		    		
		    	}else{
		    		selectFeedContainer.setBackgroundDrawable(drawable);
		    	}
		    }
		    
		    TextView titleTextView = (TextView) view.findViewById(OSUtil.getResourceId("select_feed_title"));
		    if(titleTextView != null)
		    	titleTextView.setText(crossmatesSettings.getTitle());
		    
		    TextView subtitleTextView = (TextView) view.findViewById(OSUtil.getResourceId("select_feed_subtitle"));
		    if(subtitleTextView != null)
		    	subtitleTextView.setText(crossmatesSettings.getDescription());		    
		}
	}
	
	public static void adjustSelectFeedLogImageViewSizes(Context context, View view){
		// Tablets size against a 1280 reference width and other screens against 480. The resulting
		// factor is applied to the view's layout size.
		int factor = OSUtil.isXLargeScreen(context) || OSUtil.isLargeScreen(context) ? APUIUtils.calculateWidthSizeFactorByScreen(context, XLARGE) : APUIUtils.calculateWidthSizeFactorByScreen(context, NORMAL);
		APUIUtils.adjustViewLayoutSize(view, factor);
	}
	
	/**
	 * Singleton cache that maps a timeline id to a two-slot array. It is created lazily and shared
	 * by both listeners, and nothing in this file removes entries.
	 */
	private static class SelectCharacterViewImages{
		static SelectCharacterViewImages shareInstance = null;
		private HashMap<String, Drawable[]> dictionary;
		//index 0 - logo
		//index 1 - background
		
		
		public static SelectCharacterViewImages getInstance(){
			// The first call creates both the instance and its map, so the getters and setters can
			// assume the map exists.
			if(shareInstance == null){
				shareInstance = new SelectCharacterViewImages();
				shareInstance.dictionary = new HashMap<String, Drawable[]>();
			}				
			return shareInstance;
			
		}
		
		public Drawable getBackground(String timeline_id){			
			// Returns null for an unknown id and also for a known id whose background slot has not
			// been filled yet.
			return dictionary.containsKey(timeline_id)? dictionary.get(timeline_id)[1] : null;			
		}
		
		public void setBackground(Drawable background, String timeline_id){
			// Writes only the background slot. An existing logo for the id is kept, and a new
			// array starts with a null logo.
			if(dictionary.containsKey(timeline_id)){
				dictionary.get(timeline_id)[1] = background;
			}else{
				Drawable[] drawables = new Drawable[2];
				drawables[1] = background;
				dictionary.put(timeline_id, drawables);				
			}			
		}
		
		public Drawable getLogo(String timeline_id){			
			return dictionary.containsKey(timeline_id)? dictionary.get(timeline_id)[0] : null;			
		}
		
		public void setLogo(Drawable logo, String timeline_id){
			// Writes only the logo slot. An existing background for the id is kept, and a new
			// array starts with a null background.
			if(dictionary.containsKey(timeline_id)){
				dictionary.get(timeline_id)[0] = logo;
			}else{
				Drawable[] drawables = new Drawable[2];
				drawables[0] = logo;
				dictionary.put(timeline_id, drawables);				
			}			
		}

		
	}
	
	
	/**
	 * Applies a downloaded logo and caches it for the timeline. Exceptions are ignored, so the
	 * view keeps its previous image, nothing is cached, and the next setSelectCharacterView call
	 * downloads again.
	 */
	private static class LogoLoaderListener implements APImageListener{
		ImageView logoImageView;
		String timelineId;
		
		public LogoLoaderListener(ImageView logoImageView, String timeline_id){
			this.logoImageView = logoImageView;
			this.timelineId = timeline_id;
		}

		@Override
		public void handleException(Exception e) {			
		}

	  	@Override
	  	public void onTaskComplete(ImageHolder[] holders) {
	  		// Only the first holder is read, because the loader is built with exactly one
	  		// ImageHolder.
	  		if(holders[0] != null){
	  			logoImageView.setImageDrawable(holders[0].getDrawable());
	  			SelectCharacterViewImages.getInstance().setLogo(holders[0].getDrawable(), timelineId);
	  		}			
	  	}
	
	  	@Override
	  	public void onTaskStart() {			
	  	}
	  	
	  	@Override
	  	public void onRequestSent(ImageHolder holder) {			
	  	}

	}
	
	/**
	 * Same flow as LogoLoaderListener, but for the container background. The field named
	 * backgroundLoaderListener holds the target view.
	 */
	private static class BackgroundLoaderListener implements APImageListener{
		View backgroundLoaderListener;
		String timelineId;
		
		public BackgroundLoaderListener(View backgroundView, String timeline_id){
			this.backgroundLoaderListener = backgroundView;
			this.timelineId = timeline_id;
		}

		@Override
		public void handleException(Exception e) {			
		}

	  	@Override
	  	public void onTaskComplete(ImageHolder[] holders) {
	  		if(holders[0] != null){
	  			backgroundLoaderListener.setBackgroundDrawable(holders[0].getDrawable());	  		
	  			SelectCharacterViewImages.getInstance().setBackground(holders[0].getDrawable(), timelineId);
	  		}			
	  	}
	
	  	@Override
	  	public void onTaskStart() {			
	  	}
		
	  	@Override
	  	public void onRequestSent(ImageHolder holder) {			
	  	}
	  	
	}

    /**
     * Reference screen widths passed to APUIUtils.calculateWidthSizeFactorByScreen.
     */
    private static final int NORMAL = 480;
    private static final int XLARGE = 1280;

	
	/**
	 * The timeline id is appended directly to this prefix, giving one AppData entry per timeline.
	 */
	private static final String CROSSMATES_CUSOMIZATION_JSON_KEY = "crossmates customization json key";
	/**
	 * Legacy extension key with no timeline suffix, used only when the per-timeline extension is
	 * empty.
	 */
	private static String CROSSMATES_CUSTOMIZATION_OLD = "crossmates_characters_picker_page_settings";
	private static String CROSSMATES_CUSTOMIZATION = "crossmates_customization_";
	
	private static String EMPTY_JSON = "{}";

		
}
