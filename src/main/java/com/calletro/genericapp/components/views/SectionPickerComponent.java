/*
 * Shows one tab per image holder and reports each tab the user picks as a position, a link and a
 * data source type. init must run before onHoldersDataLoaded: it copies the holders, reverses them
 * for RTL metadata, inflates the layout, stores the starting position and finds the tab layout
 * that onHoldersDataLoaded fills. The selection listener is set separately and is called on each
 * tab selection made after the tabs are built.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class SectionPickerComponent extends StandAloneComponentLayout{

    CustomTabLayout tabLayout;
    /**
     * Index of the tab to start selected, counted in the list after any RTL reversal.
     */
    int position;
    SectionPickerComponent.ISectionPicker sectionPickerListener;

    public SectionPickerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionPickerComponent(Context context) {
        super(context);
    }

    public void init(ComponentMetaData metaData, ArrayList<ImageLoader.ImageHolder> holders, int position){
        setMetaData(metaData);
        this.holders = null;
        // A new list, so the reversal below does not reorder the caller's list.
        this.holders = new ArrayList(holders);
        if(getMetaData().isRTL()){
            Collections.reverse(this.holders);
        }
        inflate(getContext(), R.layout.component_section_picker, this);
        this.position = position;
        init();
    }

    private void init() {
        tabLayout = (CustomTabLayout) findViewById(R.id.tabLayout);
    }

    @Override
    protected void onHoldersDataLoaded() {
        if (holders != null && holders.size() > 0) {
            for (int i = 0; i < holders.size(); i++) {
                ImageLoader.ImageHolder holder = holders.get(i);
                TabLayout.Tab selectionTab = tabLayout.newTab();
                selectionTab.setTag(holder);
                selectionTab.setText(getDisplayName(holder));
                tabLayout.addTab(selectionTab);
                //The addTab may change the way tab are laid out
                //So every time we add an item we need to check if the mode changed and act accordingly
                tabLayout.updateTabMode();
                // This selection happens before the listener is attached below, so the starting
                // tab is not reported.
                if(i == position){
                    selectionTab.select();
                }
            }
        }

        //When we're using TabLayout.MODE_SCROLLABLE then on init  it will always select the first item from the list
        //because the default CustomTabLayout's scrollPosition is 0.
        //Setting the scrollPosition on a non selected tab will not actually change the selected tab index.
        if (tabLayout.getTabMode() == TabLayout.MODE_SCROLLABLE){
            // Posted so that the scroll runs after this method returns, not while the tabs are
            // still being set up.
            tabLayout.post(new Runnable(){
				@Override
				public void run() {
					tabLayout.setScrollPosition(position, 0, true);
				}
			});
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab's tag is the holder set when the tab was built. The model type picks
                // the link: an atom category uses its link URL, other categories and collections
                // use the holder's image id, and atom entries use an extension value. Any other
                // model leaves the link empty and the type null.
                ImageLoader.ImageHolder tabHolder = (ImageLoader.ImageHolder) tab.getTag();
                String link = "";
                ComponentMetaData.DataSourceType dataSourceType = null;
                Serializable model = tabHolder.getSerializable("model_key");
                if(model instanceof APCategory){
                    APCategory category = (APCategory) model;
                    if(category.isAtomCategory()){
                        link = category.getLink_url();
                        dataSourceType = ComponentMetaData.DataSourceType.ATOM_FEED;
                    }else{
                        link = tabHolder.getImageId();
                        dataSourceType = ComponentMetaData.DataSourceType.CATEGORY;
                    }
                }else if (model instanceof APCollection){
                    link = tabHolder.getImageId();
                    dataSourceType = ComponentMetaData.DataSourceType.COLLECTION;
                }else if (model instanceof APAtomEntry) {
                    dataSourceType = ComponentMetaData.DataSourceType.ATOM_FEED;
                    link = tabHolder.getExtension("atom content src key");
                }
                // The position is looked up in the possibly reversed list, so it follows tab order
                // rather than the caller's original order. The listener is called without a check,
                // so setSelectionChangedListener has to be called before any tab can be selected.
                int pos = holders.indexOf(tabHolder);
                sectionPickerListener.onSelectionChanged(pos, link, dataSourceType );
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //NOP
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //NOP
            }
        });
    }

    /**
     * Tabs are built once in onHoldersDataLoaded, so later refreshes leave them unchanged.
     */
    @Override
    protected void refreshAdapter(ArrayList holders) {
        //NOP
    }

    public interface ISectionPicker {
        void onSelectionChanged(int position, String newTabUrl, ComponentMetaData.DataSourceType dataSourceType);
    }

    public void setSelectionChangedListener(ISectionPicker selectionChangedListener) {
        this.sectionPickerListener = selectionChangedListener;
    }

    /**
     * A non-empty cell promotion text replaces the holder's title as the tab label.
     */
    private String getDisplayName(ImageLoader.ImageHolder holder) {
        String cellPromotion = holder.getExtension("cell promotion");
        return !StringUtil.isEmpty(cellPromotion) ? cellPromotion : holder.getTitle();
    }
}
