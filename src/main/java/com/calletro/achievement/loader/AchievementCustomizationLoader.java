/*
 * Loads a timeline's achievement customization by wrapping the caller's listener in one that
 * passes start, result and failure straight through. On success with useCache, it first writes the
 * customization as JSON to the AppData property and then hands it on. The request path is built
 * from the encoded timeline id.
 */
package com.calletro.achievement.loader;

import android.net.Uri;

import com.calletro.achievement.model.APAchievementCustomization;
import com.calletro.stars.commons.loader.StarsLoader;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

/**
 * Loads the achievement customization of a timeline from the stars server. With useCache, the
 * loaded customization is kept in the AppData property "achievementColorCustomization", which
 * AchievementCustomizationUtil answers from afterwards.
 */
public class AchievementCustomizationLoader extends StarsLoader<APAchievementCustomization> {

    private static final String CACHE_PROPERTY = "achievementColorCustomization";

    public AchievementCustomizationLoader(String timelineId, final AsyncTaskListener<APAchievementCustomization> listener,
                                          final boolean useCache) {
        // Uri.encode escapes the timeline id so that characters such as spaces or "/" stay within
        // one path segment; for example, "a b" becomes "a%20b".
        super("timelines/" + Uri.encode(timelineId) + "/achievement_customization.json", APAchievementCustomization.class,
                new AsyncTaskListener<APAchievementCustomization>() {
                    @Override
                    public void onTaskStart() {
                        listener.onTaskStart();
                    }

                    @Override
                    public void onTaskComplete(APAchievementCustomization customization) {
                        // The cache is written before the listener runs, so code called from the
                        // listener already reads the new value. A failure writes nothing and keeps
                        // the previous cache.
                        if (useCache) {
                            AppData.setProperty(CACHE_PROPERTY, new Gson().toJson(customization));
                        }
                        listener.onTaskComplete(customization);
                    }

                    @Override
                    public void handleException(Exception e) {
                        listener.handleException(e);
                    }
                });
    }
}
