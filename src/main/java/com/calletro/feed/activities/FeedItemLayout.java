package com.calletro.feed.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calletro.feed.questions.QuestionsLoader;
import com.calletro.util.OSUtil;

/**
 * The inline question popup of a feed item screen: its answers, its progress bar and the loader
 * of its question.
 */
public class FeedItemLayout {

    private final View popup;
    private final ViewGroup answers;
    private final ProgressBar progressBar;
    private final QuestionsLoader questionsLoader = new QuestionsLoader();

    FeedItemLayout(View root) {
        popup = root.findViewById(OSUtil.getResourceId("inline_question_popup"));
        answers = (ViewGroup) root.findViewById(OSUtil.getResourceId("answers_container"));
        progressBar = (ProgressBar) root.findViewById(OSUtil.getResourceId("progressbar"));
    }

    ViewGroup getAnswersContainer() {
        return answers;
    }

    void showInlineQuestionPopup() {
        popup.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void closeInlineQuestionPopup() {
        popup.setVisibility(View.GONE);
    }

    public void clearInlineQuestion() {
        answers.removeAllViews();
    }

    public QuestionsLoader getQuestionsLoader() {
        return questionsLoader;
    }

    /**
     * Hides the given progress bar (may be null) and the popup's own.
     */
    public void hideProgressBar(ProgressBar bar) {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }
}
