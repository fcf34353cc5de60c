package com.calletro.loader.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calletro.util.OSUtil;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list adapter of image holders. Its getView inflates the row layout the mapper names (when no
 * view is given to reuse) and loads the holder's image into the mapper's image view, showing the
 * placeholder drawable until it arrives. Subclasses bind the rest of the row.
 */
public class ImageBaseAdapter extends BaseAdapter {

    private static final String TAG = ImageBaseAdapter.class.getSimpleName();

    /**
     * animationFlags bit: loaded images fade in.
     */
    protected static final int fadeInAnimationFlag = 1;

    private static final int FADE_IN_MILLIS = 300;

    protected Context mContext;
    protected LayoutInflater inflater;
    protected Mapper mIdMapper;
    protected int animationFlags = 0;

    /**
     * Size the images are loaded in; 0 loads them in their own size.
     */
    protected int mImageWidth = 0;
    protected int mImageHeight = 0;

    private List<ImageLoader.ImageHolder> imageHolders;
    private final String placeholderName;

    /**
     * The holder each image view shows now (rows are reused while images load).
     */
    private final Map<ImageView, ImageLoader.ImageHolder> shownHolders = new WeakHashMap<>();

    /**
     * Names the row layout and the image view in it.
     */
    public static class Mapper {
        public String itemLayoutName;
        public int imageViewId;

        public Mapper(String itemLayoutName, int imageViewId) {
            this.itemLayoutName = itemLayoutName;
            this.imageViewId = imageViewId;
        }
    }

    public ImageBaseAdapter(Context context, List<ImageLoader.ImageHolder> imageHolders, Mapper mapper) {
        this(context, imageHolders, mapper, null);
    }

    /**
     * @param placeholderName drawable shown in the image view until the image loads, or null
     */
    public ImageBaseAdapter(Context context, List<ImageLoader.ImageHolder> imageHolders, Mapper mapper, String placeholderName) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.imageHolders = imageHolders;
        this.mIdMapper = mapper != null ? mapper : new Mapper(null, 0);
        this.placeholderName = placeholderName;
    }

    public List<ImageLoader.ImageHolder> getImageHolders() {
        return imageHolders;
    }

    public void setImageHolders(List<ImageLoader.ImageHolder> imageHolders) {
        this.imageHolders = imageHolders;
    }

    @Override
    public int getCount() {
        return imageHolders != null ? imageHolders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return imageHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(OSUtil.getLayoutResourceIdentifier(mIdMapper.itemLayoutName), parent, false);
        }
        View imageView = mIdMapper.imageViewId != 0 ? view.findViewById(mIdMapper.imageViewId) : null;
        if (imageView instanceof ImageView) {
            setImage(imageHolders.get(position), (ImageView) imageView);
        }
        return view;
    }

    /**
     * Shows the holder's image, loading it first when needed. A reused image view that has been
     * given another holder meanwhile keeps that one's image.
     */
    private void setImage(final ImageLoader.ImageHolder holder, final ImageView imageView) {
        shownHolders.put(imageView, holder);
        if (holder.getDrawable() != null) {
            imageView.setImageDrawable(holder.getDrawable());
            return;
        }
        imageView.setImageDrawable(getPlaceholder());
        ImageLoader loader = new ImageLoader(holder, new ImageLoader.APImageListener() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onRequestSent(ImageLoader.ImageHolder imageHolder) {
            }

            @Override
            public void onTaskComplete(ImageLoader.ImageHolder[] result) {
                if (shownHolders.get(imageView) == holder) {
                    imageView.setImageDrawable(holder.getDrawable());
                    if ((animationFlags & fadeInAnimationFlag) != 0) {
                        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                        fadeIn.setDuration(FADE_IN_MILLIS);
                        imageView.startAnimation(fadeIn);
                    }
                }
            }

            @Override
            public void handleException(Exception e) {
                // The placeholder stays.
            }
        });
        loader.loadScaledImages(mImageWidth, mImageHeight);
    }

    private Drawable getPlaceholder() {
        if (placeholderName == null) {
            return null;
        }
        int placeholderId = OSUtil.getDrawableResourceIdentifier(placeholderName);
        return placeholderId > 0 ? mContext.getResources().getDrawable(placeholderId) : null;
    }
}
