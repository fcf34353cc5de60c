/*
 * Builds the tablet show screen. onCreateView finds the section list, the promoted area and the
 * programs list. The base class then calls back here as data arrives. onShowContentLoaded fills
 * the promoted area and asks for the scheduled programs. onScheduledProgramsLoaded lists the
 * programs. onSubCategoryLoaded builds the section list once and selects the first section.
 * Selecting a section, on load or by a tap, swaps a child fragment for that section into
 * show_tablet_content. The children of mShowCategory become the sections, and each child
 * fragment's contents come from the child metadata in this fragment's arguments.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.model.APCategory;
import com.calletro.model.APProgram;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.List;

/**
 * Tablet show screen in three levels: the show, its sections (e.g. seasons) in a list on the
 * side, and the items of the selected section beside it. The section items are shown with the
 * child metadata of the arguments. The show's promoted area has the info button, and its
 * scheduled programs are listed below.
 */
public class ShowTabletFragmentThreeLevel extends ShowBaseFragment {

    private ListView sectionList;
    /**
     * Stays null until the sections are first listed. onSubCategoryLoaded uses it as its "already
     * listed" flag, and selectSection needs it to be non-null.
     */
    private CategoryAdapter sectionAdapter;
    private View promotedContainer;
    private ViewGroup programsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is discarded; it is called only for whatever it sets up. This
        // fragment shows its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.show_tablet_fragment, container, false);
        sectionList = (ListView) view.findViewById(R.id.show_sections);
        promotedContainer = view.findViewById(R.id.show_promoted_container);
        programsList = (ViewGroup) view.findViewById(R.id.show_programs);
        // The list only has rows, and so only fires taps, once the adapter is set, so
        // selectSection never runs here with a null adapter.
        sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSection(position);
            }
        });
        return view;
    }

    @Override
    public void onShowContentLoaded(APCategory category) {
        super.onShowContentLoaded(category);
        // The callback can arrive after the view is gone or the fragment is detached; then nothing
        // is touched.
        if (promotedContainer == null || !isAdded()) {
            return;
        }
        // A name of the show's own (mShowName) takes priority. If it is empty, the category's name
        // is used.
        populateShowInfo(StringUtil.isNotEmpty(mShowName) ? mShowName : category.getName(), mShowDescription,
                promotedContainer);
        if (!GenericAppConfigurationUtil.hideScheduledPrograms()) {
            // The results arrive in onScheduledProgramsLoaded.
            mShowLoader.loadScheduledPrograms(null, true);
        }
    }

    /**
     * Lists the names of the show's scheduled programs.
     */
    @Override
    public void onScheduledProgramsLoaded(List<APProgram> programs) {
        if (programsList == null || !isAdded()) {
            return;
        }
        // Cleared first, so a second load replaces the rows rather than adding to them.
        programsList.removeAllViews();
        for (APProgram program : programs) {
            CustomTextView row = new CustomTextView(getActivity());
            row.setText(program.getName());
            programsList.addView(row);
        }
    }

    @Override
    public void onSubCategoryLoaded(APCategory category) {
        // The sections are the show's children; they are listed once, when the show first loads.
        if (sectionAdapter != null || sectionList == null || mShowCategory == null || !isAdded()) {
            return;
        }
        // When the show has no children, no adapter is set, so a later callback tries again.
        List<APCategory> sections = mShowCategory.getChildren();
        if (sections == null || sections.isEmpty()) {
            return;
        }
        sectionAdapter = new CategoryAdapter(sections, AppData.isRTL());
        sectionList.setAdapter(sectionAdapter);
        // The first section is shown at once, so the content pane is never empty once sections
        // exist.
        selectSection(0);
    }

    private void selectSection(int position) {
        sectionAdapter.setSelectedPosition(position);
        // The list is redrawn so that the highlight moves to the new position.
        sectionAdapter.notifyDataSetChanged();
        APCategory section = sectionAdapter.getItem(position);
        // replace keeps exactly one section fragment in the pane; selecting a section again builds
        // a fresh one.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.show_tablet_content, createSectionFragment(section))
                .commit();
    }

    /**
     * The items of one section.
     */
    protected Fragment createSectionFragment(APCategory section) {
        Bundle bundle = new Bundle();
        // The child metadata becomes the section screen's own metadata.
        // GenericSetBaseFragment.readMetaData then sets its source to CATEGORY and to this
        // section's id. Because a category source with an id is loadable, that screen loads the
        // section before building its components.
        bundle.putString(GenericFragmentUtil.METADATA_JSON_KEY,
                getArguments().getString(GenericFragmentUtil.SELECTOR_CATEGORY_CHILD_METADATA_JSON_KEY));
        bundle.putString(GenericFragmentUtil.SOURCE_TYPE, ComponentMetaData.DataSourceType.CATEGORY.name());
        bundle.putString(GenericFragmentUtil.SOURCE_ID, section.getId());
        bundle.putString(GenericFragmentUtil.SCREEN_NAME, section.getName());
        GenericSetBaseFragment fragment = new GenericSetBaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
