/*
 * Tests of the search screen opened from the main screen's "Search" side-menu item, built on the
 * MainScreen helpers. Setup opens MainScreen, selects Search and follows the started intent to
 * GenericSearchActivity, and teardown closes MainScreen. One test types into the search box and
 * reads the titles in the result list. The other test reads the suggestion authority from the
 * searchable XML and queries that content provider directly.
 */
package com.calletro.genericapp.activities;

import android.app.SearchManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The search side-menu item searches the shows category; the suggestion provider that the
 * searchable configuration names answers the same matches.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericSearchActivityTest {

    private MainScreen main;
    private GenericSearchActivity search;

    @Before
    public void openSearch() throws Exception {
        main = MainScreen.open();
        main.select("Search");
        search = main.follow(GenericSearchActivity.class);
    }

    @After
    public void close() throws Exception {
        main.close();
    }

    @Test
    public void queryListsTheMatchingShowsAndAnEmptyQueryNone() throws Exception {
        TextView box = (TextView) search.findViewById(R.id.search_text_box);
        // "AT" matches "Cat Show" regardless of case. The 300 ms idle lets the search finish
        // before the results are read.
        box.setText("AT");
        main.idle(300);
        assertEquals(Collections.singletonList("Cat Show"), results());

        // An empty query empties the list and shows the no-results view.
        box.setText("");
        main.idle(300);
        assertEquals(Collections.emptyList(), results());
        assertTrue(search.findViewById(R.id.no_results_text_view).isShown());
    }

    @Test
    public void suggestionProviderOfTheSearchableConfigurationAnswersMatchingShows() throws Exception {
        String authority = null;
        XmlResourceParser searchable = search.getResources().getXml(R.xml.searchable);
        // Walks the XML events until one of them carries android:searchSuggestAuthority.
        // getAttributeValue gives null on every other event, so the loop stops either at the first
        // element that has the attribute or at END_DOCUMENT.
        while (authority == null && searchable.next() != XmlResourceParser.END_DOCUMENT) {
            authority = searchable.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
        }
        Uri suggestions = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);

        // The query text goes in as the last path segment. The lowercase "at" gives the same
        // single match as the typed "AT".
        Cursor cursor = search.getContentResolver().query(Uri.withAppendedPath(suggestions, "at"), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Cat Show", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // A suggestion uri with no query segment yields a null cursor rather than an empty one.
        assertNull(search.getContentResolver().query(suggestions, null, null, null, null));
    }

    /**
     * Title texts of the result rows, in list order.
     */
    private java.util.List<String> results() {
        return MainScreen.texts(search.findViewById(R.id.search_results_list), R.id.search_result_title);
    }
}
