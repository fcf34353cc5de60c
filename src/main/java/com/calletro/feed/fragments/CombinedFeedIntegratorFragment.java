/*
 * Shows one timeline episode's combined feed in a list. The timeline id and the episode (as Gson
 * JSON) travel as fragment arguments and are parsed in onCreate. onActivityCreated builds the
 * controller and starts the first load, so the views from onCreateView exist before reloadFeed
 * touches them. Each load result either creates the adapter once or replaces its holders and
 * posts. Question loads, item results and fullscreen video all act on that one adapter and do
 * nothing while it is null. onPause stops the adapter's last inline player and onDestroy stops its
 * updates.
 */
package com.calletro.feed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calletro.feed.activities.FeedItemActivity;
import com.calletro.feed.adapter.CombinedFeedAdapter;
import com.calletro.feed.util.CombinedFeedUtil;
import com.calletro.feed.util.CombinedFeedCustomizationUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APURLPlayable;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.stars.commons.model.APEpisode;
import com.calletro.stars.commons.model.APInlineQuestion;
import com.calletro.stars.commons.model.EntryIdToQuestion;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBPost;
import com.google.gson.Gson;

import java.util.List;

/**
 * The combined feed list of a timeline's episode: it loads the rows (CombinedFeedController),
 * shows them through CombinedFeedAdapter with the share strip below, and refreshes inline
 * questions and posts that changed.
 */
public class CombinedFeedIntegratorFragment extends Fragment {

    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String TIMELINE_ID = "timeline_id";
    private static final String EPISODE = "episode";

    private String timelineId;
    private APEpisode episode;
    private ListView listView;
    private View progressBar;
    private CombinedFeedAdapter adapter;
    private CombinedFeedController feedController;

    /**
     * The only way arguments get set; a fragment built with the plain constructor has no
     * arguments, and onCreate would fail on getArguments().
     */
    public static CombinedFeedIntegratorFragment newInstance(String timelineId, String episodeJson) {
        CombinedFeedIntegratorFragment fragment = new CombinedFeedIntegratorFragment();
        Bundle args = new Bundle();
        args.putString(TIMELINE_ID, timelineId);
        args.putString(EPISODE, episodeJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timelineId = getArguments().getString(TIMELINE_ID);
        episode = new Gson().fromJson(getArguments().getString(EPISODE), APEpisode.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("combined_feed_fragment"), container, false);
        listView = (ListView) view.findViewById(OSUtil.getResourceId("entry_list"));
        progressBar = view.findViewById(OSUtil.getResourceId("listProgressBar"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the view returned by onCreateView, which runs before this callback.
        CombinedFeedCustomizationUtil.setBgColor(getActivity(), getView(), timelineId);
        // The controller exists only from here on, so reloadFeed, loadQuestions and
        // refreshQuestions must not be called earlier.
        feedController = new CombinedFeedController(getActivity(), timelineId, episode);
        reloadFeed();
    }

    /**
     * Loads the rows again, for example once the user connected a network.
     */
    public void reloadFeed() {
        // Shown on every reload and hidden only in the callback, so a load that never reports back
        // leaves it visible.
        progressBar.setVisibility(View.VISIBLE);
        feedController.load(new CombinedFeedController.Listener() {
            @Override
            public void onFeedLoaded(List<ImageHolder> holders, List<FBPost> posts) {
                // The load can finish after the fragment was detached; then getActivity() would be
                // null, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Built on the first result only; later results swap the data inside the same
                // adapter, which keeps this fragment reference set below.
                if (adapter == null) {
                    adapter = new CombinedFeedAdapter(getActivity(), holders, posts, episode, timelineId, true);
                    adapter.setIntegratorFragment(CombinedFeedIntegratorFragment.this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setImageHolders(holders);
                    adapter.setPosts(posts);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Loads the questions and shows their answers in their rows; the progress bar (may be null)
     * hides once they are shown.
     */
    public void loadQuestions(EntryIdToQuestion[] questions, final ProgressBar progressBar) {
        // Goes through the controller's loader, which also keeps each loaded question by id.
        feedController.getQuestionsLoader().load(questions, new AsyncTaskListener<List<APInlineQuestion>>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(List<APInlineQuestion> loaded) {
                // If the feed has not loaded yet the answers are dropped, but the row's progress
                // bar still hides.
                if (adapter != null) {
                    adapter.updateQuestionAnswers(loaded);
                    adapter.notifyDataSetChanged();
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void handleException(Exception e) {
            }
        });
    }

    /**
     * Loads the questions again after the user answered one (their counts changed).
     */
    public void refreshQuestions(EntryIdToQuestion[] questions, ProgressBar progressBar) {
        // A second answer needs fresh counts, so the same full load runs again.
        loadQuestions(questions, progressBar);
    }

    public CombinedFeedController getFeedController() {
        return feedController;
    }

    /**
     * What a feed item screen handed back: a post whose likes or comments changed ("post"), or
     * an answered question; the rows show it.
     */
    public void onItemResult(Intent data) {
        // A result that arrives before the first load has nothing to update.
        if (adapter == null) {
            return;
        }
        // The "post" extra is an FBPost as Gson JSON; without it the rows are only redrawn, for
        // example after a question was answered.
        if (data.getStringExtra("post") != null) {
            adapter.updatePostCounts(new Gson().fromJson(data.getStringExtra("post"), FBPost.class));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Plays the video of the inline player that played last in full screen, if it is playing.
     */
    public void playInlineVideoInFullscreen() {
        CombinedFeedUtil.InlinePlayerData playing = adapter != null ? adapter.getInlinePlayerData() : null;
        // The index starts at -1 and stays there until a row plays, so with no played row this
        // returns at once.
        if (playing == null || playing.player == null || playing.index < 0 || playing.index >= adapter.getCount()) {
            return;
        }
        ImageHolder row = adapter.getImageHolders().get(playing.index);
        // The inline player is reset and cleared first, so the row stops and onPause does not
        // reset it again.
        playing.player.resetPlayer();
        playing.player = null;
        // The fullscreen player uses the row's FEED_ENTRY_VIDEO URL and its MESSAGE text.
        PlayersManager.getInstance().createPlayer(new APURLPlayable(row.getExtension("FEED_ENTRY_VIDEO"),
                row.getExtension("MESSAGE"), row.getExtension("MESSAGE")), getActivity())
                .playInFullscreen(null, FeedItemActivity.TYPE_VIDEO, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the screen pauses; the player stays set, so a later pause resets it
        // again.
        if (adapter != null && adapter.getInlinePlayerData().player != null) {
            adapter.getInlinePlayerData().player.resetPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.stopUpdates();
        }
    }
}
