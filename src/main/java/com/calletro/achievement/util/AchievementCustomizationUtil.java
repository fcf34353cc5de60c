/*
 * Delivers the achievement screens' colour customization to a listener. It prefers JSON already
 * held in AppData under achievementColorCustomization and otherwise fetches it through
 * AchievementCustomizationLoader. When the fetch fails, the built-in default JSON is parsed
 * instead, so the listener receives a customization on both success and failure rather than an
 * exception. The cached and default paths both parse JSON into APAchievementCustomization with
 * Gson.
 */
package com.calletro.achievement.util;

import com.calletro.achievement.loader.AchievementCustomizationLoader;
import com.calletro.achievement.model.APAchievementCustomization;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

public class AchievementCustomizationUtil {

    /**
     * Fallback used when loading fails: a colors object of hex strings under the same names as
     * CustomizationArea, icon URLs for actions such as like, share and back, and null portrait and
     * landscape backgrounds. It must stay valid JSON that fits APAchievementCustomization, or the
     * fallback itself throws while parsing.
     */
    public static final String ACHIEVEMENT_DEFAULT_CUSTOMIZATION_JSON = "{\"colors\":{\"main_color\":\"ffc60021\",\"secondary_color\":\"ff242424\",\"text_color\":\"ffdadada\",\"secondary_text_color\":\"dadada\",\"background_color\":\"ffe9eaec\"},\"icons\":{\"like\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63785ecda2a75000033_1400763959.png\",\"liked\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63785ecda2a75000034_1400763959.png\",\"retweet\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63785ecda2a75000035_1400763959.png\",\"retweeted\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63785ecda2a75000036_1400763959.png\",\"share\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63785ecda2a75000037_1400763959.png\",\"write_a_post\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63885ecda2a75000038_1400763960.png\",\"comment\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63885ecda2a75000039_1400763960.png\",\"live\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63885ecda2a7500003a_1400763960.png\",\"back\":\"http://assets-production.calletro.com/qa/stars/uploads/537df63885ecda2a7500003b_1400763960.png\"},\"images\":{\"background_portrait\":null,\"background_landscape\":null}}";

    /**
     * Constant names are used verbatim and match the keys of the colors object in the default
     * JSON, so renaming one breaks that match.
     */
    public enum CustomizationArea {
        main_color, secondary_color, text_color, background_color, secondary_text_color
    }

    /**
     * The cached path calls the listener before this method returns; the loader path calls it
     * whenever the loader reports back. The listener's onTaskStart is never called from either
     * path, and nothing here writes the cache key, so a loaded result is only handed on.
     */
    public static void loadColorCustomization(String screenId, final AsyncTaskListener listener) {
        String colorCustomizationJson = AppData.getProperty("achievementColorCustomization");
        // A missing or empty cached value triggers a load; screenId is used only on this path.
        if (StringUtil.isEmpty(colorCustomizationJson)) {
            AchievementCustomizationLoader apAchievementCustomizationLoader = new AchievementCustomizationLoader(screenId,
                    new AsyncTaskListener<APAchievementCustomization>() {

                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                        public void onTaskComplete(APAchievementCustomization result) {
                            listener.onTaskComplete(result);
                        }

                        @Override
                        public void handleException(Exception e) {
                            //if error show the default customization for this application
                            Gson gson = new Gson();
                            // Parsed afresh on each failure, and the exception is dropped, so the
                            // listener cannot tell the default from a loaded result.
                            APAchievementCustomization customization = gson.fromJson(ACHIEVEMENT_DEFAULT_CUSTOMIZATION_JSON, APAchievementCustomization.class);
                            listener.onTaskComplete(customization);
                        }
                    }, true);

            apAchievementCustomizationLoader.doQuery();
        } else {
            Gson gson = new Gson();
            APAchievementCustomization customization = gson.fromJson(colorCustomizationJson, APAchievementCustomization.class);
            listener.onTaskComplete(customization);
        }
    }
}
