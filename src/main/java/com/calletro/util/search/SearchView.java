/*
 * A search widget that filters an in-memory set of SearchableItem entries by substring as the user
 * types. Items go into a SuffixTree through the addSearchableItem overloads. Each text change
 * queries the tree, sorts the matches by title and pushes them into the list's
 * SearchResultsListAdapter, toggling the clear button and the no-results label. The typed text is
 * saved in AppData on every change and restored on construction. startLoader and stopLoader swap
 * the list for a progress bar while the caller loads items, and stopLoader re-runs the current
 * search so newly added items show up.
 */
package com.calletro.util.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.CustomEditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SearchView extends RelativeLayout{

    /**
     * AppData key under which the last search text is saved and restored.
     */
    private String SEARCH_PREVIOUS_TEXT = "search_previous_text";
    /**
     * Holds every item added since construction or since the last clearSearchableItems call.
     */
    private SuffixTree _siTree;
    private TextView noResultsTextView;
    private View clearButton;
    private CustomEditText searchTextBox;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context) {
        super(context);
        init();
    }

    /**
     * Views are looked up by resource name through OSUtil, so the inflated search_view layout must
     * contain every id used here, or the casts and listener setup fail.
     */
    public void init() {
        inflate(getContext(), OSUtil.getLayoutResourceIdentifier("search_view"), this);

        _siTree = new SuffixTree();
        searchTextBox = (CustomEditText) this.findViewById(OSUtil.getResourceId("search_text_box"));
        noResultsTextView = (TextView)this.findViewById(OSUtil.getResourceId("no_results_text_view"));
        clearButton = findViewById(OSUtil.getResourceId("search_clear_text_image_container"));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v) {
                // Setting empty text goes through the TextWatcher below, which clears the results
                // and saves the empty string as the last search.
                searchTextBox.setText("");
            }
        });

        // Get last search key
        searchTextBox.setText(AppData.getProperty(SEARCH_PREVIOUS_TEXT));
        // The restore happens before the TextWatcher is added, so it neither runs a search nor
        // rewrites AppData. The restored term is searched only when stopLoader runs or the text
        // changes. Moving the selection puts the cursor after the restored text.
        searchTextBox.setSelection(searchTextBox.getText().length());
        searchTextBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; returning false for other actions
                // keeps their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Hide keyboard
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        searchTextBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                displayResults(text);
                // Saved on every change, after the results are shown, so the next SearchView that
                // is built resumes this term.
                AppData.setProperty(SEARCH_PREVIOUS_TEXT, text);
            }

        });

        // The adapter starts empty, and later searches change its contents through updateData and
        // clearData instead of replacing it.
        SearchResultsListAdapter adapter = new SearchResultsListAdapter(getContext(), new ArrayList<HashMap<String, String>>(), new ArrayList<SearchableItem>());
        ListView resultsList = ((ListView)this.findViewById(OSUtil.getResourceId("search_results_list")));
        resultsList.setAdapter(adapter);
        // Pressed rows show no visible highlight until a caller sets another colour.
        setListSelectedColor(Color.TRANSPARENT);
        resultsList.requestFocus();

        ((ImageView) this.findViewById(OSUtil.getResourceId("search_button"))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    public void startLoader(){
        findViewById(OSUtil.getResourceId("search_results_list_container")).setVisibility(View.GONE);
        findViewById(OSUtil.getResourceId("progress_bar")).setVisibility(View.VISIBLE);
    }

    public void stopLoader(){
        findViewById(OSUtil.getResourceId("search_results_list_container")).setVisibility(View.VISIBLE);
        findViewById(OSUtil.getResourceId("progress_bar")).setVisibility(View.GONE);
        // Update results again with current search term after search results have loaded
        String searchText = searchTextBox.getText().toString();
        // An empty term is skipped, so the list and no-results label stay as the last
        // displayResults left them.
        if (!StringUtil.isEmpty(searchText)){
            displayResults(searchText);
        }
    }

    public void setListSelectedColor(int color){
        // The pressed state must be added first: StateListDrawable uses the first state set that
        // matches, and the empty set matches every state.
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[] {android.R.attr.state_pressed},  new ColorDrawable(color));
        d.addState(new int[] { },  new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ((ListView)this.findViewById(OSUtil.getResourceId("search_results_list"))).setSelector(d);
    }

    /**
     * Results already in the list stay until the next search runs.
     */
    public void clearSearchableItems() {
        _siTree = new SuffixTree();
    }

    public void addSearchableItem(String id, String title, HashMap<String, String> data) {
        _siTree.addWord(new SearchableItem(id, title, data));
    }

    public void addSearchableItem(String id, String title, String imageUrl, HashMap<String, String> data) {
        _siTree.addWord(new SearchableItem(id, title, imageUrl, data));
    }

    public void addSearchableItem(SearchableItem searchableItem) {
        _siTree.addWord(searchableItem);
    }

    @SuppressWarnings("unchecked")
    private Collection<SearchableItem> getSuggestions(String searchText) {
        Collection<SearchableItem> searchCollection = new ArrayList();

        if (_siTree == null) {
            return searchCollection;
        }

        // The returned collection can be a live view of a tree node's map, which is why
        // displayResults copies it before sorting.
        searchCollection = _siTree.findSubword(searchText);

        return searchCollection;
    }

    protected void clearAdapter() {
        SearchResultsListAdapter adapter = (SearchResultsListAdapter)
                ((ListView)this.findViewById(OSUtil.getResourceId("search_results_list"))).getAdapter();

        adapter.clearData();
    }

    @SuppressWarnings("unchecked")
    private void updateAdapter(Collection<SearchableItem> data) {
        // Builds one map per item, with keys id, title and imageUrl, in the same order as data, so
        // the adapter's two lists line up by position.
        ArrayList<HashMap<String, String>> visibleItems= new ArrayList<HashMap<String, String>>();
        Iterator<SearchableItem> iterator = data.iterator();

        while (iterator.hasNext()) {
            SearchableItem nextSearchableItem = iterator.next();
            HashMap<String, String> nextHash = new HashMap<String, String>();
            nextHash.put("id", nextSearchableItem._id);
            nextHash.put("title", nextSearchableItem._title);
            nextHash.put("imageUrl", nextSearchableItem._imageUrl);
            visibleItems.add(nextHash);
        }

        SearchResultsListAdapter adapter = (SearchResultsListAdapter)
                ((ListView)this.findViewById(OSUtil.getResourceId("search_results_list"))).getAdapter();

        adapter.updateData(visibleItems, new ArrayList(data));
    }

    private void hideKeyboard() {
        CustomEditText textBox = (CustomEditText)SearchView.this.findViewById(OSUtil.getResourceId("search_text_box"));
        InputMethodManager imm = (InputMethodManager)SearchView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textBox.getWindowToken(), 0);
    }

    private class SearchItemTitleComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            SearchableItem item1 = (SearchableItem) o1;
            SearchableItem item2 = (SearchableItem) o2;

            return compareItems(item1, item2);
        }

        /**
         * Empty or null titles sort after all titled items. Others use String.compareTo, which is
         * case-sensitive, so "Zebra" sorts before "apple".
         */
        public int compareItems(SearchableItem item1, SearchableItem item2) {
            if (StringUtil.isEmpty(item1._title)){
                return StringUtil.isEmpty(item2._title) ? 0 : 1;
            }
            if (StringUtil.isEmpty(item2._title)){
                return -1;
            }
            return item1._title.compareTo(item2._title);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        ((ListView)SearchView.this.findViewById(OSUtil.getResourceId("search_results_list"))).setOnItemClickListener(listener);
    }

    /**
     * Falls back to an empty string when the text box is null.
     */
    public String getSearchString() {
        String returnString = "";
        if (searchTextBox != null) {
            returnString = searchTextBox.getText().toString();
        }

        return returnString;
    }

    private void displayResults(String text) {
        // TextUtils.isEmpty treats null and "" alike. An empty term empties the list and shows the
        // no-results label, rather than listing every item.
        if (TextUtils.isEmpty(text)) {
            clearButton.setVisibility(View.INVISIBLE);
            noResultsTextView.setVisibility(View.VISIBLE);
            clearAdapter();
        } else {
            clearButton.setVisibility(View.VISIBLE);
            // Copied into an ArrayList because Collections.sort needs a List, and the tree returns
            // a general Collection.
            List<SearchableItem> searchResults = new ArrayList(getSuggestions(text));
            Collections.sort(searchResults, new SearchItemTitleComparator());
            updateAdapter(searchResults);
            if (searchResults.isEmpty()) {
                noResultsTextView.setVisibility(View.VISIBLE);
            } else {
                noResultsTextView.setVisibility(View.GONE);
            }
        }
    }
}
