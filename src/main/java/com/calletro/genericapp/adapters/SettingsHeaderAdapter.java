/*
 * Renders a settings header list from HeaderTemplate entries: category entries become disabled
 * section titles and all other entries become headers. The header at the index given to
 * setSelectedIndex is highlighted only while multi-pane mode is on. setSelectedIndex rebinds at
 * once, while setMultiPaneMode takes effect on the next rebind.
 */
package com.calletro.genericapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.helpers.HeaderTemplate;
import com.calletro.util.OSUtil;

import java.util.List;

public class SettingsHeaderAdapter extends BaseAdapter{

	private Context context;
	List<HeaderTemplate> list;
	private LayoutInflater layoutInflater;
	private boolean isMultiPaneMode = false;
	
	/**
	 * -1 means nothing is selected, which is how the constructor starts.
	 */
	private int selectedIndex;
	
	public SettingsHeaderAdapter(Context context, List<HeaderTemplate> list) {
		super();
		this.context = context;
		this.list = list;
		this.layoutInflater =  LayoutInflater.from(context);
		this.selectedIndex = -1;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public HeaderTemplate getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View holder;
		HeaderTemplate row = getItem(position);
		// A new view is inflated on every call; the recycled view passed in is not used.
		if (row.isCategoty()) {
			holder = layoutInflater.inflate(R.layout.preference_category_header,parent, false);

			// Only the first category title gets a fixed height of 40dp, converted to pixels for
			// the device.
			if(position == 0)
			{
				ViewGroup.LayoutParams params = holder.getLayoutParams();
				params.height = OSUtil.convertDPToPixels(40);
				holder.setLayoutParams(params);
			}
			int padding = (int) context.getResources().getDimension(R.dimen.settings_fragment_header_left_padding);
			holder.setPadding(padding, 0, 0, 0);
			TextView textView = (TextView) holder.findViewById(R.id.title);
			textView.setText(row.getName());
			textView.setTextColor(context.getResources().getColor(R.color.settings_category_text));
			
			// Disabled and given no listener, so a category title cannot be picked like a header.
			holder.setEnabled(false);
			holder.setOnClickListener(null);
		} else {
			holder = layoutInflater.inflate(R.layout.preference_header, parent, false);
			TextView textView = (TextView) holder.findViewById(R.id.title);
			if (this.selectedIndex != -1 && position == this.selectedIndex && isMultiPaneMode) {
				holder.setBackgroundColor(context.getResources().getColor(R.color.selected_cell_color));
				textView.setTextColor(context.getResources().getColor(R.color.settings_header_text_color_selected));
			} else {
				textView.setTextColor(context.getResources().getColor(R.color.settings_header_text_color));
			}
			textView.setText(row.getName());
			int padding = (int) context.getResources().getDimension(R.dimen.settings_fragment_header_left_padding);
			holder.setPadding(padding, 0, 0, 0);
		}
		
		// Both kinds of row carry their template's tag on the view.
		holder.setTag(row.getTag());

		return holder;
	}

	public void setMultiPaneMode(boolean isMultiPaneMode) {
		this.isMultiPaneMode = isMultiPaneMode;
	}
}
