/*
 * Shows a single image cell for a component, either from a holder passed directly to
 * load(ImageHolder) or by fetching a category or Atom feed named by the component's data source
 * id. Both routes end in populateImageCell. It inflates the style's cell layout into the
 * container, fills the cell, sizes the container by aspect ratio, applies margins, starts the
 * image load and hides the progress bar. init must run first, because it resolves the container
 * and progress bar that populateImageCell uses.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APCategory;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

public class ImageViewComponent extends ComponentLayout {
    private ViewGroup imageViewContainer;
    private ProgressBar progressBar;


    public ImageViewComponent(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewComponent(Context context) {
        super(context);
    }

    @Override
    public void init(ComponentMetaData metaData) {
        super.init(metaData);
        imageViewContainer = (ViewGroup) findViewById(R.id.image_view_container);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    public void load(ImageLoader.ImageHolder imageHolder) {
        populateImageCell(imageHolder);
    }

    @Override
    public void load() {
        // Only CATEGORY and ATOM_FEED sources are fetched; for any other source type nothing is
        // loaded.
        switch (getMetaData().getSourceType()) {
            case CATEGORY:
                loadCategory();
                break;
            case ATOM_FEED:
                loadAtomFeed();
                break;
        }
    }

    private void loadAtomFeed() {
        // One listener class serves both loaders, because it tells responses apart by their
        // runtime type.
        new APAtomFeedLoader(new CategoryLoadListener(), getMetaData().getDataSourceId()).loadBean();
    }

    private void loadCategory() {
        new APCategoryLoader(new CategoryLoadListener(),
                getMetaData().getDataSourceId(),
                AppData.getProperty("accountId"),
                AppData.getProperty("broadcasterId")).loadBean();
    }

    private void populateImageCell(ImageLoader.ImageHolder imageHolder) {
        // With attachToRoot true, the cell is appended to the container and the container is
        // returned, so layout here is the container and later lookups search inside the new cell.
        View layout = OSUtil.getLayoutInflater(getContext()).inflate(getMetaData().getComponentStyle().getCellLayoutId(), imageViewContainer, true);

        ComponentsUtil.populateCellData(imageHolder, null, layout, false, getMetaData(), getMetaData().getTargetScreen());
        ComponentsUtil.setComponentLayoutHeightSize(imageViewContainer, getMetaData().getAspectRatio());

        int sidePadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding());
        // A non-zero combined top-bottom padding overrides the separate values: combined 12 with
        // top 4 and bottom 8 gives 12 dp on both sides, while combined 0 keeps 4 and 8.
        int topPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : getMetaData().getTopPadding());
        int bottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : getMetaData().getBottomPadding());

        ((ViewGroup.MarginLayoutParams) imageViewContainer.getLayoutParams()).setMargins(sidePadding, topPadding, sidePadding, bottomPadding);
        // The margins are changed on the existing layout params object, so a layout pass has to be
        // requested for them to take effect.
        imageViewContainer.requestLayout();


        // The image view id depends on the holder, so it is looked up again for each holder.
        ImageView imageView = (ImageView) layout.findViewById(ComponentsUtil.getImageViewId(imageHolder));
        ComponentsUtil.loadScaledImage(getContext(), imageView, imageHolder, getMetaData().getCellPlaceholder());

        // Removes any click listener previously set on the container itself.
        imageViewContainer.setOnClickListener(null);

        // The progress bar hides once a cell has been filled or the load has failed.
        progressBar.setVisibility(GONE);
    }

    private class CategoryLoadListener implements AsyncTaskListener {

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskComplete(Object responseData) {
            // An APCategory response becomes a category holder with an empty third argument, and
            // an APAtomFeed response becomes an Atom entry holder; any other response leaves the
            // holder null.
            ImageLoader.ImageHolder imageHolder = null;
            if (responseData instanceof APCategory) {
                imageHolder = ImageHoldersUtil.createCategoryHolder((APCategory) responseData, getMetaData(), "");
            } else {
                if (responseData instanceof APAtomFeed) {
                    imageHolder = ImageHoldersUtil.createAtomEntryImageHolder((APAtomFeed) responseData, getMetaData());
                }
            }
            populateImageCell(imageHolder);
        }

        @Override
        public void handleException(Exception exception) {
            progressBar.setVisibility(GONE);
        }
    }
}
