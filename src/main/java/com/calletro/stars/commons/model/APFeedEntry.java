package com.calletro.stars.commons.model;

import android.database.Cursor;

import com.calletro.model.APLink;
import com.calletro.util.serialization.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry (event) of a feed: a message, image, video, link, welcome text or question, with its
 * time in seconds. Questions carry their answers and, once answered, the user's answer; entries
 * the app writes itself (the user's replies) are marked user generated.
 */
public class APFeedEntry {

    /**
     * Kinds of entries, as sent in "type".
     */
    public enum EntryType {
        message, image, video, link, welcome, question, widgets_question
    }

    private String id;
    private String feed_id;
    private ArrayList<String> feed_ids;
    private String timeline_id;
    private String character_id;
    private String name;
    private EntryType type;
    private String text;
    private long timestamp;
    private EntryImage image;
    private String image_orientation;
    private String video;
    private PromotionLink promotion_link;
    private APLink link;
    private APInlineQuestion widgets_question;
    private List<AnswerEntry> answers;
    private AnswerEntry user_answer;
    private boolean user_generated;

    /**
     * The entry of the cursor's current row of the feed store (APFeedDBHandler), read back from
     * its "entry_json" column.
     */
    public static APFeedEntry getFeedEntryFromDBEntry(Cursor cursor) {
        return SerializationUtils.fromJson(cursor.getString(cursor.getColumnIndex("entry_json")), APFeedEntry.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFeed_id(String feedId) {
        this.feed_id = feedId;
    }

    public void setFeed_ids(ArrayList<String> feedIds) {
        this.feed_ids = feedIds;
    }

    public void setTimeline_id(String timelineId) {
        this.timeline_id = timelineId;
    }

    /**
     * The character (feed) that sent the entry.
     */
    public String getCharacter_id() {
        return character_id;
    }

    public void setCharacter_id(String characterId) {
        this.character_id = characterId;
    }

    public String getName() {
        return name;
    }

    public EntryType getType() {
        return type;
    }

    public void setType(EntryType type) {
        this.type = type;
    }

    /**
     * Sets the kind by its name in EntryType.
     */
    public void setType(String type) {
        this.type = EntryType.valueOf(type);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Seconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public EntryImage getImage() {
        return image;
    }

    public void setImage(EntryImage image) {
        this.image = image;
    }

    /**
     * "landscape" or "portrait", or null when not sent.
     */
    public String getImage_orientation() {
        return image_orientation;
    }

    /**
     * The video URL of a video entry.
     */
    public String getVideo() {
        return video;
    }

    /**
     * The link of a link entry.
     */
    public APLink getLink() {
        return link;
    }

    /**
     * The inline question of a widgets_question entry.
     */
    public APInlineQuestion getWidgets_question() {
        return widgets_question;
    }

    public PromotionLink getPromotion_link() {
        return promotion_link;
    }

    public List<AnswerEntry> getAnswers() {
        return answers;
    }

    /**
     * The answer the user chose for this question, or null while unanswered.
     */
    public AnswerEntry getUserAnswer() {
        return user_answer;
    }

    public void setUserAnswer(AnswerEntry userAnswer) {
        this.user_answer = userAnswer;
    }

    public boolean isUserGenerated() {
        return user_generated;
    }

    public void setUserGenerated(boolean userGenerated) {
        this.user_generated = userGenerated;
    }
}
