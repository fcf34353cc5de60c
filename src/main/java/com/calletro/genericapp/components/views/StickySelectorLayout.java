/*
 * Shows one child component list at a time under a selector, which is either a tab strip bound to
 * a ViewPager or a label that opens a chooser dialog, depending on the component type. init sets
 * the starting index (the last child in RTL, otherwise the first) and builds the selector. load
 * then fetches only that child, and onLoadFinished caches its finished rows in tabsHolders. Every
 * section switch goes through onItemClicked, which reuses cached rows or loads the new child.
 * addHeader places the selector under an outside header, and scrolling slides it up until it
 * sticks at the top. setColors and setParentName must be called before init, because the selector
 * setup reads their values.
 */
package com.calletro.genericapp.components.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.adapters.SelectorSectionChooserListAdapter;
import com.calletro.genericapp.components.adapters.StickyTabSelectorPagerAdapter;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.TabSelectorStyle;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.views.PagerSlidingTabStrip;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickySelectorLayout extends DynamicComponentListLayout {
	
	/**************
	 * PROPERTIES
	 **************/
	
	private ViewPager mPager;
	
	/**
	 * Label of the dialog-style selector that shows the current section title; it is only set when
	 * the layout contains R.id.section_name.
	 */
	private CustomTextView selectedTextView;

	String selectedItemName;

    /**
     * Finished rows for each child, keyed by the child's metadata. A child with no entry has not
     * finished loading, so onItemClicked loads it instead of reusing rows.
     */
    LinkedHashMap<ComponentMetaData, List<CompositeRowHolder>> tabsHolders = new LinkedHashMap<>();

    View selectorView;

    View headerView;

	/**
	 * Sent to analytics as the show name; it stays empty unless setParentName runs first.
	 */
	String mParentName = "";
	
	String mDefaultColor = "";
	
	String mBackgroundColor = "";
	
	/**
	 * Index into getMetaData().getComponents() of the shown child. The dialog adapter also
	 * receives it to mark the current entry.
	 */
	int mSelectedItemIndex = 0;

	/**
	 * The child whose rows the next onLoadFinished stores in tabsHolders.
	 */
	protected ComponentMetaData mCurrentMd;
	private boolean mIsDynamic;

    /**
     * The header's bottom edge, which is the selector's resting top margin; it is 0 until
     * addHeader runs.
     */
    private int originTopMargin;

    /**
     * Divider height in pixels, subtracted from the list spacer height in addHeader.
     */
    private int listDividerHieght = 0;
	
	/**************
	 * LIFE CYCLE
	 **************/

	public StickySelectorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public void init(ComponentMetaData metaData) {
        super.init(metaData);

        selectorView = findViewById(R.id.section_chooser_container);

		listDividerHieght = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());

        // In RTL the children are shown in reverse, so the first visible section is the last
        // child; with 3 children the index is 2.
        mSelectedItemIndex = metaData.isRTL() ? metaData.getComponents().size() - 1 : 0;
        // Compares the style's layout string with the enum constant's name; the result is later
        // passed to setAdapter.
        mIsDynamic = metaData.getComponentStyle().getComponentLayout().equals(TabSelectorStyle.LayoutType.TAB_SELECTOR_STICKY_DYNAMIC_HORIZONTAL.name());
        initSelectorViews();
    }
	
	@Override
	public void load() {
		ArrayList<ComponentMetaData> mdToLoad = new ArrayList<>();
		if (getMetaData().getComponents().size() > 0){
			// Only the starting child is loaded here; the other children load on demand when
			// selected.
			mdToLoad.add(getMetaData().getComponents().get(getMetaData().isRTL() ? getMetaData().getComponents().size() - 1 : 0));
			mCurrentMd = getMetaData().getComponents().get(getMetaData().isRTL() ? getMetaData().getComponents().size() - 1 : 0);
			load(mdToLoad);
		}
	}

    @Override
    protected synchronized void onLoadFinished() {
        // Rows are stored only once the finished load count equals the needed count.
        if(currentloadNum == numOfLoadNeeded){
            List<CompositeRowHolder> holders = setAdapter(mIsDynamic);

            // Stored under the child that was current when the load finished, so a later switch
            // back can reuse the rows.
            tabsHolders.put(mCurrentMd, holders);
        }
    }

	/**************
	 * LOCAL FUNCTIONS
	 **************/

    private void initSelectorViews(){

        // The label and arrow are mirrored before the selector is set up.
        if(getMetaData().isRTL()){
            updateSectionChooserRTL();
        }
        // Component types other than SELECTOR and TAB_SELECTOR get no selector setup.
        if(selectorView != null){
            switch (getMetaData().getComponentType()) {
                case SELECTOR:
                    initDefaultSelector();
                    break;
                case TAB_SELECTOR:
                    initTabSelector();
                    break;
            }
        }
    }

	private void initTabSelector() {
        mPager = (ViewPager) findViewById(R.id.wrapper_pager);
		StickyTabSelectorPagerAdapter adapter =
				new StickyTabSelectorPagerAdapter(getContext(), getSectionNames());
		mPager.setAdapter(adapter);

        // This map is also captured by the page listener below, so the show name put here goes out
        // with every later switch event.
        final Map<String, String> params = new HashMap<>();

        // With a single section, the strip is collapsed to zero height so the list takes the
        // space, unless metadata asks to display it anyway.
        if (adapter.getCount() < 2 && ! getMetaData().getDisplayOneSection()) {
            ViewGroup.LayoutParams layoutParams = selectorView.getLayoutParams();
            layoutParams.height = 0;
            selectorView.setLayoutParams(layoutParams);
        }

		if (!getSectionNames().isEmpty()) {

			params.put("Show Name", mParentName);
			// This logs the name of the section shown first, at the starting index.
			params.put("Newly Selected Section Name", getSectionNames().get(mSelectedItemIndex));

			AnalyticsAgentUtil.logEvent("Show: Section Switched",
					params
			);
		}

        ((PagerSlidingTabStrip)selectorView).setViewPager(mPager);
		// Custom colors apply only when the strip does not force its own attribute colors and both
		// colors are non-empty.
		if(!((PagerSlidingTabStrip)selectorView).isForceAttributeColors()) {
			ColorUtil.ColorStates mColorStates = new ColorUtil.ColorStates();
			if (!StringUtil.isEmpty(mDefaultColor) && !StringUtil.isEmpty(mBackgroundColor)) {
				// Text uses the default color over the background color, and the background uses
				// the same pair reversed.
				mColorStates.setText(mDefaultColor, mBackgroundColor);
				mColorStates.setBackground(mBackgroundColor, mDefaultColor);
				((PagerSlidingTabStrip) selectorView).setColors(mColorStates);
			}
		}
		((PagerSlidingTabStrip) selectorView).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// onItemClicked ignores a position equal to the current index, so reselecting a
				// tab only logs the event.
				StickySelectorLayout.this.onItemClicked(position);
                params.put("Newly Selected Section Name", getSectionNames().get(position));

				AnalyticsAgentUtil.logEvent("Show: Section Switched",
						params
				);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Runs after the listener is attached; in RTL it moves the pager from page 0 to the last
		// page.
		mPager.setCurrentItem(mSelectedItemIndex);
	}

	private void initDefaultSelector(){
        // With fewer than two children there is nothing to choose: the arrow is hidden, or the
        // whole selector is collapsed.
        if (getMetaData().getComponents().size() < 2) {
            if (getMetaData().getDisplayOneSection()) {
                selectorView.findViewById(R.id.section_chooser_arrow).setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams layoutParams = selectorView.getLayoutParams();
                layoutParams.height = 0;
                selectorView.setLayoutParams(layoutParams);
            }
        }
		selectedTextView = (CustomTextView) findViewById(R.id.section_name);
		// This needs at least one child; with none the name is left unset.
		if (!getMetaData().getComponents().isEmpty()) {
			selectedItemName = getMetaData().getComponents().get(mSelectedItemIndex).getTitle();
		}

		if (selectedTextView != null) {
			selectedTextView.setText(selectedItemName);
		}
        if(selectorView != null){
            selectorView.setVisibility(View.VISIBLE);
            // A tap opens a dialog listing every section title; choosing one updates the label and
            // switches the list.
            selectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(StickySelectorLayout.this.getContext());
                    builder.setAdapter(
                            new SelectorSectionChooserListAdapter(getContext(),
                                    getSectionNames(),
                                    mSelectedItemIndex,
                                    getMetaData().isRTL(),
                                    mDefaultColor),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes the children in the same order as
                                    // getSectionNames, so the chosen row and the loaded child
                                    // match.
                                    selectedItemName = getMetaData().getComponents().get(which).getTitle();
                                    selectedTextView.setText(selectedItemName);
                                    StickySelectorLayout.this.onItemClicked(which);
                                    dialog.dismiss();
                                }
                            }
                    );

                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }
	}

	void onItemClicked(int position) {
		if (position != mSelectedItemIndex) {
            // The cast requires a RelativeLayout parent. The selector returns to its resting place
            // under the header, because the new section's list starts at the top.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();
            layoutParams.topMargin = originTopMargin;
            selectorView.setLayoutParams(layoutParams);
            if (this.list != null){
                // Old rows are cleared before the new section's rows are loaded or restored.
                this.list.setAdapter(null);
            }

			this.mSelectedItemIndex = position;

			mCurrentMd = getMetaData().getComponents().get(mSelectedItemIndex);

			// On a cache miss the child is loaded, and onLoadFinished stores its rows under
			// mCurrentMd.
			if (tabsHolders.get(mCurrentMd) == null) {
				ArrayList<ComponentMetaData> mdToLoad = new ArrayList<>();
				mdToLoad.add(mCurrentMd);

				load(mdToLoad);
                if(mParentName != null && mCurrentMd != null && mCurrentMd.getTitle() != null){
                    // The season screen view is reported only on the first load of a section, not
                    // when cached rows are reused.
                    AnalyticsAgentUtil.setScreenView("Season", mParentName, mCurrentMd.getTitle());
                }
			} else {
				// A cached section with zero rows shows the empty text instead of an empty list.
				if(tabsHolders.get(mCurrentMd).size() == 0){
					emptyText.setVisibility(View.VISIBLE);
				}else{
					emptyText.setVisibility(View.GONE);
				}

                setAdapter(tabsHolders.get(mCurrentMd), 0);
			}
		}
	}

	/**
	 * Titles follow component order, so a pager or dialog position maps directly to a child index.
	 */
	private List<String> getSectionNames() {
		List<String> sectionsNames = new ArrayList<>();
		for(ComponentMetaData componentMetaData : getMetaData().getComponents()) {
			sectionsNames.add(componentMetaData.getTitle());
		}

		return sectionsNames;
	}

	/**
	 * Mirrors the chooser: the arrow moves to the left and the title to the right, placed right of
	 * the arrow. Passing 0 removes the opposite alignment rule.
	 */
	private void updateSectionChooserRTL(){
		CustomTextView title = (CustomTextView) findViewById(R.id.section_name);
		ImageView arrow = (ImageView) findViewById(R.id.section_chooser_arrow);
		RelativeLayout.LayoutParams arrowParams ;
		RelativeLayout.LayoutParams titleParams ;

		if(arrow != null){
			arrowParams = (RelativeLayout.LayoutParams)arrow.getLayoutParams();
			arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			arrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arrow.setLayoutParams(arrowParams);
		}
		if(title != null){
			titleParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (arrow != null) {
				titleParams.addRule(RelativeLayout.RIGHT_OF, arrow.getId());
			}
			title.setLayoutParams(titleParams);
		}
	}

    public void addHeader(View header){
        // The selector starts directly below the header's bottom edge.
        originTopMargin = header.getBottom();
        ((RelativeLayout.LayoutParams)(selectorView.getLayoutParams())).topMargin = originTopMargin;

        View listHeader = new LinearLayout(getContext());
        // The spacer pushes the first row below the selector. Example: a header bottom of 300,
        // selector height 48 and divider 2 gives 300 + 48 - 2 - 2 = 344 pixels.
        listHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, originTopMargin + selectorView.getLayoutParams().height - listDividerHieght - 2));

        final View finalHeader = header;
        // Touches on the spacer are forwarded to the header view
        listHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true makes the spacer consume the touch, so the header receives the
                // gesture through it.
                finalHeader.dispatchTouchEvent(event);
                return true;
            }
        });
        // Added as a non-selectable header with no data, so it never acts as a row.
        list.addHeaderView(listHeader, null, false);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                StickySelectorLayout.this.onScrollChanged(view, finalHeader);
            }
        });

    }

    private void onScrollChanged(AbsListView view, View header) {
        View firstChild = view.getChildAt(0);
        // An empty list counts as unscrolled.
        int top = (firstChild == null) ? 0 : firstChild.getTop();


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();
        if (view.getFirstVisiblePosition() == 0) {
            // While the spacer is visible, the selector follows it. Example: with origin 300 and
            // the first child's top at -100, the margin becomes 200 and the header scrolls by 100
            // / 1.25 = 80, which moves it more slowly than the list.
            params.topMargin = Math.max(0, originTopMargin + top);
            selectorView.setLayoutParams(params);
            header.scrollTo(0, (int) ((originTopMargin - params.topMargin) / 1.25));
        }else if (params.topMargin != 0) {
            params.topMargin = 0;
            selectorView.setLayoutParams(params);
            header.scrollTo(0, (int) (originTopMargin / 1.25));
        }
    }

    public void setParentName(final String parentName){

		this.mParentName = parentName;
	}

    public void setColors(String mDefaultColor, String mBackgroundColor) {
        this.mDefaultColor = mDefaultColor;
        this.mBackgroundColor = mBackgroundColor;
    }
}
