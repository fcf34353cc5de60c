package com.calletro.feed.questions;

import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.stars.commons.model.EntryIdToQuestion;

import java.util.List;

/**
 * Inline questions of feed rows.
 */
public class QuestionEntryUtil {

    /**
     * The entry id and question URL of each row (its "feed_entry_id" and "INLINE_QUESTION_URL").
     */
    public static EntryIdToQuestion[] createEntryIdToQuestionArray(List<ImageHolder> holders) {
        EntryIdToQuestion[] questions = new EntryIdToQuestion[holders.size()];
        for (int i = 0; i < holders.size(); i++) {
            questions[i] = new EntryIdToQuestion(holders.get(i).getExtension("feed_entry_id"),
                    holders.get(i).getExtension("INLINE_QUESTION_URL"));
        }
        return questions;
    }
}
