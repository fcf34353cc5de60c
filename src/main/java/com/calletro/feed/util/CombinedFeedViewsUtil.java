package com.calletro.feed.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.feed.adapter.CombinedFeedAdapter;
import com.calletro.feed.util.listeners.AnswerClickListener;
import com.calletro.feed.util.listeners.IconLoaderListener;
import com.calletro.feed.util.viewholders.ViewHolder;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.stars.commons.model.APFeedAnswer;
import com.calletro.stars.commons.model.APFeedCustomization;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Icons, button backgrounds and answer buttons of combined feed rows. Icons come from the
 * timeline's feed customization ("icons"); without one a row keeps the app's own drawable
 * "combined_feed_" + icon name.
 */
public class CombinedFeedViewsUtil {

    /**
     * Loads the row's like, comment, share and retweet icons of the customization, in that order.
     */
    public static void loadIcons(ViewHolder holder, boolean tablet, String feedKey) {
        Map<String, String> icons = getIcons(feedKey);
        if (icons == null) {
            return;
        }
        ImageHolder[] batch = new ImageHolder[4];
        String[] names = {"like", "comment", "share", "retweet"};
        for (int i = 0; i < names.length; i++) {
            String url = tablet && icons.get(names[i] + "_tablet") != null ? icons.get(names[i] + "_tablet") : icons.get(names[i]);
            batch[i] = new ImageHolder(url);
        }
        new ImageLoader(new IconLoaderListener(holder), batch).loadImages();
    }

    /**
     * A round button background of the row type's color: the main color for feed entries and
     * questions, the secondary one for social posts; filled with that color at alpha (0-255), or
     * its outline for a user picture.
     */
    public static GradientDrawable getCircleButtonsBackground(Context context, int type, int alpha, boolean oval,
                                                              boolean outline, String feedKey) {
        boolean main = type == CombinedFeedAdapter.FeedCellType.Feed.ordinal()
                || type == CombinedFeedAdapter.FeedCellType.InlineQuestion.ordinal();
        int color = CombinedFeedCustomizationUtil.getAreaColor(context, main
                ? CombinedFeedCustomizationUtil.CustomizationArea.main_color
                : CombinedFeedCustomizationUtil.CustomizationArea.secondary_color, feedKey);
        GradientDrawable background = new GradientDrawable();
        background.setShape(oval ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        if (outline) {
            background.setStroke(OSUtil.convertDPToPixels(2), color);
        } else {
            background.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        }
        return background;
    }

    /**
     * Shows the like or liked icon; the icon view is selected while liked.
     */
    public static void setLikeIcon(Context context, ImageView icon, boolean liked, boolean tablet, String feedKey) {
        setStateIcon(icon, liked, liked ? "liked" : "like", feedKey);
    }

    /**
     * Shows the retweet or retweeted icon; the icon view is selected once retweeted.
     */
    public static void updateRetweetIconUI(Context context, boolean retweeted, ImageView icon, String feedKey) {
        setStateIcon(icon, retweeted, retweeted ? "retweeted" : "retweet", feedKey);
    }

    private static void setStateIcon(final ImageView icon, boolean selected, String name, String feedKey) {
        if (icon == null) {
            return;
        }
        icon.setSelected(selected);
        Map<String, String> icons = getIcons(feedKey);
        if (icons == null || icons.get(name) == null) {
            icon.setImageResource(OSUtil.getDrawableResourceIdentifier("combined_feed_" + name));
            return;
        }
        final ImageHolder holder = new ImageHolder(icons.get(name));
        new ImageLoader(holder, new AsyncTaskListener<ImageHolder[]>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ImageHolder[] result) {
                icon.setImageDrawable(holder.getDrawable());
            }

            @Override
            public void handleException(Exception e) {
            }
        }).loadImages();
    }

    /**
     * Fills the container with the question's answers (loaded into "INLINE_QUESTION_ANSWERS").
     * While the question is open and unanswered each answer is a button that answers it;
     * otherwise each shows its share of the votes and the user's answer is selected. Answers in
     * the feed list take the timeline's text color, those of a popup keep the layout's.
     */
    public static void setInlineQuestionUi(Context context, ViewGroup answersContainer, ImageHolder holder,
                                           String episodeId, boolean inPopup, String feedKey) {
        answersContainer.removeAllViews();
        List<APFeedAnswer> answers = new Gson().fromJson(holder.getExtension("INLINE_QUESTION_ANSWERS"),
                new TypeToken<List<APFeedAnswer>>() {
                }.getType());
        if (answers == null) {
            return;
        }
        APFeedEntry entry = CombinedFeedUtil.createFeedEntry(holder);
        String answered = FeedPersistentUtil.getAnswerQuestionAnswered(episodeId, entry.getId());
        APFeedAnswer chosen = answered != null ? new Gson().fromJson(answered, APFeedAnswer.class) : null;
        boolean open = chosen == null && CombinedFeedUtil.isQuestionAlive(holder);
        int total = 0;
        for (APFeedAnswer answer : answers) {
            total += answer.getCount();
        }
        for (APFeedAnswer answer : answers) {
            View item = LayoutInflater.from(context).inflate(OSUtil.getLayoutResourceIdentifier("combined_feed_answer"),
                    answersContainer, false);
            TextView text = (TextView) item.findViewById(OSUtil.getResourceId("answer_text"));
            text.setText(open ? answer.getText() : answer.getText() + "  " + (total > 0 ? answer.getCount() * 100 / total : 0) + "%");
            if (!inPopup) {
                text.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(context,
                        CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
            }
            if (open) {
                item.setOnClickListener(new AnswerClickListener(context, episodeId, entry, holder.getExtension("INLINE_QUESTION_ID"),
                        holder.getExtension("INLINE_QUESTION_URL"), answer, feedKey, "true".equals(holder.getExtension("IS_POLL"))));
            } else {
                item.setEnabled(false);
                item.setSelected(chosen != null && answer.getId().equals(chosen.getId()));
            }
            answersContainer.addView(item);
        }
    }

    /**
     * Once an answer is tapped, it and the other answers of its question take no more taps.
     */
    public static void disableOtherAnswers(View answer) {
        ViewGroup answers = (ViewGroup) answer.getParent();
        for (int i = 0; i < answers.getChildCount(); i++) {
            answers.getChildAt(i).setEnabled(false);
            answers.getChildAt(i).setOnClickListener(null);
        }
    }

    private static Map<String, String> getIcons(String feedKey) {
        APFeedCustomization customization = FeedUtil.getFeedsCustomizationData(feedKey);
        return customization != null ? customization.getIcons() : null;
    }
}
