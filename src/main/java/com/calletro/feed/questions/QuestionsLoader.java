/*
 * Fetches inline questions with one GET request per entry, parses each body as an APInlineQuestion
 * and keeps it in a map by question id, a later load replacing an earlier one. A shared count of
 * pending requests makes the listener fire once, when the last request ends, whether it succeeded
 * or failed, with the questions that parsed. getQuestionArn reads from that map, so it answers
 * only for questions loaded before.
 */
package com.calletro.feed.questions;

import com.calletro.stars.commons.model.APInlineQuestion;
import com.calletro.stars.commons.model.EntryIdToQuestion;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.server.HttpTask;
import com.calletro.util.server.ServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads inline questions (with their answers and counts) from their URLs and keeps the last one
 * loaded of each question.
 */
public class QuestionsLoader {

    private static final String TAG = QuestionsLoader.class.getSimpleName();

    /**
     * Shared by all load calls and never cleared.
     */
    private final Map<String, APInlineQuestion> questions = new HashMap<String, APInlineQuestion>();

    /**
     * Loads the questions; the listener gets those that loaded, once all requests ended.
     */
    public void load(EntryIdToQuestion[] entries, final AsyncTaskListener<List<APInlineQuestion>> listener) {
        final List<APInlineQuestion> loaded = new ArrayList<APInlineQuestion>();
        // A one-element array, because the anonymous listeners can change its content but not a
        // captured local. With 3 entries it goes 3, 2, 1, 0 and the listener fires at the third
        // end.
        final int[] pending = {entries.length};
        // With no entries no request runs, so nothing would count down; the listener gets the
        // empty list here instead.
        if (entries.length == 0) {
            listener.onTaskComplete(loaded);
        }
        for (final EntryIdToQuestion entry : entries) {
            new HttpTask(entry.getQuestionUrl(), HttpTask.ActionType.GET, ServerUtil.EncodingFormat.Default, new AsyncTaskListener<String>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(String body) {
                    APInlineQuestion question = SerializationUtils.fromJson(body, APInlineQuestion.class);
                    // A body that does not parse or has no id is left out of the result but still
                    // counts as ended.
                    if (question != null && question.getId() != null) {
                        questions.put(question.getId(), question);
                        loaded.add(question);
                    }
                    done();
                }

                @Override
                public void handleException(Exception e) {
                    // A failed request also counts down, so one failure cannot hold back the
                    // listener; its question is just absent.
                    APLogger.error(TAG, "question " + entry.getQuestionUrl() + " not loaded: " + e.getMessage());
                    done();
                }

                private void done() {
                    // Pre-decrement: with two entries the first end leaves 1 and the second leaves
                    // 0, which fires the listener exactly once.
                    if (--pending[0] == 0) {
                        listener.onTaskComplete(loaded);
                    }
                }
            }).execute();
        }
    }

    /**
     * The resource name of a loaded question, or null.
     */
    public String getQuestionArn(String questionId) {
        APInlineQuestion question = questions.get(questionId);
        // Null for an id that never loaded.
        return question != null ? question.getArn() : null;
    }
}
