package com.calletro.genericapp.loaders;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

/**
 * Loads the image of an ImageHolder into an ImageView, optionally at a given size and with a
 * placeholder drawable named by resource name. A holder without a url shows the placeholder.
 */
public class CustomImageLoader {

    private static final String TAG = CustomImageLoader.class.getSimpleName();

    private final ImageView imageView;
    private final ImageLoader.ImageHolder imageHolder;
    private final ImageLoader.APImageListener listener;
    private final String placeHolderName;

    public CustomImageLoader(ImageView imageView, ImageLoader.ImageHolder imageHolder) {
        this(imageView, imageHolder, null, null);
    }

    /**
     * @param listener        told when the image was shown or failed; may be null.
     * @param placeHolderName name of a drawable shown while loading; may be null.
     */
    public CustomImageLoader(ImageView imageView, ImageLoader.ImageHolder imageHolder,
                             ImageLoader.APImageListener listener, String placeHolderName) {
        this.imageView = imageView;
        this.imageHolder = imageHolder;
        this.listener = listener;
        this.placeHolderName = placeHolderName;
    }

    /**
     * Loads the image at the size of the view.
     */
    public void loadImage() {
        loadImage(0, 0);
    }

    /**
     * Loads the image scaled to width x height pixels; 0 for either keeps the view's size.
     */
    public void loadImage(int width, int height) {
        int placeHolderId = StringUtil.isEmpty(placeHolderName) ? 0 : OSUtil.getDrawableResourceIdentifier(placeHolderName);
        String url = imageHolder != null ? imageHolder.getUrl() : null;

        if (StringUtil.isEmpty(url)) {
            if (placeHolderId > 0) {
                imageView.setImageResource(placeHolderId);
            }
            return;
        }

        DrawableRequestBuilder<String> request = Glide.with(imageView.getContext()).load(url);
        if (placeHolderId > 0) {
            request = request.placeholder(placeHolderId);
        }
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                APLogger.warn(TAG, "Image load failed: " + model);
                if (listener != null) {
                    listener.handleException(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener != null) {
                    listener.onTaskComplete(new ImageLoader.ImageHolder[]{imageHolder});
                }
                return false;
            }
        }).into(imageView);
    }

    /**
     * Cancels any load running for the view.
     */
    public static void clear(ImageView imageView) {
        Glide.clear(imageView);
    }
}
