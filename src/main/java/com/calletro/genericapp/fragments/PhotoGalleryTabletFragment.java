/*
 * Shows all the gallery's photos in a grid on tablets. populateScreen puts a fresh GridView into
 * the gallery's content area, takes its column count from a resource, and gives it an adapter over
 * the inherited holders list. Each cell gets its image through ComponentsUtil and the rest of its
 * content from the inherited populateCell.
 */
package com.calletro.genericapp.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.loader.image.ImageLoader;

/**
 * Tablet photo gallery: all photos in a grid, each with its title, date and description.
 */
public class PhotoGalleryTabletFragment extends PhotoGalleryFragment {

    @Override
    public void populateScreen() {
        // Without an activity there is no context for the grid or its resources, so nothing is
        // built.
        if (getActivity() == null) {
            return;
        }
        ViewGroup content = (ViewGroup) galleryView.findViewById(R.id.photo_gallery_content);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(getResources().getInteger(R.integer.photo_gallery_tablet_columns));
        // Clearing first makes a repeated call replace the earlier grid rather than add a second
        // one.
        content.removeAllViews();
        content.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setAdapter(new PhotoGridAdapter());
    }

    private class PhotoGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return holders.size();
        }

        @Override
        public ImageLoader.ImageHolder getItem(int position) {
            return holders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, because the holders have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid hands back scrolled-off cells as convertView. A reused cell still belongs
            // to its old holder, so loadImage and populateCell below must run on every call, not
            // just when the cell is new.
            View cell = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_item, parent, false);
            ImageLoader.ImageHolder holder = getItem(position);
            ComponentsUtil.loadImage(parent.getContext(), (ImageView) cell.findViewById(R.id.atom_photo_gallery_image), holder);
            populateCell(holder, cell);
            return cell;
        }
    }
}
