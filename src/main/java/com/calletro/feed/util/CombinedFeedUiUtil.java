package com.calletro.feed.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calletro.feed.adapter.CombinedFeedAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.APImageListener;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.OSUtil;

/**
 * Sizes and images of the media of combined feed rows.
 */
public class CombinedFeedUiUtil {

    /**
     * Loads the image; the view stays hidden until the listener shows it.
     */
    public static void loadImage(Context context, ImageView imageView, ImageHolder holder, APImageListener listener) {
        imageView.setVisibility(View.INVISIBLE);
        new ImageLoader(holder, listener).loadImages();
    }

    /**
     * Sizes the row's media for an image of unknown size.
     */
    public static void adjustVideoImageSizes(Context context, View row, int type, boolean isTablet) {
        adjustVideoImageSizes(context, row, type, 0, 0, false, isTablet);
    }

    /**
     * Gives the row's media container the height of the image at the row's width (half the
     * screen on tablets, the whole screen on phones). Without a known size it takes the shape of
     * the row type: square for Instagram, 16:9 otherwise.
     */
    public static void adjustVideoImageSizes(Context context, View row, int type, int width, int height,
                                             boolean hasSize, boolean isTablet) {
        View container = row.findViewById(OSUtil.getResourceId("media_thumbnail_container"));
        if (container == null || container.getLayoutParams() == null) {
            return;
        }
        int rowWidth = OSUtil.getScreenWidth(context) / (isTablet ? 2 : 1);
        if (hasSize) {
            container.getLayoutParams().height = rowWidth * height / width;
        } else if (type == CombinedFeedAdapter.FeedCellType.Instagram.ordinal()) {
            container.getLayoutParams().height = rowWidth;
        } else {
            container.getLayoutParams().height = rowWidth * 9 / 16;
        }
        container.requestLayout();
    }
}
