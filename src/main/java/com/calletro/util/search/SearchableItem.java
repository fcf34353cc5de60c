package com.calletro.util.search;

import java.util.HashMap;

/**
 * One item the search can find: its id, the title it is found by, an optional image and extra
 * data for whoever opens it.
 */
public class SearchableItem {

    public String _id;
    public String _title;
    public String _imageUrl;
    public HashMap<String, String> _extra;

    public SearchableItem(String id, String title, HashMap<String, String> extra) {
        this(id, title, null, extra);
    }

    public SearchableItem(String id, String title, String imageUrl, HashMap<String, String> extra) {
        this._id = id;
        this._title = title;
        this._imageUrl = imageUrl;
        this._extra = extra;
    }
}
