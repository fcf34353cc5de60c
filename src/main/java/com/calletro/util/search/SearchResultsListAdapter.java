/*
 * Adapts two parallel lists to a list view. visibleItems supplies each row's title and image URL
 * under the keys "title" and "imageUrl", and items supplies the SearchableItem at the same
 * position, which getItem returns and getView stores as the row view's tag. updateData and
 * clearData replace both lists together and then notify the view. Rows are recycled, so each image
 * load tags its ImageView with its URL and drops a result that arrives after the view was bound to
 * another row.
 */
package com.calletro.util.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of the search results. Each row shows the title (and image) of its display map, and its
 * view carries the matching SearchableItem as tag, so a click handler can read it.
 */
public class SearchResultsListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The row count comes from this list, while getItem and the row tag index items, so items must
     * be at least as long as this list.
     */
    private List<HashMap<String, String>> visibleItems;
    private List<SearchableItem> items;

    public SearchResultsListAdapter(Context context, ArrayList<HashMap<String, String>> visibleItems, ArrayList<SearchableItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.visibleItems = visibleItems;
        this.items = items;
    }

    /**
     * Replaces the rows. Both lists must be in the same order.
     */
    public void updateData(ArrayList<HashMap<String, String>> visibleItems, ArrayList<SearchableItem> items) {
        this.visibleItems = visibleItems;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Removes every row.
     */
    public void clearData() {
        this.visibleItems = new ArrayList<>();
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes whenever the lists are replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("search_result_item"), parent, false);
        }
        HashMap<String, String> visibleItem = visibleItems.get(position);

        TextView title = (TextView) view.findViewById(OSUtil.getResourceId("search_result_title"));
        title.setText(visibleItem.get("title"));

        ImageView image = (ImageView) view.findViewById(OSUtil.getResourceId("search_result_image"));
        String imageUrl = visibleItem.get("imageUrl");
        if (image != null) {
            // Cleared first so a recycled view never shows the previous row's image while the new
            // one loads, or when the new row has no image.
            image.setImageDrawable(null);
            if (!StringUtil.isEmpty(imageUrl)) {
                image.setVisibility(View.VISIBLE);
                loadImage(image, imageUrl);
            } else {
                image.setVisibility(View.GONE);
            }
        }

        view.setTag(items.get(position));
        return view;
    }

    private void loadImage(final ImageView image, final String imageUrl) {
        // The tag records which URL this view now waits for; a later bind overwrites it, so the
        // callback for the older URL sees a mismatch and leaves the image alone.
        image.setTag(imageUrl);
        ImageLoader loader = new ImageLoader(new ImageLoader.APImageListener() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ImageLoader.ImageHolder[] holders) {
                // A recycled row may show another item by now.
                if (imageUrl.equals(image.getTag()) && holders != null && holders.length > 0) {
                    image.setImageDrawable(holders[0].getDrawable());
                }
            }

            @Override
            public void handleException(Exception e) {
            }

            @Override
            public void onRequestSent(ImageLoader.ImageHolder holder) {
            }
        }, new ImageLoader.ImageHolder(imageUrl));
        // Each bind with a URL starts a fresh load; only the tag check in onTaskComplete keeps an
        // earlier load for the same view from showing.
        loader.loadImages();
    }
}
