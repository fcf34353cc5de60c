/*
 * Loads an audio atom feed with APAtomFeedLoader and lists the entry titles in a ListView through
 * an ArrayAdapter of strings. The entries themselves are kept in a parallel list, so a row
 * position maps back to its entry. setAtomFeedUrl drives the load and reports its start and end to
 * the listener, and a row tap wraps the entry in a MediaItem that carries its position.
 * setAtomFeedUrl uses views found in onCreateView, so it must be called after the view exists.
 */
package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of an audio atom feed as a list. Selecting an entry hands its media item to the
 * listener.
 */
public class AudioPlaylistFragment extends Fragment {

    private static final String TAG = AudioPlaylistFragment.class.getSimpleName();

    /**
     * Told about loading and selection; set by the host activity.
     */
    public Listener listener;

    private ListView playlist;
    private View loadingView;
    /**
     * Holds the same order as the adapter's titles, so row i is entries.get(i); both are cleared
     * and refilled together in onTaskComplete.
     */
    private final List<APAtomEntry> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_playlist_fragment, container, false);
        playlist = (ListView) view.findViewById(R.id.audio_playlist_list);
        loadingView = view.findViewById(R.id.audio_playlist_loading);
        adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.audio_playlist_row, R.id.audio_playlist_row_title);
        playlist.setAdapter(adapter);
        playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    MediaItem mediaItem = new MediaItem(entries.get(position), true, false);
                    // The playlist position is the row index; for example, the third row gives 2.
                    mediaItem.setPositionInPlayList(position);
                    listener.onMediaItemSelected(mediaItem);
                }
            }
        });
        return view;
    }

    /**
     * Loads the feed and lists its entries.
     *
     * @param showLoadingIndicator true to show this fragment's own progress view while loading;
     *                             false when the host shows one.
     */
    public void setAtomFeedUrl(String atomFeedUrl, final boolean showLoadingIndicator) {
        if (listener != null) {
            listener.onListLoadingStarted();
        }
        // Also hides a progress view that an earlier call left visible.
        loadingView.setVisibility(showLoadingIndicator ? View.VISIBLE : View.GONE);

        new APAtomFeedLoader(new AsyncTaskListener<APAtomFeed>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APAtomFeed feed) {
                loadingView.setVisibility(View.GONE);
                // Cleared before the null check, so a null feed or a feed without entries leaves
                // an empty list, and the listener gets an empty list rather than null.
                entries.clear();
                adapter.clear();
                if (feed != null && feed.getEntries() != null) {
                    entries.addAll(feed.getEntries());
                    for (APAtomEntry entry : entries) {
                        adapter.add(entry.getTitle());
                    }
                }
                if (listener != null) {
                    listener.onListLoadingFinished(entries);
                }
            }

            @Override
            public void handleException(Exception e) {
                // On failure the previously listed entries stay on screen, and the listener gets
                // null instead of a list.
                APLogger.error(TAG, "Audio feed could not be loaded: " + e.getMessage());
                loadingView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onListLoadingFinished(null);
                }
            }
        }, atomFeedUrl).loadBean();
    }

    /**
     * Host of the playlist.
     */
    public interface Listener {

        void onListLoadingStarted();

        /**
         * @param entries the feed entries, or null when the feed failed to load.
         */
        void onListLoadingFinished(List<APAtomEntry> entries);

        void onMediaItemSelected(MediaItem mediaItem);
    }
}
