/*
 * Shows a searchable list of shows loaded in the background, then opens the one the user picks.
 * onCreate starts DataUtil.loadAllShows with searchableItemLoaderListener. The listener turns each
 * loaded APModel into a SearchableItem and keeps the models in apModelList, then calls
 * allShowsLoaded, which publishes the items to AppData and fills the SearchView. A click on a
 * result opens either a screen built from the matching model's screen id or a show component
 * screen, depending on GenericAppConfigurationUtil.isUIBuilder(), and then logs an analytics
 * event.
 */
package com.calletro.genericapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.calletro.activities.base.APBaseActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.DataUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.model.APModel;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.search.SearchView;
import com.calletro.util.search.SearchableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericSearchActivity extends APBaseActivity {

  SearchView _searchView;
  /**
   * Items fed to the SearchView and handed to AppData once loading ends. A successful load appends
   * to this list rather than replacing it.
   */
  List<SearchableItem> _searchableItems = new ArrayList<>();

  /**
   * Models from the last successful load, kept so that a clicked result's id can be mapped back to
   * its screen id in UI builder mode.
   */
  List<APModel> apModelList = new ArrayList<>();

  AsyncTaskListener<List<APModel>> searchableItemLoaderListener =
      new AsyncTaskListener<List<APModel>>() {
        @Override
        public void onTaskStart() {
          _searchView.startLoader();
        }

        @Override
        public void onTaskComplete(List<APModel> apModelList) {
          GenericSearchActivity.this.apModelList = apModelList;
          for (APModel model : apModelList) {
            HashMap<String, String> extra = new HashMap<String, String>();
            // The model's color travels in the item's extra map under "generic cms color", the
            // same key the click listener reads back when it opens a show component screen.
            extra.put("generic cms color", model.getColor());
            SearchableItem item =
                new SearchableItem(model.getId(), model.getName(), null, extra);
            _searchableItems.add(item);
          }

          allShowsLoaded();
        }

        @Override
        public void handleException(Exception e) {
          // On failure the list is replaced with an empty one and allShowsLoaded still runs, so
          // the loader stops and AppData receives an empty list.
          _searchableItems = new ArrayList<>();
          allShowsLoaded();
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.generic_search_layout);

    // Large and extra-large screens are locked to landscape, and every other size to portrait.
    if (OSUtil.isLargeScreen(this) || OSUtil.isXLargeScreen(this)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    _searchView = (SearchView) findViewById(R.id.search_view);
    // Loading is asynchronous, so the SearchView stays empty with its loader running until the
    // listener calls allShowsLoaded.
    DataUtil.loadAllShows(searchableItemLoaderListener);


    _searchView.setOnItemClickListener(new SearchResultClickListener());
    APMessageBroker.getInstance().fireNotificationsByType(android.R.attr.enabled, null);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Asks for the soft keyboard to be shown every time the screen starts.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  /**
   * Adds every current item to the SearchView and then hides its loader. It is reached only
   * through allShowsLoaded.
   */
  private void setSearchableItem() {
    for (SearchableItem _searchableItem : _searchableItems) {
      _searchView.addSearchableItem(_searchableItem);
    }
    _searchView.stopLoader();
  }

  private void allShowsLoaded() {
    AppData.setSearchableItems(_searchableItems);
    setSearchableItem();
  }

  private class SearchResultClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The item is taken from the clicked view's tag, not looked up by position.
      SearchableItem searchableItem = (SearchableItem) view.getTag();
      String showId = searchableItem._id;

      if (GenericAppConfigurationUtil.isUIBuilder()) {
        APModel selectedPlaylist = null;
        // Scans every model and keeps the last one whose id equals the clicked id. If none
        // matches, selectedPlaylist stays null and nothing is launched.
        for (int i = 0; i < apModelList.size(); i++) {
          selectedPlaylist =
              apModelList.get(i).getId().equals(showId) ? apModelList.get(i) : selectedPlaylist;
        }

        if (selectedPlaylist != null) {
          GenericFragmentUtil.createDataSourceAndLaunch(GenericSearchActivity.this,
              searchableItem._title, selectedPlaylist.getId(), selectedPlaylist.getScreenId());
        }
      } else {
        ShowComponentActivity.launchComponentCategoryActivity(GenericSearchActivity.this,
            searchableItem._title, showId, searchableItem._extra.get("generic cms color"),
            searchableItem._title);

      }

      // Logged after either launch path, with the search text as it stands at the moment of the
      // click.
      Map<String, String> infoMap = new HashMap<String, String>();
      infoMap.put("Show Name", searchableItem._title);
      infoMap.put("Searched String", _searchView.getSearchString());
      AnalyticsAgentUtil.logEvent("Side Menu: Search Results Clicked", infoMap);
    }
  }

  /**
   * Starts the screen with no extras; all data is loaded in onCreate.
   */
  public static void launchGenericSearchActivity(Context context) {
    Intent intent = new Intent(context, GenericSearchActivity.class);
    context.startActivity(intent);
  }
}
