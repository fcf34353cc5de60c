/*
 * Fills each row of a challenge's action list from an ImageLoader.ImageHolder. The base
 * ImageBaseAdapter inflates or reuses the "actions_row" layout, and getView then writes the
 * holder's title and its "points" extension into the row.
 */
package com.calletro.achievement.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;

import java.util.List;

/**
 * The rows of a challenge's actions: each action's title and the points it earns (holders made by
 * AchievementCenterUtil.convertActionsToImageHolders).
 */
public class ActionsAdapter extends ImageBaseAdapter {

    public ActionsAdapter(Context context, List<ImageLoader.ImageHolder> actions) {
        // Passes 0 as the second mapper value, where the leaderboard adapter passes the id of its
        // thumbnail view.
        super(context, actions, new Mapper("actions_row", 0));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // A holder without a "points" extension gets an empty string, so the row shows a blank
        // instead of failing.
        ImageLoader.ImageHolder action = (ImageLoader.ImageHolder) getItem(position);
        ((TextView) row.findViewById(OSUtil.getResourceId("action_row_title"))).setText(action.getTitle());
        ((TextView) row.findViewById(OSUtil.getResourceId("action_row_points"))).setText(action.getExtension("points", ""));
        return row;
    }
}
