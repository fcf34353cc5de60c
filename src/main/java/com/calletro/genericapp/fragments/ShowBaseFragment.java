/*
 * Base for show screens: it reads the show's id, name, external id, color and analytics screen
 * name from the arguments, starts a ShowLoader, and tints views tagged CMS_color_1 with the show
 * color. When onShowContentLoaded receives the show category, it notifies a hosting
 * ShowComponentActivity and then either loads the first season child plus the show activities, or
 * passes the category itself to onSubCategoryLoaded after 500 ms. Subclasses override the empty
 * load callbacks and can list sections with CategoryAdapter, which highlights the selected row in
 * the show color. An info overlay is inflated on first use, and activity results go first to the
 * parent-lock controller.
 */
package com.calletro.genericapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.loaders.ShowLoader;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.model.APCategory;
import com.calletro.model.APProgram;
import com.calletro.parentlock.APParentLockControllerI;
import com.calletro.parentlock.APParentLockControllerImp;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.List;

public abstract class ShowBaseFragment extends Fragment {

    protected String mShowId;                   //the show id
    protected String mShowName;                 //the show name
    protected String mShowExternalId;           //the show external id
    protected String mShowDescription;          //the show description
    protected String mShowColor;                //show color
    protected ShowLoader mShowLoader;
    protected APCategory mShowCategory;
    private View mInfoView;

    private String screenName;

    /**
     * Each fragment has its own controller, which onActivityResult consults first.
     */
    protected APParentLockControllerI parentLockController = new APParentLockControllerImp();

    /**
     * The base Fragment implementation returns null, so this method only does setup and a subclass
     * must supply the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mShowId = getArguments().getString("showId");
        mShowName = getArguments().getString("showName");
        screenName = getArguments().getString("analytics_screen_name");

        // The analytics screen name falls back to the show name when the argument is empty.
        if(StringUtil.isNotEmpty(screenName)){
            screenName = screenName;
        } else {
            screenName = mShowName;
        }

        mShowExternalId = getArguments().getString("showExternalId");
        // The loader gets this fragment so it can report results to the callbacks below.
        mShowLoader = new ShowLoader(this, mShowId, mShowExternalId);
        mShowLoader.loadShowContent();

        mShowColor = getArguments().getString("showColor");
        // Searches the activity's whole content view, so every tagged view in the activity gets
        // the show color, not only views in this fragment.
        View contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // apply the show color to the views tagged with the CMS color
        List<View> views = GenericAppUIUtil.getViewsByTag(contentView, "CMS_color_1");
        GenericAppUIUtil.setViewColor(views, ColorUtil.getColorFromString(mShowColor));
        
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported on every resume, not just on creation.
        AnalyticsAgentUtil.setScreenView("Show", screenName);
    }

    public void onShowContentLoaded(final APCategory category) {
        mShowCategory = category;
        mShowDescription = mShowCategory.getDescription();
        if (getActivity()!=null && getActivity() instanceof ShowComponentActivity) {
            ((ShowComponentActivity) getActivity()).onShowContentLoaded(category);
        }
        //check if first is season nature than we need to load also the activities
        if ((category.getChildren() != null) && (!category.getChildren().isEmpty()) && (category.getChildren().get(0).getNature().name().equalsIgnoreCase(APCategory.Natures.Season.name()))) {
            mShowLoader.loadSubCategory(getCategoryId(category, 0)); //if it is a season we need to load the season's children
            mShowLoader.loadShowActivities();
        } else {
        	//load the content after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without seasons the show category is passed to onSubCategoryLoaded
                    // unchanged; new Handler() binds to the calling thread's looper, so this
                    // callback needs a thread with one.
                    onSubCategoryLoaded(category);
                }
            },500);
        }
    }

    /**
     * Empty hooks for subclasses to override; the non-season path above calls onSubCategoryLoaded
     * directly.
     */
    public void onSubCategoryLoaded(APCategory category) {

    }

    public void onShowActivitiesLoaded(APCategory category) {

    }
	
	public void onScheduledProgramsLoaded(List<APProgram> programs) {

	}
	

    /**
     * Get the id of a child category.
     * @param cat the parent category
     * @param index - the index of the child category
     * @return the child category id
     */
    protected String getCategoryId(APCategory cat, int index) {
        // index must fall within the category's children, or get throws.
        return cat.getChildren().get(index).getId();
    }

    protected String getCategoryName(APCategory cat, int index) {
        return cat.getChildren().get(index).getName();
    }

    /**
     * Shows categories as rows, one selected row drawn on the show color with highlighted text and
     * an arrow; the rest use the default background and show-colored text.
     */
    protected class CategoryAdapter extends BaseAdapter {

        List<APCategory> mDataSetList;
        /**
         * Position only, starting at the first row; changing it does not redraw until the adapter
         * is notified.
         */
        private int mSelectedPosition = 0;
        private boolean isRTL;

        public CategoryAdapter(List<APCategory> list, boolean isRTL) {
            mDataSetList = list;
            this.isRTL = isRTL;;
        }

        @Override
        public int getCount() {
            return mDataSetList.size();
        }

        @Override
        public APCategory getItem(int position) {
            return mDataSetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            View v = convertView;
            if(v == null){
                if(isRTL) {
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.show_section_rtl_row, parent, false);
                } else {
                    v = LayoutInflater.from(getActivity()).inflate(R.layout.show_section_row, parent, false);
                }
                holder = new ViewHolder2();
                holder.textView = (CustomTextView) v.findViewById(R.id.show_section_row_text);
                holder.arrowImageView = (ImageView) v.findViewById(R.id.show_section_row_arrow);
                // The holder is stored under view_holder_tag so the plain tag can carry the bound
                // category instead.
                v.setTag(R.string.view_holder_tag, holder);
            }
            else{
                holder = (ViewHolder2) v.getTag(R.string.view_holder_tag);
            }

            // bind the category when the position is within the data set
            if(position < mDataSetList.size()) {
                APCategory item = mDataSetList.get(position);

                holder.textView.setText(item.getName());
                v.setTag(item);
            }
            // When mShowColor is set it must be a string Color.parseColor accepts, such as
            // #RRGGBB, or the parse throws.
            if (mSelectedPosition == position) {
                // current selection
                //highlight row
                v.setBackgroundColor(StringUtil.isEmpty(mShowColor)? CustomApplication.getAppContext().getResources().getColor(R.color.show_section_selected_background) : Color.parseColor(mShowColor));

                // set highlight text color
                setSelection(holder, true);
            } else {
                // default row background
                v.setBackgroundColor(CustomApplication.getAppContext().getResources().getColor(R.color.show_section_background));

                // set default text color
                setSelection(holder, false);
            }

            return v;
        }

        public void setSelectedPosition(int pos) {
            mSelectedPosition = pos;
        }

        private class ViewHolder2 {
            CustomTextView textView;
            ImageView arrowImageView;
        }

        /**
         * Selected rows get the fixed highlight text color and a visible arrow; other rows use the
         * show color when set, else the default text color.
         */
        private void setSelection(ViewHolder2 holder, boolean selected) {

            if (selected) {
                holder.textView.setTextColor(CustomApplication.getAppContext().getResources().getColor(R.color.show_section_row_highlighted_text_color));
                holder.arrowImageView.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setTextColor(StringUtil.isEmpty(mShowColor)? CustomApplication.getAppContext().getResources().getColor(R.color.show_section_row_text_color) : Color.parseColor(mShowColor));
                holder.arrowImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the info button, which displays the view with the show description when clicked
     */
    public void populateShowInfo(final String showName, final String showDescription,  final View promotedImageContainer) {
        ImageView showInfoButton = (ImageView)promotedImageContainer.findViewById(R.id.show_info_button);
        // The button appears only when the container includes it and the configuration does not
        // hide it.
        if (showInfoButton!=null && !GenericAppConfigurationUtil.hideShowInfoButton()) {
            showInfoButton.setVisibility(View.VISIBLE);
            showInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ViewStub can be inflated only once, so the overlay is built on the first
                    // click at the container's size then and only shown again afterwards.
                    if (mInfoView == null) {
                        initInfoView(showName, showDescription, promotedImageContainer.getWidth(), promotedImageContainer.getHeight(), promotedImageContainer);
                    }
                    showInfoView();
                }
            });
        }
    }

    /**
     * Perform the inflation of the show info view and populate the view
     */
    private void initInfoView(String showName, String showDescription, int width, int height, final View promotedImageContainer) {
        //inflate info layout
        mInfoView = ((ViewStub)promotedImageContainer.findViewById(R.id.show_info_stub)).inflate();
        //set width, height for info view to match promoted image view
        mInfoView.getLayoutParams().width = width;
        mInfoView.getLayoutParams().height = height;
        //set show name
        CustomTextView nameText = (CustomTextView) mInfoView.findViewById(R.id.show_title_text);
        nameText.setText(showName);
        //set show description
        CustomTextView descriptionText = (CustomTextView) mInfoView.findViewById(R.id.show_description_text);
        // An empty description falls back to the text for the no_additional_info key.
        descriptionText.setText(StringUtil.isEmpty(showDescription) ? StringUtil.getTextFromKey("no_additional_info") : showDescription);
        //set close button listener
        ImageView closeInfoButton = (ImageView)mInfoView.findViewById(R.id.show_info_close_button);
        // Raised above its siblings so the close button stays clickable over the overlay's
        // content.
        closeInfoButton.bringToFront();
        closeInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoView();
            }
        });
    }
    /**
     * Hide description view of the show
     */
    public void hideInfoView() {
        // mInfoView exists only after the first info click, so this must not be called earlier.
        mInfoView.setVisibility(View.GONE);
    }

    /**
     * Show the description view of the show
     */
    public void showInfoView() {
        mInfoView.setVisibility(View.VISIBLE);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the parent-lock controller handles stop here; only the rest reach the base
		// implementation.
		if (!parentLockController.handleActivityResult(getActivity(), resultCode, data, requestCode)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
