/*
 * Supplies drawables for Html image tags. getDrawable returns a DrawableTarget straight away and
 * asks Picasso to load the source into it. When the bitmap arrives, the target wraps it and sizes
 * it by screen density. It then centres the image in the TextView's width and re-sets the view's
 * text so the view lays out again with the image. Contexts are held weakly, so nothing is loaded
 * or applied once the context is gone.
 */
package com.calletro.util.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.calletro.util.OSUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class ImageGetter implements Html.ImageGetter{
    private WeakReference<Context> weakContext;
    private TextView textView= null;
   	public ImageGetter(Context context, TextView textView) {
   		this.weakContext = new WeakReference<Context>(context);
   		this.textView= textView;
    }
    
    @Override
    public Drawable getDrawable(String source) {
    	// Until a bitmap loads, the target has empty bounds and draws nothing.
    	DrawableTarget drawableTarget = new DrawableTarget(weakContext.get(),textView);
    	Context context=weakContext.get();
    	if(context != null){
    		Picasso.with(context).load(source).into(drawableTarget);
    	}
    	return drawableTarget;

    }
    private class DrawableTarget extends BitmapDrawable implements Target {
        private Drawable drawable;
        private TextView targetView;
        private WeakReference<Context> contextRef;
        public DrawableTarget(Context context,TextView targetView){
            this.contextRef= new WeakReference<Context>(context);
            this.targetView= targetView;
        }

        @Override
        public void draw(Canvas canvas) {
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }
        
        public void applyDrawable(Drawable drawable){
            this.drawable = drawable;
            Context context= contextRef.get();
        	if(context != null){
                Rect computedRect = computeBounds(context, drawable);
                // Both get the same bounds: the text layout reads this wrapper's bounds, and draw
                // delegates to the inner drawable.
                drawable.setBounds(computedRect);
                setBounds(computedRect);
                if(targetView != null) {
                    // re-set the text so the view picks up the loaded image
                    targetView.setText(targetView.getText());
                }
        	}
        }
        
        private Rect computeBounds(Context context, Drawable drawable) {
    		float density = OSUtil.getScreenDensity();
    		// The view width is 0 before layout, and in that case the image is not centred.
    		int maxWidth = targetView.getWidth();
    		int scaleWidth= (int)(drawable.getIntrinsicWidth() * density);
    		int scaleHeight= (int)(drawable.getIntrinsicHeight() * density);
    		Rect imageRect = new Rect(0, 0, scaleWidth, scaleHeight);
    	
    		// Example: density 2 and a 100x50 image give 200x100; in a 500-wide view the offset is
    		// (500-200)/2 = 150. An image wider than the view is not scaled down.
    		if(maxWidth > scaleWidth) {
    			int addedToStart=(maxWidth-scaleWidth) / 2;
    			imageRect.offset(addedToStart,0);
    		}
    		return imageRect;
    	}
        @Override
        public void onBitmapLoaded(
                final Bitmap bitmap, Picasso.LoadedFrom from
        ) {
        	Context context= contextRef.get();
        	if(context != null){
        		// The bitmap is dropped if the context has already been collected.
        		BitmapDrawable drawable= new BitmapDrawable(context.getResources(), bitmap);
        		applyDrawable(drawable);
        	}

        }
        @Override
        public void onBitmapFailed(Drawable placeHolderDrawable) {}

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {}
    }

}
