package com.calletro.feed.util;

import android.view.View;
import android.widget.ImageView;

import com.calletro.feed.interfaces.PlayersDataI;
import com.calletro.feed.util.viewholders.ViewHolder;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.stars.commons.model.APFeedAnswer;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APInlineQuestion;
import com.calletro.stars.commons.model.EntryImage;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBMediaType;
import com.calletro.util.facebook.model.FBPhoto;
import com.calletro.util.facebooksdk.loader.FacebookPhotoLoader;
import com.google.gson.Gson;

import java.util.Date;

/**
 * Reads the data of a combined feed row from its image holder's extensions: the entry it shows
 * ("feed_entry_json"), its inline question, its Facebook media, and the user's answer.
 */
public class CombinedFeedUtil {

    private static final String TAG = CombinedFeedUtil.class.getSimpleName();

    /**
     * The inline player that played last, and its row.
     */
    public static class InlinePlayerData {
        public PlayersDataI player;
        public int index = -1;
    }

    /**
     * Shows the row's author, text and time.
     */
    public static void setBaseData(ViewHolder viewHolder, ImageHolder holder) {
        if (viewHolder.nameTextView != null) {
            viewHolder.nameTextView.setText(holder.getExtension("ACTOR_NAME"));
        }
        if (viewHolder.bodyTextView != null) {
            viewHolder.bodyTextView.setText(holder.getExtension("MESSAGE"));
        }
        String time = holder.getExtension("CREATION_TIME");
        if (viewHolder.creationTime != null && !StringUtil.isEmpty(time)) {
            viewHolder.creationTime.setText(StringUtil.getRelationalDateString(new Date(Long.parseLong(time))));
        }
    }

    /**
     * The entry the row shows; for a row made from a post or tweet, an entry with its text and
     * image.
     */
    public static APFeedEntry createFeedEntry(ImageHolder holder) {
        String json = holder.getExtension("feed_entry_json");
        if (json != null) {
            return new Gson().fromJson(json, APFeedEntry.class);
        }
        APFeedEntry entry = new APFeedEntry();
        entry.setId(holder.getExtension("feed_entry_id"));
        entry.setText(holder.getExtension("MESSAGE"));
        String thumb = holder.getExtension("FEED_ENTRY_IMAGE_THUMB");
        if (thumb != null) {
            entry.setType(APFeedEntry.EntryType.image);
            entry.setImage(new EntryImage(thumb, thumb));
        } else {
            entry.setType(APFeedEntry.EntryType.message);
        }
        return entry;
    }

    public static APInlineQuestion createFeedInlineQuestion(ImageHolder holder) {
        return createFeedEntry(holder).getWidgets_question();
    }

    /**
     * A question is open while it has no end time or its end time (seconds) has not passed.
     */
    public static boolean isQuestionAlive(ImageHolder holder) {
        String endsAt = holder.getExtension("FEED_WIDGET_QUESTION_ENDS_AT");
        return StringUtil.isEmpty(endsAt) || System.currentTimeMillis() / 1000 <= Long.parseLong(endsAt);
    }

    public static boolean isVideoQuestion(ImageHolder holder) {
        return holder.getExtension("FEED_ENTRY_VIDEO") != null;
    }

    public static boolean isAudioQuestion(ImageHolder holder) {
        return holder.getExtension("FEED_ENTRY_AUDIO") != null;
    }

    /**
     * The Facebook object id of the post's media, or null.
     */
    public static String getFBMediaId(ImageHolder holder) {
        return holder.getExtension("FEED_FB_MEDIA");
    }

    public static boolean isFBLink(ImageHolder holder) {
        return FBMediaType.link.name().equals(holder.getExtension("FB_OBJECT_TYPE"));
    }

    public static boolean isFBVideo(ImageHolder holder) {
        return FBMediaType.video.name().equals(holder.getExtension("FB_OBJECT_TYPE"));
    }

    /**
     * Shows the largest image of a Facebook photo in the view.
     */
    public static void loadFBImage(String mediaId, final ImageView imageView) {
        if (mediaId == null) {
            return;
        }
        new FacebookPhotoLoader(mediaId, new AsyncTaskListener<FBPhoto>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(FBPhoto photo) {
                final ImageHolder image = new ImageHolder(photo.getUrl());
                new ImageLoader(image, new AsyncTaskListener<ImageHolder[]>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(ImageHolder[] result) {
                        imageView.setImageDrawable(image.getDrawable());
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handleException(Exception e) {
                    }
                }).loadImages();
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "Facebook photo " + mediaId + " not loaded");
            }
        }).load();
    }

    /**
     * Keeps the user's answer to the entry's question in the episode and marks the tapped answer.
     */
    public static void answerQuestion(View answerView, String episodeId, APFeedEntry entry, APFeedAnswer answer) {
        FeedPersistentUtil.setAnswerQuestionAnswered(episodeId, entry.getId(), new Gson().toJson(answer));
        answerView.setSelected(true);
    }
}
