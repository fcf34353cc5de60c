package com.calletro.loader.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A pager adapter of image holders. When infinite, the pages cycle: the pager gets many
 * positions, each showing item position % count, and starts in the middle so it can be swiped
 * both ways. Subclasses create the pages and show images with setImage.
 */
public abstract class ImagePagerAdapter extends PagerAdapter implements ImageLoader.APImageListener {

    /**
     * How many times the items repeat in an infinite pager.
     */
    private static final int CYCLES = 1000;

    protected Context context;
    protected LayoutInflater inflater;

    private final ArrayList<ImageLoader.ImageHolder> imageHolders;
    private final boolean infinite;

    /**
     * The holder each image view shows.
     */
    private final Map<ImageView, ImageLoader.ImageHolder> imageViews = new WeakHashMap<>();

    public ImagePagerAdapter(Context context, ArrayList<ImageLoader.ImageHolder> imageHolders, boolean infinite) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageHolders = imageHolders != null ? imageHolders : new ArrayList<ImageLoader.ImageHolder>();
        this.infinite = infinite;
    }

    /**
     * The number of items (pages of one cycle).
     */
    public int getCyclicCount() {
        return imageHolders.size();
    }

    @Override
    public int getCount() {
        return infinite && getCyclicCount() > 1 ? getCyclicCount() * CYCLES : getCyclicCount();
    }

    /**
     * The item index shown at a pager position.
     */
    public int translateCyclicPosition(int position) {
        return getCyclicCount() == 0 ? 0 : position % getCyclicCount();
    }

    /**
     * Where the pager starts: the first item of the middle cycle, or 0.
     */
    public int getFirstItemPosition() {
        return getCount() > getCyclicCount() ? getCyclicCount() * (CYCLES / 2) : 0;
    }

    public ImageLoader.ImageHolder getItem(int position) {
        return imageHolders.get(translateCyclicPosition(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Shows the holder's image in the view, loading it first when needed.
     */
    protected void setImage(ImageLoader.ImageHolder holder, ImageView imageView) {
        imageViews.put(imageView, holder);
        if (holder.getDrawable() != null) {
            imageView.setImageDrawable(holder.getDrawable());
        } else {
            new ImageLoader(holder, this).loadImages();
        }
    }

    @Override
    public void onTaskStart() {
    }

    /**
     * The page's image view stays empty (hidden) while its image loads.
     */
    @Override
    public void onRequestSent(ImageLoader.ImageHolder holder) {
        for (Map.Entry<ImageView, ImageLoader.ImageHolder> entry : imageViews.entrySet()) {
            ImageView imageView = entry.getKey();
            if (imageView != null && holder.equals(entry.getValue())) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onTaskComplete(ImageLoader.ImageHolder[] holders) {
        for (ImageLoader.ImageHolder holder : holders) {
            for (Map.Entry<ImageView, ImageLoader.ImageHolder> entry : imageViews.entrySet()) {
                ImageView imageView = entry.getKey();
                if (imageView != null && holder.equals(entry.getValue())) {
                    imageView.setImageDrawable(holder.getDrawable());
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A page whose image failed shows its view without an image.
     */
    @Override
    public void handleException(Exception e) {
        for (ImageView imageView : imageViews.keySet()) {
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
