/*
 * Backs a two-level navigation list whose group expand and collapse are animated. Subclasses
 * supply the real child rows, while this base class keeps a per-group ExpandState. While a group
 * animates, its children from a start index on are replaced by one DummyView that grows or
 * shrinks. animateExpand or animateCollapse must be called before the list rebinds;
 * getChildrenCount, getChildType and getChildView then read that state, and the animation's end
 * listener clears it and notifies the list. The navigation list must be set before a child row is
 * animated, since the animation duration is read from it.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.calletro.zapproot.internal.navigation.sidemenu.list.TwoLevelNavigationList;

/*
 * 类说明：用于两级滑动菜单的adapter
 */

public abstract class ExpandableTwoLevelAdapter extends BaseExpandableListAdapter {

	/**
	 * State is created lazily per group position; its expanded flag marks an animation in
	 * progress, in either direction.
	 */
	private SparseArray<TwoLevelNavigationList.ExpandState> groupStates;
	private TwoLevelNavigationList navigationList;

	public ExpandableTwoLevelAdapter() {
		groupStates = new SparseArray<TwoLevelNavigationList.ExpandState>();
	}

	public void setNavigationList(TwoLevelNavigationList navigationList) {
		this.navigationList = navigationList;
	}

	public abstract int getChildCount(int groupPosition);

	public abstract View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);

	public int getChildViewType(int groupPosition, int childPosition) {
		return 0;
	}

	public int getExtraChildTypeCount() {
		return 1;
	}

	/**
	 * Creates and stores a default state on first access, so callers never get null.
	 */
	private TwoLevelNavigationList.ExpandState getGroupState(int groupPosition) {
		TwoLevelNavigationList.ExpandState state = groupStates
				.get(groupPosition);
		if (state == null) {
			state = new TwoLevelNavigationList.ExpandState();
			groupStates.put(groupPosition, state);
		}
		return state;
	}

	public void resetCollapsedHeight(int groupPosition) {
		// -1 marks the collapse start height as unknown, so the next collapse measures the rows
		// again.
		getGroupState(groupPosition).height = -1;
	}

	public void animateExpand(int groupPosition, int firstChildPosition) {
		TwoLevelNavigationList.ExpandState state = getGroupState(groupPosition);
		state.expanded = true;
		state.index = firstChildPosition;
		state.loading = true;
	}

	/**
	 * expanded is set true here too because it flags a running animation; loading false is what
	 * selects the collapse branch in getChildView.
	 */
	public void animateCollapse(int groupPosition, int lastChildPosition) {
		TwoLevelNavigationList.ExpandState state = getGroupState(groupPosition);
		state.expanded = true;
		state.index = lastChildPosition;
		state.loading = false;
	}

	private void clearGroupAnimating(int groupPosition) {
		TwoLevelNavigationList.ExpandState state = getGroupState(groupPosition);
		state.expanded = false;
	}

	@Override
	public final int getChildType(int groupPosition, int childPosition) {
		// Animating groups use type 0 for the dummy and the hidden rows, so subclass types are
		// shifted up by one and never share recycled views with them.
		if (getGroupState(groupPosition).expanded) {
			return 0;
		} else {
			return getChildViewType(groupPosition, childPosition) + 1;
		}
	}

	@Override
	public final int getChildTypeCount() {
		// The added type is the one used for the animation rows.
		return getExtraChildTypeCount() + 1;
	}

	@Override
	public final View getChildView(final int groupPosition,
			int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		View view = null;

		final TwoLevelNavigationList.ExpandState state = getGroupState(groupPosition);
		if (state.expanded) {
			if (convertView == null) {
				// Height 0 keeps rows before the start index invisible while they still hold their
				// list positions.
				convertView = (View) new TwoLevelNavigationList.DummyView(parent.getContext());
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			}

			// Only the row at the start index passes this check while animating, because
			// getChildrenCount limits the group to index + 1 rows.
			if (childPosition >= state.index) {

				final ExpandableListView list = (ExpandableListView) parent;
				final TwoLevelNavigationList.DummyView dummyView = (TwoLevelNavigationList.DummyView) convertView;
				dummyView.clearViews();
				dummyView.setDivider(list.getDivider(),
						parent.getMeasuredWidth(),list.getDividerHeight());

				final int widthSpec = View.MeasureSpec.makeMeasureSpec(
						parent.getWidth(), View.MeasureSpec.EXACTLY);
				final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int totalHeight = 0;
				// Measuring stops once the rows fill the list's visible height, and the rest is
				// estimated from the mean height so far.
				final int max = parent.getHeight();
				final int count = getChildCount(groupPosition);
				for (int i = state.index; i < count; i++) {
					final boolean last = (i == count - 1);
					View childView = getRealChildView(groupPosition, i, last,
							null, parent);
					childView.measure(widthSpec, heightSpec);
					totalHeight += childView.getMeasuredHeight();
					if (totalHeight < max) {
						dummyView.addChildView(childView);
					} else {
						dummyView.addChildView(childView);
						// Example: index 0, 10 children of 50px each, max 120. After i=2
						// totalHeight is 150, then 150/3*7 = 350 is added, for a total of 500.
						totalHeight += (totalHeight / (i - state.index + 1)) * (count-i-1);
						break;
					}
				}

				Object viewTag = dummyView.getTag();
				// The tag records which animation the dummy already runs: 0 or none for idle, 1
				// for expanding, 2 for collapsing, so rebinding during an animation does not
				// restart it.
				int tag = viewTag == null ? 0 : (Integer) viewTag;
				if (state.loading && tag != 1) {
					TwoLevelNavigationList.ExpandAnimation ani = new TwoLevelNavigationList.ExpandAnimation(
							dummyView, 0, totalHeight, state);
					ani.setDuration(navigationList
							.getAnimationDuration());
					ani.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							clearGroupAnimating(groupPosition);
							notifyDataSetChanged();
							dummyView.setTag(0);
						}
					});
					dummyView.startAnimation(ani);
					dummyView.setTag(1);
				} else if (!state.loading && tag != 2) {
					// A stored height is reused so a collapse keeps its earlier start height;
					// otherwise the measured total is taken.
					if (state.height == -1) {
						state.height = totalHeight;
					}
					TwoLevelNavigationList.ExpandAnimation ani = new TwoLevelNavigationList.ExpandAnimation(
							dummyView, state.height, 0, state);
					ani.setDuration(navigationList
							.getAnimationDuration());
					ani.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							clearGroupAnimating(groupPosition);
							// The group is collapsed in the list only after the shrink finishes,
							// so its rows stay visible during the animation.
							list.collapseGroup(groupPosition);
							notifyDataSetChanged();
							state.height = -1; // reset height
							dummyView.setTag(0);
						}
					});
					dummyView.startAnimation(ani);
					dummyView.setTag(2);
				}
				return convertView;
			} else {
				// Rows before the start index stay at zero height.
				view = convertView;
				view.getLayoutParams().height = 0; // reset height to 0
				return view;
			}
		} else {
			return getRealChildView(groupPosition, childPosition, isLastChild,
					convertView, parent);
		}
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		final TwoLevelNavigationList.ExpandState state = getGroupState(groupPosition);
		// While animating, the count is the rows before index plus the one dummy row; index 3
		// gives 4 rows.
		return state.expanded ? state.index + 1 : getChildCount(groupPosition);
	}

}
