/*
 * Each page reads its challenge id and friends flag from the arguments that newInstance sets,
 * inflates the leaderboard layout and fires one broker event to load the board. The event carries
 * a ChallengeNotificationEventParam. Its listener turns the Leaderboard it gets into image holders
 * and sets them on the list through the private LeaderboardAdapter. The share button requires the
 * hosting activity to be a LeaderboardActivity, whose share strip it hands to ShareUtil.
 */
package com.calletro.achievement.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.achievement.activities.LeaderboardActivity;
import com.calletro.achievement.commons.ChallengeNotificationEventParam;
import com.calletro.achievement.model.Leaderboard;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.achievement.util.ShareUtil;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.List;

/**
 * One page of a challenge's leaderboard (all users or the user's friends): the users' rank, name,
 * picture and score as the achievement center loads them (broker events LOAD_LEADERBOARD and LOAD_FRIENDS_LEADERBOARD),
 * and a share button that opens the leaderboard screen's share strip.
 */
public class LeaderboardFragment extends Fragment {

    private static final String TAG = LeaderboardFragment.class.getSimpleName();

    private static final String CHALLENGE_ID = "challenge_id";
    private static final String FRIENDS = "friends";

    /**
     * Broker event ids; the friends flag in the arguments chooses which one onCreateView fires.
     */
    private static final int LOAD_LEADERBOARD = 536870921;
    private static final int LOAD_FRIENDS_LEADERBOARD = 536870930;

    /**
     * Set in onCreateView before the event is fired, so the listener finds it set when the answer
     * comes.
     */
    private ListView listView;

    /**
     * The page of the challenge's leaderboard, of the user's friends when friends is true.
     */
    public static LeaderboardFragment newInstance(String challengeId, boolean friends) {
        // The values go into the fragment's arguments rather than fields, so they survive the
        // system recreating the fragment.
        Bundle args = new Bundle();
        args.putString(CHALLENGE_ID, challengeId);
        args.putBoolean(FRIENDS, friends);
        LeaderboardFragment fragment = new LeaderboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String challengeId = getArguments().getString(CHALLENGE_ID);
        View view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("leaderboard_fragment"), container, false);
        listView = (ListView) view.findViewById(OSUtil.getResourceId("leaderboard_list"));
        view.findViewById(OSUtil.getResourceId("leaderboard_share_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the host activity to be a LeaderboardActivity, because the cast depends
                // on it.
                ShareUtil.handleShareButton(getActivity(), ((LeaderboardActivity) getActivity()).getShareStrip(), challengeId);
            }
        });

        int event = getArguments().getBoolean(FRIENDS) ? LOAD_FRIENDS_LEADERBOARD : LOAD_LEADERBOARD;
        APMessageBroker.getInstance().fireNotificationsByType(event, new ChallengeNotificationEventParam(challengeId,
                new AsyncTaskListener<Leaderboard>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(Leaderboard leaderboard) {
                        // isAdded skips an answer that arrives after the fragment has left its
                        // activity, when getActivity() would give no context for the adapter.
                        if (isAdded()) {
                            listView.setAdapter(new LeaderboardAdapter(getActivity(),
                                    AchievementCenterUtil.convertLeaderboardToImageHolders(leaderboard)));
                        }
                    }

                    @Override
                    public void handleException(Exception e) {
                        // A failed load is only logged, so the list stays empty.
                        APLogger.error(TAG, "Leaderboard of " + challengeId + " not loaded: " + e.getMessage());
                    }
                }));
        return view;
    }

    /**
     * A row per user: rank, picture, name and score.
     */
    private static class LeaderboardAdapter extends ImageBaseAdapter {

        LeaderboardAdapter(android.content.Context context, List<ImageLoader.ImageHolder> users) {
            // Passes the id of the row's thumbnail view along with the row layout name.
            super(context, users, new Mapper("leaderboard_row", OSUtil.getResourceId("leaderboard_row_thumbnail")));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            // Rank and score come from the holder's extensions, with an empty string when one is
            // missing, and the name comes from the holder's title.
            ImageLoader.ImageHolder user = (ImageLoader.ImageHolder) getItem(position);
            ((TextView) row.findViewById(OSUtil.getResourceId("leaderboard_row_rank"))).setText(user.getExtension("rank", ""));
            ((TextView) row.findViewById(OSUtil.getResourceId("leaderboard_row_name"))).setText(user.getTitle());
            ((TextView) row.findViewById(OSUtil.getResourceId("leaderboard_row_score"))).setText(user.getExtension("score", ""));
            return row;
        }
    }
}
