package com.calletro.genericapp.utils;

import android.widget.ImageView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.util.List;

/**
 * Utility class for top level category
 */
public class TopLevelCategoryUtils {

  /**
   * Get the top level category name.
   *
   * @param categoryId The category id.
   */
  public static String getTopLevelCategoryName(String categoryId) {
    // Returns "" rather than null when the id is empty or no category matches.
    String value = "";
    if (!StringUtil.isEmpty(categoryId)) {
      APCategory topLevelCategory = getTopLevelCategory(AppData.getContentCategory(), categoryId);
      if (topLevelCategory != null) {
        value = topLevelCategory.getName();
      }
    }
    return value;
  }

  /**
   * Get the top level category image url.
   *
   * @param categoryId The category id.
   */
  public static String getTopLevelCategoryImageURL(String categoryId) {
    // Uses "channel_logo_thumbnail" as the default image type.
    return getTopLevelCategoryImageURL(categoryId, "channel_logo_thumbnail");
  }

  /**
   * Get the top level category image url.
   *
   * @param categoryId The category id.
   * @param imageType  Type of image.
   */
  public static String getTopLevelCategoryImageURL(String categoryId, String imageType) {
    String value = "";
    if (!StringUtil.isEmpty(categoryId)) {
      APCategory topLevelCategory = getTopLevelCategory(AppData.getContentCategory(), categoryId);
      if (topLevelCategory != null) {
        value = topLevelCategory.getImage_json(imageType);
      }
    }
    return value;
  }

  /**
   * Get the top level category from an API category.
   *
   * @param category   Contains the categories
   * @param categoryId Current category id.
   */
  private static APCategory getTopLevelCategory(APCategory category, String categoryId) {
    // Only the direct children of the given category are searched, not deeper levels. If several
    // children share the id, the last one wins.
    APCategory topLevelCategory = null;
    if (category != null) {
      List<APCategory> children = category.getChildren();
      for (APCategory appCategory : children) {
        if (appCategory.getId().equals(categoryId)) {
          topLevelCategory = appCategory;
        }
      }
    }
    return topLevelCategory;
  }

  /**
   * Listener for top level category's logo loader.
   */
  public static class TopLevelCategoryLogoLoaderListener implements ImageLoader.APImageListener {

    private String mItemId;
    private ImageView mImageView;

    /**
     * Constructor for the listener.
     * @param imageView Container for the image.
     * @param itemId Top level category ID
     */
    public TopLevelCategoryLogoLoaderListener(ImageView imageView, String itemId) {
      mItemId = itemId;
      mImageView = imageView;
    }
    @Override
    public void onTaskComplete(ImageLoader.ImageHolder[] imageHolders) {
      // The view's tag must hold the item id as a String. If the view has since been reused for
      // another item, the tag differs and the loaded image is dropped.
      String tag = (String) mImageView.getTag();
      if (mItemId.equals(tag)) {
        // Only the first returned holder is used.
        mImageView.setImageDrawable(imageHolders[0].getDrawable());
      }
    }

    /**
     * These callbacks are intentionally empty. A failed load leaves the current image unchanged.
     */
    @Override
    public void onTaskStart() {

    }

    @Override
    public void handleException(Exception exception) {

    }

    @Override
    public void onRequestSent(ImageLoader.ImageHolder imageHolder) {

    }
  }

}
