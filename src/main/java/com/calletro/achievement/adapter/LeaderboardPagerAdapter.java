/*
 * Backs a two-page pager for one challenge's leaderboard, where each page is a LeaderboardFragment
 * for the challenge id given at construction.
 */
package com.calletro.achievement.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calletro.achievement.fragments.LeaderboardFragment;
import com.calletro.util.StringUtil;

/**
 * The two pages of a challenge's leaderboard: all users, and the user's friends.
 */
public class LeaderboardPagerAdapter extends FragmentPagerAdapter {

    private final String challengeId;

    public LeaderboardPagerAdapter(FragmentManager fragmentManager, String challengeId) {
        super(fragmentManager);
        this.challengeId = challengeId;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 1 makes the friends page and position 0 the page of all users, and getCount
        // keeps positions to these two.
        return LeaderboardFragment.newInstance(challengeId, position == 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same index mapping as getItem.
        return StringUtil.getTextFromKey(position == 1 ? "leaderboard_friends" : "leaderboard_all");
    }
}
