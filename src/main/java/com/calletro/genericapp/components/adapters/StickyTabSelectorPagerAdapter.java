package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the sticky tab selector (StickySelectorLayout): one empty page per section, titled with
 * the section's name. The pager only drives the tab strip; the section's rows are shown by the
 * layout's list.
 */
public class StickyTabSelectorPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> sectionNames;

    public StickyTabSelectorPagerAdapter(Context context, List<String> sectionNames) {
        this.context = context;
        this.sectionNames = sectionNames;
    }

    @Override
    public int getCount() {
        return sectionNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sectionNames.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
