/*
 * Shows the gallery's photos one per page, swiped sideways, on phones. populateScreen puts a fresh
 * ViewPager into the gallery's content area and gives it an adapter. The adapter reads the
 * inherited holders list. Each page is built from one holder: the image is loaded through
 * ComponentsUtil, and the inherited populateCell fills in the rest of the cell.
 */
package com.calletro.genericapp.fragments;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.loader.image.ImageLoader;

/**
 * Phone photo gallery: one photo per page, with its title, date and description.
 */
public class PhotoGallerySmartphoneFragment extends PhotoGalleryFragment {

    @Override
    public void populateScreen() {
        // Without an activity there is no context to build the pager with, so the screen is left
        // as it is.
        if (getActivity() == null) {
            return;
        }
        ViewGroup content = (ViewGroup) galleryView.findViewById(R.id.photo_gallery_content);
        ViewPager pager = new ViewPager(getActivity());
        // Android saves a view's state only if the view has an id.
        pager.setId(R.id.photo_gallery_pager);
        // Clearing first makes a repeated call replace the earlier pager rather than stack a
        // second one beside it.
        content.removeAllViews();
        content.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PhotoPagerAdapter());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows holders; an empty list gives an empty pager.
            return holders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so the key and the view are
            // compared by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageLoader.ImageHolder holder = holders.get(position);
            View cell = LayoutInflater.from(container.getContext()).inflate(R.layout.photo_gallery_item, container, false);
            ComponentsUtil.loadImage(container.getContext(), (ImageView) cell.findViewById(R.id.atom_photo_gallery_image), holder);
            populateCell(holder, cell);
            // instantiateItem must add its own view to the container, because it inflates without
            // attaching; destroyItem undoes this with removeView.
            container.addView(cell);
            return cell;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
