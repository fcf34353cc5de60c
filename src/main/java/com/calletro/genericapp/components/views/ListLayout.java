/*
 * Shows a component's loaded holders as a ListView once inherited loading finishes and
 * onHoldersDataLoaded runs. That method resolves paddings and divider settings from metadata,
 * hides the spinner, sets the activity title and configures the list. It then either shows the
 * empty text or binds a CellAdapter and, when the metadata has a header, fills and shows the
 * HeaderLayout. CellAdapter inflates each cell from the style's layout name, sizes it by the cell
 * aspect ratio and fills it before passing it to the base adapter.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ListLayout extends StandAloneComponentLayout {

    /**
     * Pixel paddings resolved in onHoldersDataLoaded and applied as list margins; they are zero
     * until then.
     */
    protected int mLeftPadding = 0;
    protected int mRightPadding = 0;
    protected int mTopPadding = 0;
    protected int mBottomPadding = 0;
    /**
     * When set, an empty LinearLayout is added as the list header or footer, with its divider
     * enabled.
     */
    protected boolean showTopPadding = false;
    protected boolean showBottomPadding = false;
    private CellAdapter mAdapter;
    private int dividerHieght = 0;

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onHoldersDataLoaded() {
        ComponentMetaData metaData = getMetaData();

        // Side padding, when non-zero, overrides the separate left and right values: side 8, left
        // 4, right 0 gives 8 dp on both, while side 0 keeps 4 and 0. The combined top-bottom value
        // overrides top and bottom in the same way.
        mLeftPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getLeftPadding());
        mRightPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getRightPadding());
        mTopPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getTopPadding());
        mBottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getBottomPadding());
        dividerHieght = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());
        showTopPadding = metaData.getComponentStyle().showTopPadding();
        showBottomPadding = metaData.getComponentStyle().showBottomPadding();

        // emptyText is an inherited field, assigned here before displayEmptyTextView may use it.
        emptyText = (CustomTextView) findViewById(R.id.empty_text);
        ProgressBar loader = (ProgressBar) findViewById(R.id.loading_image);
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }

        // The title is pushed to the host activity only when the context is a
        // GenericBaseFragmentActivity.
        if (getContext() instanceof GenericBaseFragmentActivity) {
            ((GenericBaseFragmentActivity) getContext()).setTitle(metaData.getTitle());
        }
        ListView listView = (ListView) findViewById(R.id.listV);
        listView.setDividerHeight(dividerHieght);

        ((RelativeLayout.LayoutParams) listView.getLayoutParams()).setMargins(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);

        // Header and footer views are added before setAdapter below, which ListView required on
        // older platform versions.
        if (showTopPadding) {
            listView.addHeaderView(new LinearLayout(getContext()));
            listView.setHeaderDividersEnabled(true);
        }

        if (showBottomPadding) {
            listView.addFooterView(new LinearLayout(getContext()));
            listView.setFooterDividersEnabled(true);
        }

        // A null or empty holder list shows the empty text and skips both the adapter and the
        // header.
        if (holders == null || holders.size() == 0) {
            displayEmptyTextView(true);
        } else {

            // removeExtraItems is given the configured maximum before the adapter is built, so the
            // adapter receives the list in the state it leaves it.
            int maxItemsNumber = getMetaData().getMaxItemsNum();
            removeExtraItems(holders, maxItemsNumber);

            mAdapter = new CellAdapter(getContext(), holders, new ImageBaseAdapter.Mapper(null, 0));
            listView.setAdapter(mAdapter);

            if (getMetaData().getHeader() != null) {
                // For Atom feeds, the header title comes from the first holder's
                // atom_feed_name_key extension; this branch runs only with at least one holder, so
                // index 0 exists. Other sources use the component title.
                ImageLoader.ImageHolder dummyHolder = ImageHoldersUtil.createHeaderHolder(getMetaData().getSourceType() == ComponentMetaData.DataSourceType.ATOM_FEED ? holders.get(0).getExtension("atom_feed_name_key") : getMetaData().getTitle(), getMetaData().getHeader());
                HeaderLayout header = (HeaderLayout) findViewById(R.id.list_header);
                header.setData(getMetaData(), dummyHolder);
                // Follows the call order HeaderLayout needs: setData, then init with the header's
                // layout style, then sizing and populateHeader.
                header.init(getMetaData().getHeader().getComponentLayout());
                ComponentsUtil.setComponentLayoutHeightSize(header, getMetaData().getHeader().getAspectRatio());
                header.populateHeader();
                header.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> categories) {
        // Rebinds the adapter to the inherited holders list and notifies the list view to redraw.
        mAdapter.setImageHolders(holders);
        mAdapter.notifyDataSetChanged();
    }


    private class CellAdapter extends ImageBaseAdapter {

        public CellAdapter(Context context, List<ImageLoader.ImageHolder> imageHolders, Mapper mapper) {
            super(context, imageHolders, mapper);
            // Adds the fade-in flag to the inherited animation flags and keeps any flags already
            // set.
            animationFlags |= fadeInAnimationFlag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageLoader.ImageHolder imageHolder = (ImageLoader.ImageHolder) getItem(position);

            // The shared mapper is updated on every call, before super.getView reads it, because
            // the image view id depends on each holder.
            mIdMapper.itemLayoutName = getMetaData().getComponentStyle().getCellLayoutName();
            mIdMapper.imageViewId = ComponentsUtil.getImageViewId(imageHolder);
            View v;
            // New cells are inflated without attaching and sized once. Width is the parent width
            // less its horizontal padding, so 1080 minus 16 and 16 gives 1048, and height follows
            // the cell aspect ratio. Recycled views keep that sizing.
            if (convertView == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(OSUtil.getLayoutResourceIdentifier(mIdMapper.itemLayoutName), parent, false);
                v.getLayoutParams().width = parent.getWidth() - parent.getPaddingRight() - parent.getPaddingLeft();
                ComponentsUtil.setComponentLayoutHeightSize(v, getMetaData().getCellAspectRatio());

            } else {
                v = convertView;
            }

            // The image target size is the full parent width, with height equal to that width
            // times the cell aspect ratio, truncated: 1080 × 0.5625 = 607.5 gives 607.
            mImageWidth = parent.getWidth();
            mImageHeight = (int) ((float) mImageWidth * getMetaData().getCellAspectRatio());

            // Cell data is filled here; super.getView then receives the prepared view together
            // with the mapper and image sizes set above.
            ComponentsUtil.populateCellData(imageHolder, null, v, false, getMetaData(), getMetaData().getTargetScreen());

            return super.getView(position, v, parent);
        }
    }
}
