/*
 * Shows the cells of several child components as rows, in a vertical list or a horizontal list,
 * depending on which one the layout contains. load ensures there is at least one child component
 * before the parent class loads the data. setAdapter then hides the progress bar, gathers every
 * component's cell holders, has DynamicListComponentUtil group them into rows in holdersByRow, and
 * attaches a RowListAdapter. That adapter reads holdersByRow, and refreshData rebuilds it. In
 * right-to-left mode, rows are served in reverse order.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.components.utils.DynamicListComponentUtil;
import com.calletro.loader.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicComponentListLayout extends CompositeComponentListLayout {

    private ProgressBar progressBar;

    /**
     * One entry per displayed row, each holding that row's cells. It is replaced as a whole on
     * each rebuild rather than modified in place.
     */
    List<DynamicListComponentUtil.CellHolderList<CellHolder>> holdersByRow = new ArrayList<>();

    final int LOOP_RANGE;

    public DynamicComponentListLayout(Context context) {
        super(context);
        LOOP_RANGE = 1;
    }

    public DynamicComponentListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LOOP_RANGE = 1;
    }

    @Override
    public void load() {
        // When no child components are configured, a generic component copied from this layout's
        // own metadata is added, so the parent's load has at least one component to fetch data
        // for.
        ComponentMetaData defaultCM = getMetaData();

        if (defaultCM.getComponents().size() == 0) {
            ComponentMetaData componentMetaData = new ComponentMetaData(defaultCM);
            componentMetaData.setComponentType(ComponentMetaData.ComponentType.GENERIC_COMPONENT);
            defaultCM.addComponent(componentMetaData);
        }

        super.load();
    }

    public List<CompositeRowHolder> setAdapter(boolean loadRowsData) {
        // true rebuilds the rows through the override below, and false uses the parent class's
        // adapter setup.
        return loadRowsData ? setAdapter() : super.setAdapter();
    }

    @Override
    public List<CompositeRowHolder> setAdapter() {

        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }

        updateDataSource();

        if (isVertical()) {
            this.list.setAdapter(new RowListAdapter());
        } else {
            this.horizontalList.setAdapter(new RowListAdapter());
            if (getMetaData().isRTL()) {
                // Selecting the last position in right-to-left mode shows row 0 first, because
                // getView serves rows in reverse order.
                horizontalList.setSelection(horizontalList.getAdapter().getCount() - 1);
            }
        }
        return null;
    }


    private void updateDataSource() {
        // Components are visited in the key order of componentsHolders. A component with no cells
        // whose empty type is FORCE_DISPLAY_EMPTY_TEXT turns on the empty text and adds nothing.
        // All other cells are collected into one list and then grouped into rows.
        List<CellHolder> allRowData = new ArrayList<>();
        for (ComponentMetaData componentMetaData : this.componentsHolders.keySet()) {
            List<CellHolder> componentData = DynamicListComponentUtil.getCellHoldersForComponent(componentMetaData, this.componentsHolders.get(componentMetaData));
            if (componentData.isEmpty() && componentMetaData.getEmptyComponentType().toString().equalsIgnoreCase(ComponentMetaData.EmptyComponentType.FORCE_DISPLAY_EMPTY_TEXT.toString())) {
                displayEmptyTextView(true);
            } else {
                allRowData.addAll(componentData);
            }
        }

        DynamicListComponentUtil.OrderHoldersByRowData orderHoldersByRowData = new DynamicListComponentUtil.OrderHoldersByRowData();
        DynamicListComponentUtil.processComponentHolders(getMetaData(), allRowData, orderHoldersByRowData);
        this.holdersByRow = orderHoldersByRowData.holdersByRow;
    }

    /**
     * The layout is treated as vertical exactly when it contains the vertical list view.
     */
    protected boolean isVertical() {
        return list != null;
    }

    /**
     * Pairs one image holder with the metadata of the component it came from, so that rows mixing
     * several components can still style each cell.
     */
    public static class CellHolder {
        public ComponentMetaData metaData;
        public ImageLoader.ImageHolder holder;

        public CellHolder(ComponentMetaData metaData, ImageLoader.ImageHolder holder) {
            this.metaData = metaData;
            this.holder = holder;
        }
    }

    private class RowListAdapter extends RefreshableListLayoutAdapter {
        int dividerWidth = getMetaData().getDynamicRowsMetaData().getDivWidth();
        int columnWidth = 0, columnHeight = 0;

        @Override
        public int getCount() {
            return holdersByRow.size();
        }

        @Override
        public ArrayList<CellHolder> getItem(int position) {
            return holdersByRow.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each row metadata entry is its own view type, so a recycled view is reused only for
            // a row built from the same row definition.
            return getMetaData().getDynamicRowsMetaData().getRowMetaDataIndex(position);
        }

        @Override
        public int getViewTypeCount() {
            return getMetaData().getDynamicRowsMetaData().getRowsMetaData().size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isRTLCompatible = getMetaData().isRTL();
            final int dataSourceSize = this.getCount();
            boolean isVertical = isVertical();
            // Right-to-left mode reverses the row order: with 5 rows, position 0 shows row 4 and
            // position 4 shows row 0.
            int rowIndex = isRTLCompatible ? dataSourceSize - position - 1 : position;
            ArrayList<CellHolder> cellsHolders = getItem(rowIndex);

            return DynamicListComponentUtil.getAdapterView(position, convertView, parent, DynamicComponentListLayout.this.getMetaData(),
                    cellsHolders, isVertical, dataSourceSize);
        }

        @Override
        public void refreshData(ComponentMetaData componentMetaData) {
            updateDataSource();
        }
    }

}
