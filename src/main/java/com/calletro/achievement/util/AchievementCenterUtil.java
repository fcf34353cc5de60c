/*
 * Persists achievement data as JSON in AppData (the signed-in user and the full challenge list
 * under fixed keys) and reads it back to answer lookups by ref or challenge id. Action and
 * leaderboard conversions reparse the stored challenge list on every call. They read each Entity's
 * property map by string keys such as name, points and visible, casting each value to String,
 * Double or Boolean. The convert methods turn entities into ImageLoader.ImageHolder rows with
 * formatted score, rank and point extensions. Whether a challenge was entered is kept separately
 * in PreferenceUtil as one boolean per challenge id.
 */
package com.calletro.achievement.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.achievement.model.Action;
import com.calletro.achievement.model.Challenge;
import com.calletro.achievement.model.Leaderboard;
import com.calletro.achievement.model.User;
import com.calletro.loader.image.ImageLoader;
import com.calletro.siren.components.Entity;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AchievementCenterUtil {


    /**
     * Keys ending in an underscore are prefixes; a ref or challenge id is appended to them to form
     * one key per item.
     */
    private static final String ACHIEVEMENT_USER_KEY = "achievement_user";
    private static final String ACHIEVEMENT_REF_ID_TO_CHALLENGE = "achievement_ref_id_to_challenge_";
    private static final String CHALLENGES_KEY = "challenges_key";
    private static final String IS_CHALLENGE_ENTERED = "is_challenge_entered_";

    /**
     * Locks phones to portrait and leaves tablets free to rotate; off a tablet the context must be
     * an Activity, or the cast throws ClassCastException.
     */
    public static void setOrientation(Context context) {
        if (!OSUtil.isTablet()) {
            Activity activity = (Activity) context;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Serialises the whole User with Gson and overwrites any user saved before, so getUserData
     * returns the latest one.
     */
    public static void saveUserData(User userData) {
        Gson gson = new Gson();
        String jsonUser = gson.toJson(userData);
        AppData.setProperty(ACHIEVEMENT_USER_KEY, jsonUser);
    }

    /**
     * Returns null when no user has been saved yet, so callers must check before use.
     */
    public static User getUserData() {
        String userJson = AppData.getProperty(ACHIEVEMENT_USER_KEY);
        if (userJson != null) {
            Gson gson = new Gson();
            return gson.fromJson(userJson, User.class);
        } else {
            return null;
        }
    }

    //mapping between ref id to challenge id
    public static void setArnToChallengeId(String ref, String challengeId) {
        // Stores the challenge id under the prefix plus ref, so a later write with the same ref
        // replaces the earlier id.
        AppData.setProperty(ACHIEVEMENT_REF_ID_TO_CHALLENGE + ref, challengeId);
    }

    /**
     * Replaces the whole stored challenge list with this one, then records ref-to-id mappings for
     * the challenges in it.
     */
    public static void saveChallengesData(List<Challenge> challengesLis, String ref) {
        Gson gson = new Gson();
        String jsonChallenges = gson.toJson(challengesLis);
        AppData.setProperty(CHALLENGES_KEY, jsonChallenges);
        for (Challenge challenge : challengesLis) {
              setArnToChallengeId(ref, challenge.getId());
        }
    }

    public static List<Challenge> getChallengesData() {
        String userJson = AppData.getProperty(CHALLENGES_KEY);
        if (userJson != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<Challenge> type at runtime;
            // with a plain List.class Gson would build maps instead of Challenge objects.
            Type listType = new TypeToken<List<Challenge>>(){}.getType();

            return gson.fromJson(userJson, listType);
        } else {
            return null;
        }
    }



    /**
     * Resolves ref to a challenge id through AchievementCenterInterface, then scans the stored
     * list for that id; returns null if the id or the list is missing, or if nothing matches.
     */
    public static Challenge getChallengeData(String ref) {
        String challengeId = AchievementCenterInterface.getChallengeId(ref);

        List<Challenge> challenges = getChallengesData();

        if (challenges != null && challengeId != null) {
            for (Challenge changeItem : challenges) {
                if (challengeId.equals(changeItem.getId())) {
                    return changeItem;
                }
            }
        }
        return null;
    }


    /**
     * Each call reparses the stored JSON and scans it linearly, so the result always reflects the
     * latest saveChallengesData.
     */
    public static Challenge getChallengeById(String challengeId) {
        List<Challenge> challengeList = getChallengesData();
        if (challengeList == null || challengeId == null) {
            return null;
        }

        for (Challenge challenge : challengeList) {
            if (challengeId.equals(challenge.getId())) {
                return challenge;
            }
        }

        return null;
    }

    /**
     * Builds a fresh Action per challenge entity from its property map, and returns null rather
     * than an empty list when ref resolves to no challenge. Each property must hold the cast type
     * (points a Double, visible and enabled Booleans) or the cast throws ClassCastException; a
     * missing key gives null.
     */
    public static ArrayList<Action> getChallengeActions(String ref) {

        Challenge challenge = getChallengeData(ref);

        ArrayList<Action> actions = null;
        if (challenge != null) {
            actions = new ArrayList<Action>();

            for (Entity item : challenge.getEntities()) {
                Action action = new Action(new HashMap<String, Object>());

                action.setName((String) item.getProperties().get("name"));
                action.setTitle((String) item.getProperties().get("title"));
                action.setActionScore((Double) item.getProperties().get("points"));
                action.setImageUrl((String) item.getProperties().get("image_url"));
                action.setIcon((String) item.getProperties().get("action_icon_url"));
                action.setVisible((Boolean)item.getProperties().get("visible"));
                action.setEnabled((Boolean)item.getProperties().get("enabled"));

                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * Returns the first action under ref whose name equals actionName, or null when there is none;
     * actionName must not be null because equals is called on it.
     */
    public static Action isActionExist(String ref, String actionName) {
        ArrayList<Action> actions = getChallengeActions(ref);
        if (actions != null) {
            for (Action action : actions) {
                if (actionName.equals(action.getName())) {
                    return action;
                }
            }
        }
        return null;
    }

    public static void setChallengeEntered(String challengeId) {
        // Stored in PreferenceUtil rather than AppData; nothing in this class clears the flag once
        // it is set.
        PreferenceUtil.getInstance().setBooleanPref(IS_CHALLENGE_ENTERED + challengeId, true);
    }

    public static boolean isChallengeEntered(String challengeId) {
        // Defaults to false for a challenge that was never marked entered.
        return PreferenceUtil.getInstance().getBooleanPref(IS_CHALLENGE_ENTERED + challengeId, false);
    }

    public static boolean isChallengeAlive(String ref) {
        Challenge challenge = getChallengeData(ref);
        // Compared with System.currentTimeMillis, so starts_at and ends_at are read as epoch
        // milliseconds and both bounds are exclusive. For example, starts_at 1000 and ends_at 2000
        // make the challenge alive at 1500 but not at exactly 1000 or 2000. A missing challenge
        // counts as not alive.
        return (challenge != null && challenge.getStarts_at() < System.currentTimeMillis() && System.currentTimeMillis() < challenge.getEnds_at());
    }

    /**
     * Builds one holder per leaderboard entity, keyed by its profile picture URL, with the name as
     * title and score, rank and devices_ids as string extensions.
     */
    public static ArrayList<ImageLoader.ImageHolder> convertLeaderboardToImageHolders(Leaderboard leaderboard) {
        ArrayList<ImageLoader.ImageHolder> holders = new ArrayList<ImageLoader.ImageHolder>();
        for (Entity entity : leaderboard.getEntities()) {
            ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder((String) entity.getProperties().get("profile_picture_url"));
            holder.setTitle((String) entity.getProperties().get("name"));

            if(entity.getProperties().get("score") != null) {
                double data = (Double) entity.getProperties().get("score");
                // The explicit ',' grouping keeps the score separator fixed whatever the device
                // locale; 1234567.6 formats as "1,234,568" because the pattern has no fraction
                // digits.
                DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
                formatSymbols.setGroupingSeparator(',');
                DecimalFormat formatter = new DecimalFormat("#,###,###", formatSymbols);
                String formatted = formatter.format(data);
                holder.setExtension("score", formatted);
            }
            if(entity.getProperties().get("rank") != null) {
                // Rank arrives as a Double; the cast to int truncates, so 3.0 becomes "3" rather
                // than "3.0".
                holder.setExtension("rank", String.valueOf((int) (double) (Double) entity.getProperties().get("rank")));
            }
            // Always set: Gson serialises the raw value, so a missing devices_ids becomes the
            // string "null".
            holder.setExtension("devices_ids", new Gson().toJson(entity.getProperties().get("devices_ids")));

            holders.add(holder);
        }
        return holders;
    }

    /**
     * Only entities whose enabled and visible flags are both true become holders; each holder has
     * an empty image URL and carries the action name as the name extension.
     */
    public static ArrayList<ImageLoader.ImageHolder> convertActionsToImageHolders(String challengeId) {
        Challenge currentChallenge = getChallengeById(challengeId);

        ArrayList<ImageLoader.ImageHolder> actionsHolders = new ArrayList<ImageLoader.ImageHolder>();
        for (Entity action : currentChallenge.getEntities()) {
            if ((Boolean)action.getProperties().get("enabled") && (Boolean)action.getProperties().get("visible")) {
                ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder("");
                holder.setTitle((String) action.getProperties().get("title"));
                holder.setExtension("name", (String) action.getProperties().get("name"));

                if(action.getProperties().get("points") != null) {
                    double data = (Double) action.getProperties().get("points");
                    // Unlike the leaderboard score, this formatter uses the default locale's
                    // symbols, so the separator follows the device, e.g. "1,500" in English or
                    // "1.500" in German.
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String formatted = formatter.format(data);
                    holder.setExtension("points", formatted);
                }

                actionsHolders.add(holder);
            }

        }
        return actionsHolders;
    }


    /**
     * Returns the image URL of the welcome_back action under challengeURI, or an empty string when
     * that action is absent.
     */
    public static String getWelcomeBackBG(String challengeURI) {
        String backgroundUrl = "";
        Action welcomeBack = isActionExist(challengeURI, "welcome_back");

        if (null != welcomeBack) {
            backgroundUrl = welcomeBack.getImageUrl();
        }
        return backgroundUrl;
    }
}
