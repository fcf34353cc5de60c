/*
 * List adapter for a section chooser that inflates left-to-right or right-to-left rows and colours
 * the selected one. Each row's text view is cached as the row tag. Recycled rows therefore skip
 * the lookup, but their colour and size are reset before the selected colour is applied again.
 */
package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calletro.genericapp.R;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the rows of a section selector dropdown list.
 * The selected row is highlighted with the CMS color, if given.
 */
public class SelectorSectionChooserListAdapter extends BaseAdapter {

    /**
     * Holds a copy of the constructor list, so later changes to the caller's list do not affect
     * the rows.
     */
    List<String> itemNames = null;

    private LayoutInflater mInflater = null;

    /**
     * Index of the highlighted row; a value outside the list highlights nothing.
     */
    int mSelectedPosition;

    boolean isRTL;

    private String mCMSColor;

    /**
     * The RTL flag chooses the mirrored row layout for every row created.
     */
    public SelectorSectionChooserListAdapter(Context context, List<String> hashMapList, int selectedPosition, boolean isRTL, String CMSColor) {
        mInflater = OSUtil.getLayoutInflater(context);
        itemNames = new ArrayList<>(hashMapList.size());
        for (String data : hashMapList) {
            itemNames.add(data);
        }
        mSelectedPosition = selectedPosition;
        this.isRTL = isRTL;
        this.mCMSColor = CMSColor;
    }

    /**
     * Defaults to left-to-right rows.
     */
    public SelectorSectionChooserListAdapter(Context context, List<String> hashMapList, int selectedPosition, String CMSColor) {
        this(context, hashMapList, selectedPosition, false, CMSColor);
    }

    @Override
    public int getCount() {
        return itemNames.size();
    }

    @Override
    public String getItem(int position) {
        return itemNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        CustomTextView textView;

        // New rows store their text view as the tag, and recycled rows read it back.
        if (convertView == null) {
            if (isRTL) {
                rowView = mInflater.inflate(R.layout.component_selector_rtl_section_row, parent, false);
            } else {
                rowView = mInflater.inflate(R.layout.component_selector_section_row, parent, false);
            }
            textView = (CustomTextView) rowView.findViewById(R.id.section_row_text);
            rowView.setTag(textView);
        } else {
            rowView = convertView;
            textView = (CustomTextView) rowView.getTag();
            // A recycled row may still carry the highlight colour from the position it last
            // showed, so the default colour and text size are restored first.
            textView.setTextColor(convertView.getContext().getResources().getColor(R.color.section_row_text_color));
            textView.setTextSize(OSUtil.getUnscaledDimension("section_row_text_size"));
        }

        String itemName = getItem(position);

        textView.setText(itemName);

        // Apply the selected color
        if (mSelectedPosition == position) {
            // The CMS colour must be a string Color.parseColor accepts, such as "#FF0000"; an
            // empty or null value falls back to the highlight colour resource.
            if (!StringUtil.isEmpty(mCMSColor)){
                textView.setTextColor(Color.parseColor(mCMSColor));
            }
            else {
                textView.setTextColor(rowView.getContext().getResources().getColor(R.color.section_row_highlighted_text_color));
            }
        }

        return rowView;
    }
}
