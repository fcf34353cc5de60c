/*
 * Shows the side menu as expandable groups whose children can be loaded on demand. Clicking a
 * plain group selects it, while clicking a holder flagged is_expandable toggles it. Expanding a
 * group with no children shows a spinner in its row and asks the Listener to load them.
 * updateHolderChildren then stores the children, expands the group and restores the arrow. Expand
 * and collapse go through the adapter's animations, and childCounts, expandedPosition and
 * visibleCount track the flattened layout for smoothScrollToExpanded.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.navigation.sidemenu.list.adapter.ImageExpandableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoLevelNavigationList extends ExpandableListView implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, BaseNavigationList {

    private BaseNavigationList.Listener listener;

    /**
     * Flat list position just past the visible part of the latest expanded group; with
     * visibleCount it bounds the scroll in smoothScrollToExpanded.
     */
    private int expandedPosition;
    private int visibleCount;
    /**
     * Children per group as counted into the flattened layout: 0 while collapsed, set on expand,
     * sized in configure().
     */
    private int[] childCounts;

    public TwoLevelNavigationList(Context context) {
        super(context);
    }

    public TwoLevelNavigationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLevelNavigationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
        ImageExpandableAdapter adapter = (ImageExpandableAdapter) getExpandableListAdapter();
        ImageLoader.ImageHolder groupHolder = adapter.getGroupHolder(groupPosition);

        setItemChecked(groupPosition, true);
        // Expandable groups never reach onHolderSelected from a click; only plain items are
        // reported, and they are highlighted if the Listener agrees.
        if (isExpandable(groupHolder)) toggleGroup(groupPosition, groupHolder);
        else selectGroup(groupPosition, listener.shouldSelectHolderAt(groupPosition), true);

        // Consuming the click stops ExpandableListView's built-in expand/collapse, leaving it to
        // toggleGroup and its animations.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // Child clicks are only reported; no highlight or checked state changes here.
        listener.onChildHolderSelected(groupPosition, childPosition);
        return true;
    }

    @Override
    public void configure(Context context, List<NavigationMenuViewHolder> items, ConfigOptions options, Listener listener) {
        this.listener = listener;

        List<ImageLoader.ImageHolder> itemHolders = new ArrayList<>();
        for (NavigationMenuViewHolder vh : items) itemHolders.add(vh.defaultImageHolder);

        ImageBaseAdapter.Mapper mapper = new ImageBaseAdapter.Mapper("drawer_list_child_item", AppResources.IdResources.drawer_list_item_icon);

        ImageExpandableAdapter adapter = new ImageExpandableAdapter(context, itemHolders, mapper, this, options.showArrows);
        setAdapter(adapter);

        // All counts start at 0, so expandedPosition sums treat every group as a single row until
        // it expands.
        childCounts = new int[items.size()];

        setSelector(getContext().getResources().getDrawable(AppResources.DrawableResources.navigation_drawer_selector));

        setOnChildClickListener(this);
        setOnGroupClickListener(this);
    }

    @Override
    public void selectHolderAt(int holderIndex) {
        selectGroup(holderIndex, true, true);
    }

    /**
     * Completes the load started by loadChildren for group holderIndex, showing at most 7 children
     * as visible. E.g. with earlier childCounts [0, 3] and 10 new children for group 2,
     * visibleCount is 7 and expandedPosition is 1 + 4 + 8 = 13.
     */
    @Override
    public void updateHolderChildren(int holderIndex, List<NavigationMenuViewHolder> children) {
        ImageExpandableAdapter adapter = (ImageExpandableAdapter) getExpandableListAdapter();
        ImageLoader.ImageHolder parentHolder = adapter.getGroupHolder(holderIndex);

        List<ImageLoader.ImageHolder> imageHolders = new ArrayList<>();
        for (NavigationMenuViewHolder vh: children) imageHolders.add(vh.defaultImageHolder);

        parentHolder.children = imageHolders;
        childCounts[holderIndex] = children.size();

        visibleCount = childCounts[holderIndex] > 7 ? 7 : childCounts[holderIndex];
        expandedPosition = 0;

        for (int i = 0; i < holderIndex; i++) expandedPosition += childCounts[i] + 1;
        expandedPosition += visibleCount + 1;

        expandGroupAnimated(holderIndex);

        parentHolder.setExtension("is_expanded", "true");
        logExpansion(parentHolder, true);
        selectGroup(holderIndex, true, false);
        // getChildAt takes an index among on-screen rows, hence the subtraction; a scrolled-off
        // group row yields null and is left alone. Otherwise the spinner is hidden and the arrow
        // shown again.
        View childView = getChildAt(getFlatListPosition(getPackedPositionForGroup(holderIndex)) - getFirstVisiblePosition());
        if (childView != null) {
            ImageView arrow = (ImageView) childView.findViewById(AppResources.IdResources.drawer_list_item_arrow);
            ProgressBar progress = (ProgressBar) childView.findViewById(AppResources.IdResources.drawer_item_progress_bar);

            progress.setVisibility(GONE);
            arrow.setVisibility(VISIBLE);
        }
    }

    /**
     * Expand and collapse paths pass notifyListener false, so onHolderSelected comes only from
     * plain-item clicks and selectHolderAt.
     */
    private void selectGroup(int groupPosition, boolean select, boolean notifyListener) {
        ImageExpandableAdapter adapter = (ImageExpandableAdapter) getExpandableListAdapter();
        ImageLoader.ImageHolder groupHolder = adapter.getGroupHolder(groupPosition);

        if (notifyListener) listener.onHolderSelected(groupPosition);

        if (select) {
            adapter.setSelectedGroup(groupPosition, isExpandable(groupHolder));
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleGroup(int groupPosition, ImageLoader.ImageHolder groupHolder) {
        if (isGroupExpanded(groupPosition)) collapseGroupItem(groupPosition, groupHolder);
        else expandGroupItem(groupPosition, groupHolder);
    }

    private void expandGroupItem(int groupPosition, ImageLoader.ImageHolder parentHolder) {
        // Null children mean not yet loaded; an empty list counts as loaded and expands with no
        // rows.
        if (parentHolder.children == null) loadChildren(groupPosition);
        else {
            childCounts[groupPosition] = parentHolder.children.size();

            // Up to 7 children, visibleCount is count - 1, so expandedPosition lands on the last
            // child; e.g. a group at flat position 5 with 3 children gives visibleCount 2 and
            // expandedPosition 8. Larger groups use 6.
            visibleCount = childCounts[groupPosition] > 7 ? 6 : (childCounts[groupPosition] - 1);
            expandedPosition = 0;

            for (int i = 0; i < groupPosition; i++) expandedPosition += childCounts[i] + 1;
            expandedPosition += visibleCount + 1;

            expandGroupAnimated(groupPosition);

            parentHolder.setExtension("is_expanded", "true");
            logExpansion(parentHolder, true);
            selectGroup(groupPosition, true, false);
        }
    }

    private void collapseGroupItem(int groupPosition, ImageLoader.ImageHolder parentHolder) {
        //Collapse Group is not used here! Use collapseGroupAnimated method instead
        collapseGroupAnimated(groupPosition);

        parentHolder.setExtension("is_expanded", "false");
        logExpansion(parentHolder, false);
        selectGroup(groupPosition, true, false);
        // Reset after the collapse so later expandedPosition sums count this group as one row.
        childCounts[groupPosition] = 0;
    }

    private void loadChildren(int groupPosition) {
        // Replaces the arrow with a progress bar while the group row is on screen, and
        // updateHolderChildren swaps them back once the children arrive.
        View childView = getChildAt(getFlatListPosition(getPackedPositionForGroup(groupPosition)) - getFirstVisiblePosition());
        if (childView != null) {
            ImageView arrow = (ImageView) childView.findViewById(AppResources.IdResources.drawer_list_item_arrow);
            ProgressBar progress = (ProgressBar) childView.findViewById(AppResources.IdResources.drawer_item_progress_bar);

            arrow.setVisibility(GONE);
            progress.setVisibility(VISIBLE);
        }
        listener.loadChildrenForHolder(groupPosition);
    }


    //  EXPAND / COLLAPSE ANIMATIONS
    private boolean expandGroupAnimated(int groupPos) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        ImageExpandableAdapter camAdapter = (ImageExpandableAdapter) adapter;
        int actualPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        if (actualPos != -1) {
            int viewPos = actualPos - getFirstVisiblePosition();
            if (viewPos >= 0 && viewPos < getChildCount()) {
                View c = getChildAt(viewPos);
                // When the group row's bottom reaches the list's bottom, its children would start
                // off screen, so the collapsed height is reset and the group expands without
                // animateExpand.
                if (c.getBottom() >= getBottom()) {
                    camAdapter.resetCollapsedHeight(groupPos);
                    return expandGroup(groupPos);
                }
            }
        }

        // Every other case, including a group row out of view, goes through animateExpand before
        // expandGroup.
        camAdapter.animateExpand(groupPos, 0);
        return expandGroup(groupPos);
    }

    private boolean collapseGroupAnimated(int groupPos) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        ImageExpandableAdapter camAdapter = (ImageExpandableAdapter) adapter;
        int actualPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        // A group row at the bottom edge or scrolled off screen collapses at once; a visible row
        // above the bottom edge, or an unresolved flat position, gets the animation instead.
        if (actualPos != -1) {
            int viewPos = actualPos - getFirstVisiblePosition();
            if (viewPos >= 0 && viewPos < getChildCount()) {
                View c = getChildAt(viewPos);
                if (c.getBottom() >= getBottom()) {
                    return collapseGroup(groupPos);
                }
            }
            else {
                return collapseGroup(groupPos);
            }
        }
        long firstPos = getExpandableListPosition(getFirstVisiblePosition());
        int firstChildPos = getPackedPositionChild(firstPos);
        int firstGroupPos = getPackedPositionGroup(firstPos);
        // Counts this group's children already scrolled past the top: the child index of the first
        // visible row when it belongs to this group, else 0; e.g. first visible row is child 4 of
        // this group, giving 4.
        int childCount = firstChildPos == -1 || firstGroupPos != groupPos ? 0 : firstChildPos
                ;
        camAdapter.animateCollapse(groupPos, childCount);
        camAdapter.notifyDataSetChanged();

        // No collapseGroup call happens on this path, so this reports the expanded state as it
        // stands once the animation has been started.
        return isGroupExpanded(groupPos);
    }

    private boolean isExpandable(ImageLoader.ImageHolder holder) {
        String isExpandableString = holder.getExtension("is_expandable");

        // A missing extension, or any value other than a case-insensitive "true", makes the group
        // a plain item.
        if (isExpandableString != null) return Boolean.parseBoolean(isExpandableString);
        return false;
    }

    private void logExpansion(ImageLoader.ImageHolder holder, boolean expanded) {
        Map<String, String> data = new HashMap<>();
        data.put("TLC Name", holder.getTitle());
        data.put("Expanded or Collapsed", expanded ? "Expanded" : "Collapsed");
        AnalyticsAgentUtil.logEvent("Side Menu: Two Levels Menu Item Expanded/Collapsed", data);
    }


    public int getAnimationDuration() {
        return 300;
    }

    // Scrolls so that the children of the last expanded group come into view
    public void smoothScrollToExpanded() {
        // Scrolls toward expandedPosition while keeping expandedPosition - visibleCount + 1 on
        // screen, using values from the latest expand; e.g. 13 and 7 keep row 7 visible while
        // reaching row 13.
        smoothScrollToPosition(expandedPosition, expandedPosition - visibleCount + 1);
    }

    //  UTILITY CLASSES
    public static class ExpandState {
        public int height;
        public boolean expanded = false;
        public boolean loading = false;
        public int index;

        /**
         * A height of -1 means no height has been stored yet; ExpandAnimation writes each frame's
         * height here.
         */
        public ExpandState() {
            height = -1;
        }
    }

    /**
     * Animates a view's layout height from a start value to a final value and mirrors each step
     * into an ExpandState.
     */
    public static class ExpandAnimation extends Animation {
        private int heightDelta;
        private int startHeight;
        private View view;
        private ExpandState state;

        public ExpandAnimation(View view, int startHeight, int finalHeight, ExpandState state) {
            super();
            this.startHeight = startHeight;
            this.heightDelta = finalHeight - startHeight;
            this.view = view;
            this.state = state;
            // Applying the start height up front keeps the first frame from showing the view at
            // its previous height.
            view.getLayoutParams().height = startHeight;
            view.requestLayout();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Intermediate frames truncate the interpolated delta, e.g. start 0, final 300 and
            // time 0.5 give 150. From time 1 on, including any overshoot past 1, the height is
            // pinned to the exact final value.
            if (interpolatedTime < 1f) {
                int newHeight = startHeight + (int) (heightDelta * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                state.height = newHeight;
                view.requestLayout();
            }
            else {
                int newHeight = startHeight + heightDelta;
                view.getLayoutParams().height = newHeight;
                state.height = newHeight;
                view.requestLayout();
            }
        }
    }


    /**
     * Lays out and draws collected views stacked top to bottom, each followed by a divider.
     * setDivider must be called before the first draw, since dispatchDraw uses the divider every
     * time.
     */
    public static class DummyView extends View {
        private List<View> views;
        private Drawable divider;
        private int dividerWidth, dividerHeight;

        public DummyView(Context context) {
            super(context);
            views = new ArrayList<>();
        }

        public void setDivider(Drawable drawable, int width, int height) {
            divider = drawable;
            dividerWidth = width;
            dividerHeight = height;
            drawable.setBounds(0, 0, width, height);
        }

        public void addChildView(View view) {
            // getWidth may still be 0 before this view's first layout; onLayout lays each view out
            // again with the real bounds.
            view.layout(0, 0, getWidth(), view.getMeasuredHeight());
            views.add(view);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int pos = 0, nbVies = views.size();
            while (pos < nbVies) {
                View v = views.get(pos);
                // Every collected view gets this view's width and its own measured height.
                v.layout(left, top, right, top + v.getMeasuredHeight());
                pos++;
            }
        }

        public void clearViews() {
            views.clear();
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            // save/restore undoes the translations made in the loop, so drawing after this method
            // starts from the original origin.
            canvas.save();

            divider.setBounds(0, 0, dividerWidth, dividerHeight);
            for (int i = 0, n = views.size(); i < n; i++) {
                View child = views.get(i);
                child.draw(canvas);
                int bounds = child.getMeasuredHeight();
                // Each child is drawn at the running offset, and the offset then moves past it and
                // its divider; e.g. two 48 px rows with a 1 px divider draw at 0 and 49, with
                // dividers at 48 and 97.
                canvas.translate(0, bounds);
                divider.draw(canvas);
                canvas.translate(0, dividerHeight);
            }
            canvas.restore();
        }
    }
}
