/*
 * Abstract base for photo gallery screens built from an Atom entry. onCreateView inflates the
 * gallery layout, sets its title from the entry and starts an asynchronous load of the feed at the
 * entry content's src. When the load finishes, the image holders and photoEntries are replaced and
 * the subclass's populateScreen lays them out. Subclasses call populateCell for each cell to fill
 * in its date, title and description and log a photo-viewed event.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.CustomTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PhotoGalleryFragment extends GenericAtomEntryFragment {

    protected ViewGroup galleryView;
    /**
     * Created with the fragment, so it is never null; its contents come only from the finished
     * feed load.
     */
    protected List<ImageLoader.ImageHolder> holders          = new ArrayList<ImageLoader.ImageHolder>();
    protected List<APAtomEntry>             photoEntries;
    /**
     * These three fields hold the views of the most recent cell, because each populateCell call
     * overwrites them.
     */
    protected CustomTextView primaryText;
    protected CustomTextView publishedAt;
    protected CustomTextView secondaryText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        galleryView = (ViewGroup) inflater.inflate(R.layout.photo_gallery_fragment_layout, container, false);

        // mAtomEntry comes from the superclass and must be set by now, since both the title and
        // the feed URL are read from it.
        setGalleryTitle(mAtomEntry.getTitle());
        loadData();

        return galleryView;
    }

    private void loadData() {

        APAtomFeedLoader apAtomFeedLoader = new APAtomFeedLoader(new AtomFeedListener(), mAtomEntry.getContent().src);
        apAtomFeedLoader.loadBean();
    }

    private void setGalleryTitle(String title) {
        TextView galleryTitle = (TextView) galleryView.findViewById(R.id.title);
        // The layout's title is left as it is when the view is missing or the title is empty.
        if (galleryTitle != null && !StringUtil.isEmpty(title)) {
            galleryTitle.setText(title);
        }
    }

    protected void populateCell(ImageLoader.ImageHolder holder, View cell) {

        publishedAt = (CustomTextView) cell.findViewById(R.id.atom_photo_gallery_published_at);
        primaryText = (CustomTextView) cell.findViewById(R.id.atom_photo_gallery_item_primary_text);
        secondaryText = (CustomTextView) cell.findViewById(R.id.atom_photo_gallery_item_secondary_text);

        // A missing or malformed date extension is caught here, so the title and description are
        // still filled and the date label is left unchanged.
        try {
            Date publishedAtDate = DateUtil.internetDF.parse(holder.getExtension("cell_atom_updated_date"));
            publishedAt.setText(GenericDateUtil.getAtomArticleDateFormat().format(publishedAtDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        primaryText.setText(holder.getTitle());

        String cellDescription = holder.getExtension("cell description");
        if (StringUtil.isNotEmpty(cellDescription)) {
            // The description is read as HTML; when it is empty, the secondary text is not
            // touched.
            secondaryText.setText(Html.fromHtml(cellDescription));
        }

        Map<String, String> params = new HashMap<>();
        params.put("Photo Name", holder.getTitle());
        params.put("Photo Gallery Name", holder.getExtension("atom_feed_name_key"));

        // Logged on every populateCell call, so a cell shown again is counted again.
        AnalyticsAgentUtil.logEvent("Photo Album: Photo Viewed", params);
    }

    /**
     * Called from the load callback once holders and photoEntries are set; subclasses build the
     * visible gallery from them.
     */
    public abstract void populateScreen();

    private class AtomFeedListener implements AsyncTaskListener<Object> {

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskComplete(Object result) {
            // Holders are replaced, not appended, and only the "thumbnail" image key is requested.
            // populateScreen runs after both fields are set.
            holders.clear();
            holders.addAll(ImageHoldersUtil.createAtomFeedImageHolders((APAtomFeed) result, new String[]{"thumbnail"}));
            photoEntries = ((APAtomFeed) result).getEntries();
            populateScreen();
        }

        /**
         * Load errors are ignored, so populateScreen is never called and the gallery stays empty.
         */
        @Override
        public void handleException(Exception e) {

        }
    }
}
