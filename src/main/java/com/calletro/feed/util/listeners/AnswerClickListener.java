/*
 * Handles a tap on one answer of an inline question. It shows the row's progress bar, sets an OK
 * activity result carrying the feed entry and chosen answer as JSON, and posts the answer through
 * InlineQuestionPostAnswer to the answer's create link. On success it fires an achievement action,
 * marks the question answered in the tapped view, then hides the bar or reloads the question,
 * depending on the hosting activity. On failure it replaces the result with RESULT_CANCELED and,
 * in the combined feed, reloads the question. Analytics go out right after postAnswer is called,
 * without waiting for either callback.
 */
package com.calletro.feed.util.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.feed.analytics.FeedAnalytics;
import com.calletro.feed.activities.CombinedFeedActivity;
import com.calletro.feed.activities.FeedItemActivity;
import com.calletro.feed.util.CombinedFeedUtil;
import com.calletro.feed.util.CombinedFeedViewsUtil;
import com.calletro.stars.commons.loader.InlineQuestionPostAnswer;
import com.calletro.stars.commons.model.APFeedAnswer;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.EntryIdToQuestion;
import com.calletro.stars.commons.model.FeedAnswerLink;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.google.gson.Gson;

public class AnswerClickListener implements View.OnClickListener {

	private String episodeId;
	private String questionId;
	private String questionUrl;
	private Context context;
	private APFeedAnswer answer;
	/**
	 * Feed entry that holds the question; its id and questionUrl together name the question to
	 * reload.
	 */
	private APFeedEntry event;
	private String timelineId;
	/**
	 * Selects the poll_answer achievement instead of the trivia ones.
	 */
	private boolean isPoll;


	/**
	 * The context must be an Activity, because onClick casts it to set the result.
	 */
	public AnswerClickListener(Context context, String episodeId , APFeedEntry event, String questionId, String questionUrl, APFeedAnswer answer, String timelineId, boolean isPoll){
		this.context = context;
		this.episodeId = episodeId;
		this.questionId = questionId;
		this.questionUrl = questionUrl;
		this.answer = answer;
		this.event = event;
		this.timelineId = timelineId;
		this.isPoll = isPoll;
	}

	@Override
	public void onClick(View v) {


		// The bar is looked up inside the tapped view by resource name, so it may be absent; every
		// use checks for null.
		ProgressBar progressBar = (ProgressBar)v.findViewById(OSUtil.getResourceId("progressbar"));
		if(progressBar != null)
			progressBar.setVisibility(View.VISIBLE);

		Intent intent = new Intent();
		// The OK result is set before posting; handleException later overwrites it with
		// RESULT_CANCELED and no data.
		intent.putExtra("feed_entry", new Gson().toJson(event));
		intent.putExtra("INLINE_QUESTION_USER_ANSWER", new Gson().toJson(answer));
		((Activity) context).setResult(Activity.RESULT_OK,intent);

		//close inline question popup
        if(context instanceof FeedItemActivity) {
            (((FeedItemActivity) context).getActivityLayout()).closeInlineQuestionPopup();
            (((FeedItemActivity) context).getActivityLayout()).clearInlineQuestion();
        }
        CombinedFeedViewsUtil.disableOtherAnswers(v);
		// The task's result is cast to String in onTaskComplete; the progressBar local is captured
		// for the error path.
		InlineQuestionPostAnswer inlineQuestionPostAnswer = new InlineQuestionPostAnswer(context, getAnswerUrl(answer), questionId, this.answer.getId(), new AsyncTaskListener() {

			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskComplete(Object result) {
				onAnswerPosted((String)result);
			}

			@Override
			public void handleException(Exception e) {
				if(progressBar != null)
					progressBar.setVisibility(View.GONE);
				// The answer was not kept: nothing is handed back, and the feed shows the question
				// open again.
				((Activity) context).setResult(Activity.RESULT_CANCELED);
				// Only the combined feed reloads the question here; in FeedItemActivity the popup
				// was already closed before posting.
				if(context instanceof CombinedFeedActivity){
					((CombinedFeedActivity) context).getActivityLayout().refreshQuestions(new EntryIdToQuestion[]{new EntryIdToQuestion(event.getId(), questionUrl)}, progressBar);
				}
			}

			public void onAnswerPosted(String result) {

				// The question ARN comes from the questions loader of the hosting activity; any
				// context other than these two activity types fails the cast in the else branch.
				String questionARN;
				if(context instanceof FeedItemActivity){
					questionARN = ((FeedItemActivity) context).getActivityLayout().getQuestionsLoader().getQuestionArn(questionId);
				}else{
					questionARN = ((CombinedFeedActivity) context).getActivityLayout().getFeedController().getQuestionsLoader().getQuestionArn(questionId);
				}

				fireQuestionAnsweredAction(event,answer,isPoll,questionARN);
				// Runs after the achievement is fired, with the same entry and answer.
				CombinedFeedUtil.answerQuestion(v, episodeId, event, answer);

				//make the small progress bar disappear
				if(context instanceof FeedItemActivity) {
					((FeedItemActivity) context).getActivityLayout().hideProgressBar((ProgressBar)v.findViewById(OSUtil.getResourceId("progressbar")));
				}else if(context instanceof CombinedFeedActivity){
					// A one-element request: reload just this entry's question, passing the bar
					// found again in the tapped view.
					EntryIdToQuestion[] questions=new EntryIdToQuestion[1];
					questions[0]=new EntryIdToQuestion(event.getId(), questionUrl);
					((CombinedFeedActivity) context).getActivityLayout().refreshQuestions(questions, (ProgressBar)v.findViewById(OSUtil.getResourceId("progressbar")));
				}

			}
		});
		inlineQuestionPostAnswer.postAnswer();

		FeedAnalytics.sendAnswerNativeQuestionsAnalytics(timelineId, event, answer);
	}

	/**
	 * Polls fire poll_answer whatever the answer; trivia fires trivia_answer_correct only for a
	 * correct answer. The question ARN is passed only when the question has an end time. Example:
	 * correct answer, ends_at set, sends the ARN; same without ends_at sends null; a wrong answer
	 * sends nothing.
	 */
	private void fireQuestionAnsweredAction(APFeedEntry feedEntry, APFeedAnswer answer, boolean isPoll, String questionARN){
		// Assumes FeedUtil finds a timeline for timelineId.
		String timelineARN = FeedUtil.getTimeline(timelineId).getArn();
		if(isPoll){
			AchievementCenterInterface.fireChallengeAction(timelineARN, "poll_answer",null, context, true);
		}else if(feedEntry.getWidgets_question().getEnds_at()!=null){
			if(answer.isCorrect()) {
				AchievementCenterInterface.fireChallengeAction(timelineARN, "trivia_answer_correct", questionARN == null ? null : questionARN, context, true);
			}
		}else{
			if(answer.isCorrect()) {
				AchievementCenterInterface.fireChallengeAction(timelineARN, "trivia_answer_correct",null, context, true);
			}
		}
	}

	/**
	 * Returns the href of the first link whose rel is create, or null when no link has it;
	 * getLinks must not be null.
	 */
	private String getAnswerUrl(APFeedAnswer answer) {
		for(FeedAnswerLink link : answer.getLinks()) {
			if(link.getRel().equals(FeedAnswerLink.Relation.create)) {
				return link.getHref();
			}
		}

		return null;
	}
}
