package com.calletro.loader.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Puts the loaded image of a holder into an image view, or a default drawable while it loads and
 * when it fails. The view is changed only while its tag is still the holder's image id, since
 * list rows are reused for other holders while images load.
 */
public class ImageLoaderListener implements AsyncTaskListener<ImageLoader.ImageHolder[]> {

    private static final String TAG = ImageLoaderListener.class.getSimpleName();

    private final ImageView imageView;
    private final String imageId;
    private final ImageLoader.ImageHolder holder;
    private final Drawable defaultDrawable;

    /**
     * @param imageId         the tag the image view has while it shows this holder
     * @param defaultDrawable shown until the image loads and when it fails; may be null
     */
    public ImageLoaderListener(ImageView imageView, String imageId, ImageLoader.ImageHolder holder, Drawable defaultDrawable) {
        this.imageView = imageView;
        this.imageId = imageId;
        this.holder = holder;
        this.defaultDrawable = defaultDrawable;
    }

    @Override
    public void onTaskStart() {
        if (isStillShown()) {
            imageView.setImageDrawable(defaultDrawable);
        }
    }

    @Override
    public void onTaskComplete(ImageLoader.ImageHolder[] result) {
        if (isStillShown() && holder.getDrawable() != null) {
            imageView.setImageDrawable(holder.getDrawable());
        }
    }

    @Override
    public void handleException(Exception e) {
        APLogger.debug(TAG, "Image " + imageId + " not loaded, default kept");
        if (isStillShown()) {
            imageView.setImageDrawable(defaultDrawable);
        }
    }

    private boolean isStillShown() {
        Object tag = imageView.getTag();
        return tag == null ? imageId == null : tag.equals(imageId);
    }
}
