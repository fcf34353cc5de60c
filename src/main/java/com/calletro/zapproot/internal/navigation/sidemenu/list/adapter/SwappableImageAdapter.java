/*
 * Backs a reorderable drawer list. Rows are built by ImageBaseAdapter, then this subclass sets the
 * title and highlights the selected position through text color, background and arrow. It shows
 * the icon only when allowed. swapItems, from the Swappable interface, exchanges two holders in
 * place and moves the selected position along with its item.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.app.CustomApplication;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.zapproot.AppResources;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.List;

public class SwappableImageAdapter extends ImageBaseAdapter implements
		Swappable {

	private int selectedPosition = 0;
	private boolean showIcons;

	public SwappableImageAdapter(Context context, List<ImageLoader.ImageHolder> holders,
			ImageBaseAdapter.Mapper holderIdsMapper, boolean showIcons) {
		super(context, holders, holderIdsMapper);
		this.showIcons = showIcons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class supplies the inflated or reused row; each property below is set in both
		// branches, so a recycled row keeps no earlier highlight.
		convertView = super.getView(position, convertView, parent);
		ImageLoader.ImageHolder imageHolder = getImageHolders()
				.get(position);
		TextView itemTitle = (TextView) convertView
				.findViewById(AppResources.IdResources.drawer_list_item_title);
		ImageView arrowImageView = (ImageView) convertView
				.findViewById(AppResources.IdResources.drawer_list_item_arrow);
		itemTitle.setText(imageHolder.getTitle());

		if (position == selectedPosition) {
			itemTitle
					.setTextColor(CustomApplication.getAppContext()
							.getResources()
							.getColor(
									AppResources.ColorResources.navigation_drawer_item_selected_color));
			convertView
					.setBackgroundColor(CustomApplication.getAppContext()
							.getResources()
							.getColor(
									AppResources.ColorResources.navigation_drawer_item_selected_background));
			// The arrow view is looked up and checked for null before use.
			if (arrowImageView != null)
				arrowImageView.setVisibility(View.VISIBLE);
		} else {
			itemTitle
					.setTextColor(CustomApplication.getAppContext()
							.getResources()
							.getColor(
									AppResources.ColorResources.navigation_drawer_item_unselected_color));
			convertView
					.setBackgroundColor(CustomApplication.getAppContext()
							.getResources()
							.getColor(
									AppResources.ColorResources.navigation_drawer_background));
			if (arrowImageView != null)
				arrowImageView.setVisibility(View.GONE);
		}

		ImageView img = (ImageView) convertView.findViewById(mIdMapper.imageViewId);
		// parseBoolean gives false for a missing extension, so the icon shows only when showIcons
		// and the "show_icon" extension are both true.
		if (showIcons && Boolean.parseBoolean(imageHolder.getExtension("show_icon")))
			img.setVisibility(View.VISIBLE);
		else 
		   img.setVisibility(View.GONE);
		
		return convertView;
	}

	public void setSelectedPosition(int index) {
		// Does not notify; the highlight moves on the next rebind.
		selectedPosition = index;
	}

	/**
	 * Ids follow the holders, not the positions, so that a drag can track its row while it moves.
	 */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(getItem(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void swapItems(int from, int to) {
		ImageLoader.ImageHolder fromItem = (ImageLoader.ImageHolder) getItem(from);
		ImageLoader.ImageHolder toItem = (ImageLoader.ImageHolder) getItem(to);
		
		// Both positions are written by index, so the holders at from and to are exchanged exactly.
		getImageHolders().set(from, toItem);
		getImageHolders().set(to, fromItem);

		// The selection follows its item: with selected 2, swapItems(2, 5) makes it 5; with
		// selected 5 it becomes 2; any other value stays.
		if (selectedPosition == from) {
			selectedPosition = to;
		} else if (selectedPosition == to) {
			selectedPosition = from;
		}
		notifyDataSetChanged();
	}
}
