/*
 * Builds a grouped settings list: the view shows a progress bar and hands this fragment to
 * SettingsHeadersLoader, and OnSettingsDataLoaded turns the loaded collection into rows.
 * Categories are grouped by show name in first-seen order, each group becoming a header row
 * followed by one row per category. The adapter, click listener and multi-pane selection are
 * applied only when that data arrives, so setClickListeners and setMultiPaneMode must be called
 * before it does.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.SettingsHeaderAdapter;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.helpers.HeaderTemplate;
import com.calletro.genericapp.helpers.SettingsHeadersLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.interfaces.Collectable;
import com.calletro.zapproot.root_managers.RootFragmentI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsHeaderFragment extends Fragment implements RootFragmentI {

    public static interface onItemClickListener {
        public void itemClick(int position);
    }

    private ListView listview;
    private SettingsHeaderAdapter headerAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    private ProgressBar mProgressBar;
    /**
     * Read only when the loaded data is bound; changing it afterwards does not update the adapter.
     */
    private boolean isMultiPaneMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_headers_fragment, container, false);

        listview = (ListView) view.findViewById(R.id.lvHeaders);

        mProgressBar = (ProgressBar)view.findViewById(R.id.settings_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        // The loader receives this fragment so it can deliver the categories to
        // OnSettingsDataLoaded.
        new SettingsHeadersLoader().loadHeadersList(this);
        return view;

    }

    /**
     * Every result is cast to APCategory, so the collection must contain only categories.
     */
    public void OnSettingsDataLoaded(APCollection apCollection) {

        HashMap<String, List<APCategory>> headersHashMap = new HashMap<String, List<APCategory>>();
        // HashMap keeps no order, so headerIds records each show name the first time it appears
        // and sets the order of the groups.
        List<String> headerIds = new ArrayList<String>();

        for (Collectable programsModel : apCollection.getResults()) {

            List<APCategory> categories;
            if (headersHashMap.containsKey(((APCategory) programsModel).getShowName())) {
                categories = headersHashMap.get(((APCategory) programsModel).getShowName());
            } else {
                categories = new ArrayList<APCategory>();
                headerIds.add(((APCategory) programsModel).getShowName());
            }

            categories.add(((APCategory) programsModel));
            headersHashMap.put((((APCategory) programsModel).getShowName()), categories);
        }

        List<HeaderTemplate> headerTemplates = new ArrayList<HeaderTemplate>();

        for (String header : headerIds) {

            // A header row: flagged true, tagged NONE and carrying no description or category.
            headerTemplates.add(new HeaderTemplate(header, true, GenericAppConstants.SettingsCategory.NONE, null,null));

            List<APCategory> categories = headersHashMap.get(header);
            for (APCategory category : categories) {

                // Each category row keeps its APCategory and a tag derived from its ui_tag, which
                // click handling can use.
                headerTemplates.add(new HeaderTemplate(category.getName(), false, getTag(category), category.getDescription(), category));

            }
        }
        // Skips binding when the fragment was detached while the data loaded.
        if (isAdded()) {
            headerAdapter = new SettingsHeaderAdapter(getActivity(), headerTemplates);
            
            if (null != onItemClickListener) {
            	listview.setOnItemClickListener(onItemClickListener);
            }
            
            if ( null != mProgressBar ) {
            	mProgressBar.setVisibility(View.GONE);
            }
            
            listview.setAdapter(headerAdapter);
            headerAdapter.setMultiPaneMode(isMultiPaneMode);
            // Index 1 is the first category row, since row 0 is always a group header.
            if (isMultiPaneMode) {
                headerAdapter.setSelectedIndex(1);
            }
        }
    }


    /**
     * Checks the exact ui_tag values first, then any settings_custom prefix as HTML, then LINK
     * when a link is present; anything else returns null.
     */
    private GenericAppConstants.SettingsCategory getTag(APCategory programsModel) {

        GenericAppConstants.SettingsCategory tag = null;
        String uiTag = programsModel.getUi_tag();
        if (uiTag.equals("settings_mediaCorp")) {
            tag = GenericAppConstants.SettingsCategory.LOGIN;
        } else if (uiTag.equals("settings_facebook")) {
            tag = GenericAppConstants.SettingsCategory.FACEBOOK;
        } else if (uiTag.equals("settings_twitter")) {
            tag = GenericAppConstants.SettingsCategory.TWITTER;
        } else if (uiTag.equals("settings_contact_us")) {
            tag = GenericAppConstants.SettingsCategory.CONTACTUS;
        } else if (uiTag.equals("settings_about")) {
            tag = GenericAppConstants.SettingsCategory.ABOUT;

        } else if (uiTag.startsWith("settings_custom")) {
            tag = GenericAppConstants.SettingsCategory.HTML;
        } else if (programsModel != null && programsModel.getLink() != null) {
            tag = GenericAppConstants.SettingsCategory.LINK;
        }
        return tag;
    }

    public void setClickListeners(AdapterView.OnItemClickListener listener) {
    	onItemClickListener = listener;
    }

    public SettingsHeaderAdapter getSettingsHeaderAdapter() {
        return headerAdapter;
    }
    
    public ListView getListView(){
    	return listview;
    }

    public void setMultiPaneMode(boolean isMultiPaneMode) {
        this.isMultiPaneMode = isMultiPaneMode;
    }

    @Override
    public boolean shouldOverlayTopBar() {
        return false;
    }


    @Override
    public String getTopBarColorName() {
        return "top_bar_background";
    }
}
