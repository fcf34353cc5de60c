/*
 * Splits one list of image holders between two vertical RecyclerViews and keeps the two columns
 * scrolling together. Items alternate between the columns: holder indices 0, 2, 4… go to the left
 * column and 1, 3, 5… to the right, and the sides swap when the app is right-to-left. When holder
 * data is loaded, the views are found, padding and divider sizes are read from the metadata, and
 * the column margins are set. Adapters, item decorations, scroll listeners and touch listeners are
 * then attached to both columns. Each scroll of one column is replayed on the other after a short
 * delay. Two shared fields, userScrollableSide and scrollingSide, stop a replayed scroll from
 * echoing back.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.adapters.RecyclerBaseAdapter;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;

public class DoubleColumnLayout extends StandAloneComponentLayout {
    private int mLeftPadding;
    private int mRightPadding;
    private int mTopPadding;
    private int mBottomPadding;

    /**
     * Converted to pixels and used two ways: as the vertical gap between cells, and split in half
     * as the inner margin of each column, so the gap between the columns is about one divider
     * wide.
     */
    private int dividerHeight;
    private RecyclerView lhs;
    private RecyclerView rhs;
    private boolean isRTL;

    public DoubleColumnLayout(Context context) {
        super(context);
    }

    public DoubleColumnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onHoldersDataLoaded() {
        findViews();
        extractStyleFromMetaData();
        setMargins();
        configureRecyclerViews();
    }

    private void findViews() {
        lhs = (RecyclerView) findViewById(R.id.lhs);
        rhs = (RecyclerView) findViewById(R.id.rhs);
        emptyText = (CustomTextView) findViewById(R.id.empty_text);
    }

    private void extractStyleFromMetaData() {
        // A non-zero side padding overrides both the left and right values, and a non-zero
        // top/bottom padding overrides both vertical values. All values are in dp and are
        // converted to pixels.
        ComponentMetaData metaData = getMetaData();

        mLeftPadding = OSUtil.convertDPToPixels((getMetaData().getSidePadding() != 0) ?
                getMetaData().getSidePadding() : metaData.getLeftPadding());
        mRightPadding = OSUtil.convertDPToPixels((getMetaData().getSidePadding() != 0) ?
                getMetaData().getSidePadding() : metaData.getRightPadding());
        mTopPadding = OSUtil.convertDPToPixels((getMetaData().getTopBottonPadding() != 0) ?
                getMetaData().getTopBottonPadding() : metaData.getTopPadding());
        mBottomPadding = OSUtil.convertDPToPixels((getMetaData().getTopBottonPadding() != 0) ?
                getMetaData().getTopBottonPadding() : metaData.getBottomPadding());
        dividerHeight = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());

        isRTL = AppData.isRTL();
    }

    private void setMargins() {
        // Integer halving drops a pixel on odd values: a divider of 9 px gives inner margins of 4
        // + 4, so the gap is 8 px.
        ViewGroup.MarginLayoutParams lhsLayoutParams = (ViewGroup.MarginLayoutParams) lhs.getLayoutParams();
        lhsLayoutParams.setMargins(mLeftPadding, 0, dividerHeight / 2, 0);
        lhs.setLayoutParams(lhsLayoutParams);

        ViewGroup.MarginLayoutParams rhsLayoutParams = (ViewGroup.MarginLayoutParams) rhs.getLayoutParams();
        rhsLayoutParams.setMargins(dividerHeight / 2, 0, mRightPadding, 0);
        rhs.setLayoutParams(rhsLayoutParams);
    }

    /**
     * The column the user is currently dragging. The first column to enter the dragging state
     * claims it, and it is cleared when that column leaves that state.
     */
    private ColumnSide userScrollableSide = null;

    /**
     * Each column gets its own layout manager, adapter, decoration and listener instances, all
     * tagged with its side, so that each listener knows which column is the other one.
     */
    private void configureRecyclerViews() {
        lhs.setLayoutManager(new SmoothScrollLayoutManager(getContext()));
        rhs.setLayoutManager(new SmoothScrollLayoutManager(getContext()));

        lhs.setAdapter(new ColumnAdapter(ColumnSide.LEFT));
        rhs.setAdapter(new ColumnAdapter(ColumnSide.RIGHT));

        lhs.addItemDecoration(new ItemOffsetDecoration());
        rhs.addItemDecoration(new ItemOffsetDecoration());

        rhs.addOnScrollListener(new ColumnScrollListener(ColumnSide.RIGHT));
        lhs.addOnScrollListener(new ColumnScrollListener(ColumnSide.LEFT));

        lhs.setOnTouchListener(new SideTouchListener(ColumnSide.LEFT));
        rhs.setOnTouchListener(new SideTouchListener(ColumnSide.RIGHT));
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageLoader.ImageHolder> holders) {
        // The adapters read this field directly in getItemCount and getItemViewType, so swapping
        // the reference and notifying both adapters is enough to repopulate both columns.
        this.holders = holders;
        lhs.getAdapter().notifyDataSetChanged();
        rhs.getAdapter().notifyDataSetChanged();
    }

    private enum ColumnSide {
        LEFT,
        RIGHT
    }

    private class SideTouchListener implements OnTouchListener {
        private ColumnSide side;

        public SideTouchListener(ColumnSide side) {
            this.side = side;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isUserScrollable = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    if (side.equals(userScrollableSide)) {
                        isUserScrollable = false;

                    } else {
                        isUserScrollable = true;
                    }
                    break;
                }
            }
            return isUserScrollable;
        }
    }

    /**
     * The column whose scroll is currently being replayed onto the other one. It is set only
     * around the replaying call, so that the listener on the receiving column can tell the scroll
     * came from its partner.
     */
    private ColumnSide scrollingSide = null;

    private class ColumnScrollListener extends RecyclerView.OnScrollListener {
        private ColumnSide columnSide;

        public ColumnScrollListener(ColumnSide columnSide) {
            this.columnSide = columnSide;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // When this column comes to rest with its last item fully visible, the other column is
            // animated to its bottom. Otherwise, if its first item is fully visible, the other
            // column is animated to its top.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == recyclerView.getLayoutManager().getItemCount() - 1) {
                    smoothScrollToBottom();

                } else if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    this.smoothScrollToTop();
                }
            }

            if (userScrollableSide == null && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userScrollableSide = this.columnSide;

            } else if ((this.columnSide).equals(userScrollableSide) && (newState != RecyclerView.SCROLL_STATE_DRAGGING)) {
                userScrollableSide = null;
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            switch (this.columnSide) {
                case LEFT:
                    if (!ColumnSide.RIGHT.equals(scrollingSide)) {
                        rhs.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollingSide = ColumnSide.LEFT;
                                rhs.scrollBy(dx, dy);
                                scrollingSide = null;
                            }
                        }, DELAY_MILLIS);
                    }
                    break;

                case RIGHT:
                    if (!ColumnSide.LEFT.equals(scrollingSide)) {
                        lhs.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollingSide = ColumnSide.RIGHT;
                                lhs.scrollBy(dx, dy);
                                scrollingSide = null;
                            }
                        }, DELAY_MILLIS);
                    }

                default:
                    break;
            }
        }

        private void smoothScrollToTop() {
            // Always targets the opposite column, not the one this listener is attached to.
            RecyclerView targetView = (this.columnSide.equals(ColumnSide.LEFT) ? rhs : lhs);
            scrollingSide = this.columnSide;
            targetView.smoothScrollToPosition(0);
            scrollingSide = null;
        }

        private void smoothScrollToBottom() {
            RecyclerView targetView = (this.columnSide.equals(ColumnSide.LEFT) ? rhs : lhs);
            scrollingSide = this.columnSide;
            // Targets the opposite column's own last position. With 7 holders in left-to-right
            // mode, the left column reaching its end sends the right column, which has 3 items, to
            // position 2.
            targetView.smoothScrollToPosition(targetView.getLayoutManager().getItemCount() - 1);
            scrollingSide = null;
        }
    }

    /**
     * Maps each column's adapter positions onto alternating entries of the shared holders list
     * through calcPosition.
     */
    private class ColumnAdapter extends RecyclerBaseAdapter<ImageCellViewHolder> {
        ColumnSide side;

        public ColumnAdapter(ColumnSide side) {
            super(DoubleColumnLayout.this.getContext(), DoubleColumnLayout.this.getMetaData(), DoubleColumnLayout.this.holders);
            this.side = side;
        }

        @Override
        public ImageCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    OSUtil.getLayoutResourceIdentifier(DoubleColumnLayout.this.getMetaData().getComponentStyle().getCellLayoutName()),
                    parent,
                    false);

            // In a double column layout the cell size is set explicitly
            itemView.getLayoutParams().width = RecyclerView.LayoutParams.MATCH_PARENT;
            // The width and height are reset here before ComponentsUtil derives the height from
            // the cell aspect ratio.
            itemView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;

            ComponentsUtil.setComponentLayoutHeightSize(itemView, DoubleColumnLayout.this.getMetaData().getCellAspectRatio());
            return new ImageCellViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            // The column position is first turned into an index in the shared list, and that
            // holder's "cell type" extension is looked up as a CellItemType. A missing or unknown
            // name makes valueOf throw, which leaves the view type at 0.
            position = calcPosition(position);

            try {
                viewType = GenericAppConstants.CellItemType.valueOf(DoubleColumnLayout.this.holders.get(position).getExtension("cell type")).ordinal();

            } catch (Exception e) {
            }

            return viewType;
        }

        @Override
        public int getItemCount() {
            // The column holding odd indices (right in left-to-right mode, left in right-to-left
            // mode) gets floor(n/2) items, and the other column gets ceil(n/2). With n = 7, the
            // even column has 4 items (0, 2, 4, 6) and the odd column has 3 (1, 3, 5). With n = 0,
            // both are empty.
            return (DoubleColumnLayout.this.isRTL && ColumnSide.LEFT.equals(side) || (!DoubleColumnLayout.this.isRTL && ColumnSide.RIGHT.equals(side)) ? (DoubleColumnLayout.this.holders.size() / 2) : (int) Math.ceil((double) DoubleColumnLayout.this.holders.size() / 2));
        }

        @Override
        protected int calcPosition(int position) {
            // Position p maps to 2p+1 in the odd column and 2p in the even one. For example,
            // position 2 in the right column in left-to-right mode is holder 5.
            return (DoubleColumnLayout.this.isRTL && ColumnSide.LEFT.equals(this.side) || (!DoubleColumnLayout.this.isRTL && ColumnSide.RIGHT.equals(this.side)) ? position * 2 + 1 : position * 2);
        }
    }

    private class SmoothScrollLayoutManager extends LinearLayoutManager {
        public SmoothScrollLayoutManager(Context context) {
            super(context);
        }

        public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SmoothScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
            // Speed is given in milliseconds per pixel, scaled by screen density: at 480 dpi the
            // result is 300/480 = 0.625 ms per pixel.
            LinearSmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(DoubleColumnLayout.this.getContext()) {
                        private static final float SPEED = 300f;

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            return SPEED / displayMetrics.densityDpi;
                        }

                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // The direction is found by comparing the target with the first
                            // attached child: (0, -1) scrolls up and (0, 1) scrolls down, so only
                            // vertical scrolling is handled. With no children there is no
                            // reference point, so null is returned.
                            if (getChildCount() == 0) {
                                return null;
                            }
                            final int firstChildPos = SmoothScrollLayoutManager.this.getPosition(SmoothScrollLayoutManager.this.getChildAt(0));
                            final int direction = (targetPosition < firstChildPos) ? -1 : 1;
                            return new PointF(0, direction);
                        }
                    };

            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }

    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        public ItemOffsetDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first adapter item gets the top padding above it and every other item gets one
            // divider. Only the last item, judged by the state's item count, gets the bottom
            // padding below it.
            outRect.top = (parent.getChildAdapterPosition(view) == 0 ? mTopPadding : dividerHeight);
            outRect.bottom = (parent.getChildAdapterPosition(view) == state.getItemCount() - 1 ? mBottomPadding : 0);
        }
    }

    private class ImageCellViewHolder extends ComponentsUtil.CellViewHolder {
        public ImageView imageView;

        public ImageCellViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The wait before a scroll of one column is replayed on the other.
     */
    private static final int DELAY_MILLIS = 50;
}
