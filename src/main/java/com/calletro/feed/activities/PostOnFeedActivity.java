/*
 * The static launcher packs the page id, the post as JSON, the timeline id and the challenge flag
 * into extras. The send button reads the typed text, and publish chooses between a comment on the
 * post and a post on the page, with one listener for both. On success the result is set to OK
 * before any closing. On failure the button is enabled again so the user can retry.
 */
package com.calletro.feed.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBPost;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.ui.Toaster;
import com.google.gson.Gson;

/**
 * Writes a comment on a Facebook post (or, without a post, a post on the Facebook page). Once it
 * is published the screen closes with RESULT_OK; in challenge mode the comment earns the
 * timeline's "facebook_comment" points.
 */
public class PostOnFeedActivity extends Activity {

    private static final String FACEBOOK_PAGE_ID = "facebook_page_id";
    private static final String POST = "post";
    private static final String TIMELINE_ID = "timeline_id";
    private static final String CHALLENGE_MODE = "challenge_mode";

    public static void launchActivityForResult(Activity activity, String facebookPageId, FBPost post, int requestCode,
                                               String timelineId, boolean challengeMode) {
        Intent intent = new Intent(activity, PostOnFeedActivity.class);
        intent.putExtra(FACEBOOK_PAGE_ID, facebookPageId);
        intent.putExtra(POST, post != null ? new Gson().toJson(post) : null);
        intent.putExtra(TIMELINE_ID, timelineId);
        intent.putExtra(CHALLENGE_MODE, challengeMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OSUtil.getLayoutResourceIdentifier("post_on_feed_activity"));
        findViewById(OSUtil.getResourceId("post_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((EditText) findViewById(OSUtil.getResourceId("post_text"))).getText().toString();
                // Text that StringUtil.isEmpty rejects is ignored, and the button stays usable.
                if (!StringUtil.isEmpty(text)) {
                    // Disabling the button before publishing keeps repeated taps from sending the
                    // same text twice while the request runs.
                    view.setEnabled(false);
                    publish(text);
                }
            }
        });
    }

    private void publish(String text) {
        AsyncTaskListener<FBModel> listener = new AsyncTaskListener<FBModel>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(FBModel published) {
                // The result is set first, so however the screen closes afterwards, the caller
                // sees RESULT_OK. FeedItemActivity then reloads its comments.
                setResult(RESULT_OK);
                APTimeline timeline = FeedUtil.getTimeline(getIntent().getStringExtra(TIMELINE_ID));
                // finish() is called only outside challenge mode or when the timeline is unknown.
                // In the challenge branch, the arn, the facebook_comment action and this activity
                // go to fireChallengeAction instead.
                if (getIntent().getBooleanExtra(CHALLENGE_MODE, false) && timeline != null) {
                    AchievementCenterInterface.fireChallengeAction(timeline.getArn(), "facebook_comment", null, PostOnFeedActivity.this, true);
                } else {
                    finish();
                }
            }

            @Override
            public void handleException(Exception e) {
                // Re-enabling the button undoes the guard set before publishing. The toast's text
                // comes from the combined_feed_post_failed key.
                findViewById(OSUtil.getResourceId("post_send")).setEnabled(true);
                Toaster.makeLightToast(PostOnFeedActivity.this, StringUtil.getTextFromKey("combined_feed_post_failed"));
            }
        };
        FBPost post = new Gson().fromJson(getIntent().getStringExtra(POST), FBPost.class);
        // A null post extra parses to null, which selects posting to the page's feed with the
        // optional fields left null.
        if (post != null) {
            FacebookUtil.createComment(this, APPermissionsType.Feed, post.getId(), text, listener);
        } else {
            FacebookUtil.createPostToFeed(this, APPermissionsType.Feed, getIntent().getStringExtra(FACEBOOK_PAGE_ID), text,
                    null, null, null, null, null, null, listener);
        }
    }
}
