package com.calletro.genericapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calletro.genericapp.R;
import com.calletro.loader.image.ImagePagerAdapter;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.AutoScrollPager;

/**
 * Implementation of pager indicator component
 * You can set this component under view pager or auto scrolling view pager
 * Notice that you should not change the view pager under this component
 */
public class CustomPagerIndicator extends LinearLayout {

  private static final String TAG = "CustomPagerIndicator";

  private Context mContext;

  private int mSelectedIndicator;
  private int mUnselectedIndicator;
  private float mMargin;
  private int mCurrentSelectedPosition;
  private AutoScrollPager mViewPager;
  private ViewPager.OnPageChangeListener mListener;
  private int mIndicatorWidth, mIndicatorHeight;

  /**
   * ctor
   * @param context Context
   * @param attrs Attributes
   */
  public CustomPagerIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;

    // Defaults when an attribute is unset: the carousel selected and unselected drawables,
    // WRAP_CONTENT for width and height, and an 8dp margin.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPagerIndicator);
    mSelectedIndicator = a.getResourceId(R.styleable.CustomPagerIndicator_selectedIndicator, R.drawable.carousel_selected_indicator);
    mUnselectedIndicator = a.getResourceId(R.styleable.CustomPagerIndicator_unselectedIndicator, R.drawable.carousel_unselected_indicator);
    mIndicatorHeight = (int)a.getDimension(R.styleable.CustomPagerIndicator_pagerIndicatorHeight, LayoutParams.WRAP_CONTENT);
    mIndicatorWidth = (int)a.getDimension(R.styleable.CustomPagerIndicator_pagerIndicatorWidth, LayoutParams.WRAP_CONTENT);
    // The margin is truncated to whole pixels.
    mMargin = (int)a.getDimension(R.styleable.CustomPagerIndicator_margin, OSUtil.convertDPToPixels(8));
    a.recycle();
  }

  /**
   * Initializing
   * @param viewPager View
   */
  public void setViewPager(AutoScrollPager viewPager) {
    setViewPager(viewPager, false);
  }

  /**
   * Initializing
   * @param viewPager View
   * @param startAtEndIndex Indication of whether the pages in view pager start at end index.
   */
  public void setViewPager(AutoScrollPager viewPager, boolean startAtEndIndex) {
    // The adapter must be an ImagePagerAdapter. One indicator is created per cyclic page, not per
    // adapter position.
    if (mViewPager != null && mListener != null)
      mViewPager.removeOnPageChangeListener(mListener);
    mViewPager = viewPager;
    mListener = new PageChangeListener();
    ImagePagerAdapter adapter = (ImagePagerAdapter) mViewPager.getAdapter();
    int pages = adapter.getCyclicCount();

    // With zero or one page the indicator is hidden and no page listener is registered.
    if(pages <= 1) {
      //no need to show pagination indicator
      this.setVisibility(View.GONE);
    } else {
      // For example, with 5 pages and startAtEndIndex the last indicator, index 4, starts
      // selected.
      int firstPageIndex = startAtEndIndex ? pages-1 : 0;
      mCurrentSelectedPosition = firstPageIndex;
      APLogger.debug(TAG, "initPositionIndicator" + firstPageIndex);
      // Clears earlier indicators so that calling this again does not duplicate them.
      this.removeAllViews();
      for (int i = 0; i < pages; i++) {
        ImageView imageView = createIndicatorImage();
        this.addView(imageView);
        if (i == firstPageIndex)
          setSelectedImage(imageView);
        else
          setUnselectedImage(imageView);
      }
      mViewPager.addOnPageChangeListener(mListener);
    }
  }


  /**
   * This setter and the two below only affect indicators created afterwards, so call them before
   * setViewPager.
   */
  public void setMargin(float margin) {
    mMargin = margin;
  }

  public void setIndicatorHeight(int indicatorHeight) {
    mIndicatorHeight = indicatorHeight;
  }

  public void setIndicatorWidth(int indicatorWidth) {
    mIndicatorWidth = indicatorWidth;
  }

  private ImageView createIndicatorImage() {
    ImageView imgIndicator = new ImageView(mContext);
    // Any negative width, including WRAP_CONTENT, becomes MATCH_PARENT. With weight 1 the
    // indicators then share the row equally.
    if(mIndicatorWidth < 0)
      mIndicatorWidth = LayoutParams.MATCH_PARENT;
    LayoutParams lp = new LayoutParams(mIndicatorWidth, mIndicatorHeight);
    if(lp.width == LayoutParams.MATCH_PARENT)
      lp.weight = 1;
    lp.gravity = Gravity.CENTER;

    // Half the margin goes on each side. For example, a margin of 8 gives 4 + 4, so adjacent
    // indicators are 8 pixels apart.
    lp.setMargins((int)mMargin/2,0,(int)mMargin/2,0);

    imgIndicator.setLayoutParams(lp);

    return imgIndicator;
  }

  private void setSelectedImage(ImageView imageView) {
    imageView.setImageResource(mSelectedIndicator);
  }

  private void setUnselectedImage(ImageView imageView) {
    imageView.setImageResource(mUnselectedIndicator);
  }

  private class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called when a new page is selected: selects the indicator of that page
     * and unselects the indicator of the previously selected one.
     * @param position Next page index
     */
    @Override
    public void onPageSelected(int position) {
      APLogger.debug(TAG, "CustomPageChangeListener, position= " + position);
      ImagePagerAdapter adapter = (ImagePagerAdapter) mViewPager.getAdapter();
      // Child indices run from 0 to the cyclic count minus 1, so the pager position is translated
      // before it indexes a child.
      int nextPage = adapter.translateCyclicPosition(position);
      //From positionIndicator we store the current position
      int perviousPage = mCurrentSelectedPosition;
      mCurrentSelectedPosition = nextPage;
      View view = getChildAt(mCurrentSelectedPosition);
      setSelectedImage((ImageView) view);
      view = getChildAt(perviousPage);
      setUnselectedImage((ImageView) view);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  }
}
