package com.calletro.plugin_manager.ultimate_question;

import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Storage operations for the users' answers to questions.
 */
public interface UltimateQuestionDbInterface {

    //Method that adds a question to the user list, and the answer he selected.

    public void addQuestionToUser(String questionId, String answerId, String username, final AsyncTaskListener listener);

    //Method that checks if the user already answered the question.

    public void checkIfUserAnsweredTheQuestion(String questionId, String username, final AsyncTaskListener listener);


}
