package com.calletro.plugin_manager.ultimate_question;

import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;
import java.util.Map;

/**
 * An ultimate-question DB plug-in for the tests: it keeps the answers in memory. The bridge hands
 * it the user (the device UUID) first, then the question, then the answer.
 */
public class TestUltimateQuestionPlugin implements UltimateQuestionDbInterface {

    public final Map<String, String> answers = new HashMap<>();

    @Override
    public void addQuestionToUser(String user, String questionId, String answer, AsyncTaskListener listener) {
        answers.put(user + "/" + questionId, answer);
        listener.onTaskComplete("true");
    }

    @Override
    public void checkIfUserAnsweredTheQuestion(String user, String questionId, AsyncTaskListener listener) {
        listener.onTaskComplete(answers.get(user + "/" + questionId));
    }
}
