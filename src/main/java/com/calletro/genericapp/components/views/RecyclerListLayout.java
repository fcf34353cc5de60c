/*
 * Shows a component's image holders in a RecyclerView, either as a one-row or one-column list or
 * as a grid when the style asks for more than one column. When holder data arrives,
 * onHoldersDataLoaded reads padding, orientation and column count from the metadata. It then
 * builds a layout manager, a spacing decoration and an adapter through the overridable get
 * methods, and all three choose their branch by the same isGrid test. The adapters take their item
 * count from this layout's holders list, and refreshAdapter only hides the spinner and notifies
 * the adapter when one has been made.
 */
package com.calletro.genericapp.components.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.adapters.RecyclerBaseAdapter;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerListLayout extends StandAloneComponentLayout {

    /**
     * Created only when there are holders to show, so it stays null after an empty first load;
     * refreshAdapter checks for that.
     */
    private RecyclerBaseAdapter mAdapter;
    /**
     * Pixel values converted from dp in onHoldersDataLoaded. numOfColumns has to be set there
     * before getLayoutManager runs, because the grid manager is built from this field rather than
     * from the metadata.
     */
    protected int mLeftPadding = 0,
            mRightPadding = 0,
            mTopPadding = 0,
            mBottomPadding = 0,
            numOfColumns = 0;
    protected boolean isVertical,
            showTopPadding = false,
            showBottomPadding = false;
    ProgressBar loadingImage;

    public RecyclerListLayout(Context context) {
        super(context, null);
    }

    public RecyclerListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onHoldersDataLoaded() {
        final ComponentMetaData metaData = getMetaData();

        // A nonzero shared side padding replaces both the left and the right value; otherwise each
        // side keeps its own. For example, side 8 with left 4 gives 8 dp on both sides, while side
        // 0 with left 4 and right 6 keeps 4 and 6.
        mLeftPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getLeftPadding());
        mRightPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getRightPadding());
        // Same rule on the vertical axis: a nonzero top-bottom value wins over the separate top
        // and bottom values.
        mTopPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getTopPadding());
        mBottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getBottomPadding());

        numOfColumns = getMetaData().getComponentStyle().getNumOfColumns();
        isVertical = getMetaData().isVertical();
        boolean setClipToPadding = getMetaData().isSetClipToPadding();
        showTopPadding = metaData.getComponentStyle().showTopPadding();
        showBottomPadding = metaData.getComponentStyle().showBottomPadding();

        emptyText = (CustomTextView) findViewById(R.id.empty_text);
        loadingImage = (ProgressBar) findViewById(R.id.loading_image);
        // The spinner is hidden as soon as data is in, whether or not there is anything to show.
        hideProgressBar();
        // The screen title is replaced only on non-tablet layouts, outside the UI builder, when
        // the component has a title and ComponentsUtil agrees for this activity. The context is
        // cast to GenericBaseFragmentActivity, so this layout must be hosted by one.
        if (!APUIUtils.shouldUseTabletBehavior() && !StringUtil.isEmpty(metaData.getTitle())
                && !GenericAppConfigurationUtil.isUIBuilder()) {
            final GenericBaseFragmentActivity context = (GenericBaseFragmentActivity) getContext();
            if (ComponentsUtil.shouldUpdateScreenTitle(context)) {
                context.setTitle(metaData.getTitle());
            }
        }

        final RecyclerView listV = (RecyclerView) findViewById(R.id.listV);

        listV.setPadding(mLeftPadding, mTopPadding,
                mRightPadding, mBottomPadding);

        // The padding is set on the RecyclerView itself, so turning clip-to-padding off lets items
        // draw and scroll through the padded area.
        listV.setClipToPadding(setClipToPadding);

        if (holders != null && holders.size() != 0) {

            int maxItems = getMetaData().getMaxItemsNum();

            // Runs before the adapter is created, and the adapter takes its count from
            // holders.size().
            removeExtraItems(holders, maxItems);

            RecyclerView.LayoutManager layoutManager = getLayoutManager(metaData);

            RecyclerView.ItemDecoration dividerBetweenCells = getItemDecoration(metaData);

            mAdapter = getAdapter(metaData);

            // By default the decoration, the manager and the adapter all come from the same
            // metadata and the same column test, so a grid gets grid spacing and grid cell sizing
            // together.
            listV.addItemDecoration(dividerBetweenCells);
            listV.setLayoutManager(layoutManager);
            listV.setAdapter(mAdapter);

        } else {
            // With no holders the empty text is shown. refreshAdapter(null) then hides the spinner
            // and notifies only an adapter left by an earlier load.
            displayEmptyTextView(true);
            refreshAdapter(null);
        }
    }


    private void hideProgressBar() {
        if (loadingImage != null) {
            loadingImage.setVisibility(GONE);
        }
    }


    /**
     * Linear spacing adds the divider on one side of each item, while grid spacing splits each gap
     * between the two neighbouring cells.
     */
    protected RecyclerView.ItemDecoration getItemDecoration(ComponentMetaData metaData) {
        if (!isGrid(metaData)) {
            return new LinearSpacesItemDecoration(metaData);
        } else {
            return new GridSpacesItemDecoration(metaData);
        }
    }

    protected RecyclerBaseAdapter getAdapter(ComponentMetaData metaData) {

        if (!isGrid(metaData)) {
            return new LinearCellAdapter(getContext(), getMetaData(), holders);
        } else {
            return new GridCellAdapter(getContext(), getMetaData(), holders);
        }
    }


    /**
     * The return type is LinearLayoutManager because GridLayoutManager extends it, so both
     * branches fit. reverseLayout is false, and the grid's RTL setting comes from AppData rather
     * than from the view's direction.
     */
    protected LinearLayoutManager getLayoutManager(ComponentMetaData metaData) {
        final boolean vertical = metaData.isVertical();
        if (!isGrid(metaData)) {
            return new LinearLayoutManager(getContext(), vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
        } else {
            return new APGridLayoutManager(getContext(), numOfColumns, vertical ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL, false, AppData.isRTL());

        }
    }

    /**
     * A style with 1 or 0 columns counts as a list and takes the linear path.
     */
    private boolean isGrid(ComponentMetaData metaData) {
        return metaData.getComponentStyle().getNumOfColumns() > 1;
    }

    /**
     * The holders argument is not used; the adapters count items from this layout's holders field
     * instead.
     */
    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> holders) {
        hideProgressBar();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the divider height after each item: below it in a vertical list, and on the trailing
     * side in a horizontal one, which is the left in RTL and the right otherwise.
     */
    public class LinearSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        boolean isVertical;
        boolean isRTL = AppData.isRTL();

        public LinearSpacesItemDecoration(ComponentMetaData metaData) {
            isVertical = metaData.isVertical();
            space = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            if (isVertical) {
                outRect.bottom = space;
            } else {
                if (isRTL) {
                    outRect.left = space;
                } else {
                    outRect.right = space;
                }
            }
        }
    }

    /**
     * Splits each divider gap between neighbouring columns so that every cell gives up about the
     * same width and adjacent cells end up one divider apart. The mNeed flags carry state from one
     * getItemOffsets call to the next, so the branch taken for a middle column depends on whether
     * the previous call was for a first-column cell.
     */
    public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        boolean isVertical;
        int gridSize = 0;
        private boolean mNeedSideSpacing = false;
        private boolean mNeedBottomSpacing = false;
        boolean isRTL = AppData.isRTL();

        public GridSpacesItemDecoration(ComponentMetaData metaData) {
            isVertical = metaData.isVertical();
            space = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());
            gridSize = metaData.getComponentStyle().getNumOfColumns();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // itemSize is the cell size once (gridSize - 1) gaps are taken out, and leftRightSpace
            // is how much each cell gives up from its even share. With a 1000 px parent, 30 px
            // space and 3 columns, itemSize = (1000 - 60) / 3 = 313 and leftRightSpace = 333 - 313
            // = 20.
            int itemSize = (int) ((parent.getWidth() - space * ((float) (gridSize - 1))) / gridSize);
            int leftRightSpace = (parent.getWidth() / gridSize) - itemSize;

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int pos = lp.getViewAdapterPosition();

            if (isVertical) {
                verticalOffset(outRect, leftRightSpace, pos);
            } else {
                horizontalOffset(outRect, leftRightSpace, pos);
            }

        }

        /**
         * In a horizontal grid, positions fill down one column before moving across, so pos %
         * gridSize is the cell's row. The top and bottom split mirrors verticalOffset, and cells
         * after the first column get the divider on their leading side only, because the trailing
         * side is cleared at the end.
         */
        private void horizontalOffset(Rect outRect, int leftRightSpace, int pos) {
            if (pos < gridSize) {
                outRect.right = 0;
                outRect.left = 0;
            } else {
                outRect.left = space;
                outRect.right = space;
            }

            if (pos % gridSize == 0) {
                outRect.top = 0;
                outRect.bottom = leftRightSpace;
                mNeedBottomSpacing = true;
            } else if ((pos + 1) % gridSize == 0) {
                mNeedBottomSpacing = false;
                outRect.bottom = 0;
                outRect.top = leftRightSpace;
            } else if (mNeedBottomSpacing) {
                mNeedBottomSpacing = false;
                outRect.top = space - leftRightSpace;
                if ((pos + 2) % gridSize == 0) {
                    outRect.bottom = space - leftRightSpace;
                } else {
                    outRect.bottom = space / 2;
                }
            } else if ((pos + 2) % gridSize == 0) {
                mNeedBottomSpacing = false;
                outRect.top = space / 2;
                outRect.bottom = space - leftRightSpace;
            } else {
                mNeedBottomSpacing = false;
                outRect.top = space / 2;
                outRect.bottom = space / 2;
            }
            if (isRTL) {
                outRect.left = 0;
            } else {
                outRect.right = 0;
            }

        }

        /**
         * With the figures above (space 30, leftRightSpace 20, LTR), a row gets right 20 on the
         * first cell, left 10 and right 10 on the middle cell, and left 20 on the last cell. Each
         * cell gives up 20 px and both gaps come to 30. Rows after the first get the divider on
         * top, and bottom is set to zero.
         */
        private void verticalOffset(Rect outRect, int leftRightSpace, int pos) {

            if (pos < gridSize) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }

            if (pos % gridSize == 0) {
                outRect.left = isRTL ? leftRightSpace : 0;
                outRect.right = isRTL ? 0 : leftRightSpace;
                mNeedSideSpacing = true;
            } else if ((pos + 1) % gridSize == 0) {
                mNeedSideSpacing = false;
                outRect.right = isRTL ? leftRightSpace : 0;
                outRect.left = isRTL ? 0 : leftRightSpace;
            } else if (mNeedSideSpacing) {
                mNeedSideSpacing = false;
                if (isRTL) {
                    outRect.right = space - leftRightSpace;
                    if ((pos + 2) % gridSize == 0) {
                        outRect.left = space - leftRightSpace;
                    } else {
                        outRect.left = space / 2;
                    }
                } else {
                    outRect.left = space - leftRightSpace;
                    if ((pos + 2) % gridSize == 0) {
                        outRect.right = space - leftRightSpace;
                    } else {
                        outRect.right = space / 2;
                    }
                }
            } else if ((pos + 2) % gridSize == 0) {
                mNeedSideSpacing = false;
                outRect.left = isRTL ? space - leftRightSpace : space / 2;
                outRect.right = isRTL ? space / 2 : space - leftRightSpace;
            } else {
                mNeedSideSpacing = false;
                outRect.left = space / 2;
                outRect.right = space / 2;
            }

            outRect.bottom = 0;
        }
    }

    /**
     * Sizes each list cell to fill the list's cross axis inside its padding and passes the cell
     * aspect ratio to ComponentsUtil for the other dimension. The item count comes from the outer
     * holders list, and positions map one to one.
     */
    private class LinearCellAdapter extends RecyclerBaseAdapter<ComponentsUtil.CellViewHolder> {


        public LinearCellAdapter(Context context, ComponentMetaData metadata, List<ImageLoader.ImageHolder> holders) {
            super(context, metadata, holders);
        }


        @Override
        public int getItemCount() {
            return RecyclerListLayout.this.holders.size();
        }

        @Override
        protected int calcPosition(int position) {
            return position;
        }

        @Override
        public ComponentsUtil.CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View cellView = LayoutInflater.from(parent.getContext())
                    .inflate(OSUtil.getLayoutResourceIdentifier(RecyclerListLayout.this.getMetaData().getComponentStyle().getCellLayoutName()), parent, false);

            if (metadata.isVertical()) {

                // Reads the parent's laid-out width and padding at the moment the cell is created.
                cellView.getLayoutParams().width = parent.getWidth() - parent.getPaddingRight() - parent.getPaddingLeft();
                cellView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
                ComponentsUtil.setComponentLayoutHeightSize(cellView, metadata.getCellAspectRatio());
            } else {
                cellView.getLayoutParams().height = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
                cellView.getLayoutParams().width = RecyclerView.LayoutParams.WRAP_CONTENT;
                ComponentsUtil.setComponentLayoutWidhtSize(cellView, metadata.getCellAspectRatio());
            }
            return new ComponentsUtil.CellViewHolder(cellView);
        }
    }

    /**
     * Grid cells split the parent's measured cross size into equal parts per column, after taking
     * out the padding and (columns - 1) dividers.
     */
    private class GridCellAdapter extends RecyclerBaseAdapter<ComponentsUtil.CellViewHolder> {


        public GridCellAdapter(Context context, ComponentMetaData metadata, List<ImageLoader.ImageHolder> holders) {
            super(context, metadata, holders);
        }


        @Override
        public int getItemCount() {
            return RecyclerListLayout.this.holders.size();
        }

        @Override
        protected int calcPosition(int position) {
            return position;
        }

        @Override
        public ComponentsUtil.CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View cellView = LayoutInflater.from(parent.getContext())
                    .inflate(OSUtil.getLayoutResourceIdentifier(RecyclerListLayout.this.getMetaData().getComponentStyle().getCellLayoutName()), parent, false);

            final int displayWidth = OSUtil.getActivityDisplayWidth((Activity) RecyclerListLayout.this.getContext());

            if (metadata.isVertical()) {
                // Same override rule as the list padding: a nonzero side padding counts twice,
                // once per side; otherwise left and right are added together.
                int paddingSide = RecyclerListLayout.this.getMetaData().getSidePadding() != 0 ? metadata.getSidePadding() * 2 :
                        metadata.getLeftPadding() + metadata.getRightPadding();

                int padding = OSUtil.convertDPToPixels(paddingSide);
                // For example, a 1080 px parent with 40 px padding, 20 px dividers and 3 columns
                // gives (1080 - 40 - 40) / 3 = 333 px per cell.
                cellView.getLayoutParams().width = (parent.getMeasuredWidth() - padding -
                        OSUtil.convertDPToPixels(metadata.getComponentStyle().getDividerHeight()) * (metadata.getComponentStyle().getNumOfColumns() - 1)) / (metadata.getComponentStyle().getNumOfColumns());
                ComponentsUtil.setComponentLayoutHeightSize(cellView, metadata.getCellAspectRatio());
            } else {

                int padding = OSUtil.convertDPToPixels(RecyclerListLayout.this.getMetaData().getTopBottonPadding() != 0 ? metadata.getTopBottonPadding() * 2 :
                        metadata.getTopPadding() + metadata.getBottomPadding());
                cellView.getLayoutParams().height = (parent.getMeasuredHeight() - padding -
                        OSUtil.convertDPToPixels(metadata.getComponentStyle().getDividerHeight()) * (metadata.getComponentStyle().getNumOfColumns() - 1)) / (metadata.getComponentStyle().getNumOfColumns());
                ComponentsUtil.setComponentLayoutWidhtSize(cellView, metadata.getCellAspectRatio());
            }
            return new ComponentsUtil.CellViewHolder(cellView);
        }
    }

    /**
     * Reports its own RTL flag to GridLayoutManager instead of the view's layout direction, so
     * span order follows the flag passed in, which RecyclerListLayout takes from AppData.
     */
    public class APGridLayoutManager extends GridLayoutManager {
        boolean isRTL = false;

        public APGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, boolean isRTL) {
            super(context, spanCount, orientation, reverseLayout);
            this.isRTL = isRTL;
        }

        @Override
        protected boolean isLayoutRTL() {
            return isRTL;
        }
    }

}
