/*
 * The static launchers pack every argument into intent extras, objects as Gson JSON and a null
 * kept as null. onCreate unpacks them to choose what to show: the entry whenever one is present,
 * the comments fragment only for TYPE_COMMENTS with a post and the show-comments flag, and the
 * answers only for TYPE_INLINE_QUESTION with both an entry and a question. The FeedItemLayout
 * built first is what the question callbacks draw into. The challenge flag is only carried through
 * for isChallengeMode.
 */
package com.calletro.feed.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.feed.fragments.CombinedFeedController;
import com.calletro.feed.fragments.CommentsListFragment;
import com.calletro.feed.interfaces.ChallengeModeI;
import com.calletro.feed.util.CombinedFeedUtil;
import com.calletro.feed.util.CombinedFeedViewsUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APURLPlayable;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.stars.commons.model.APEpisode;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APInlineQuestion;
import com.calletro.stars.commons.model.EntryIdToQuestion;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBPost;
import com.google.gson.Gson;

import java.util.List;

/**
 * One item of the combined feed on its own screen: an entry's image (or Facebook photo) and text,
 * a video entry's player, an inline question with its answers (TYPE_INLINE_QUESTION), or a
 * Facebook post with its comments (TYPE_COMMENTS). What the user changed goes back as the result.
 */
public class FeedItemActivity extends FragmentActivity implements ChallengeModeI {

    /**
     * Type codes matched in onCreate. Any other value shows only the entry, such as the -1 used
     * when a row is opened for a result.
     */
    public static final int TYPE_COMMENTS = 1;
    public static final int TYPE_INLINE_QUESTION = 6;
    /**
     * Handed to playInFullscreen in playVideo; onCreate never compares the type against it.
     */
    public static final int TYPE_VIDEO = 9;

    /** Request code of the screen when started for a result. */
    public static final int FEED_ITEM_REQUEST_CODE = 1;

    private static final String ENTRY = "entry";
    private static final String EPISODE = "episode";
    private static final String QUESTION = "question";
    private static final String POST = "post";
    private static final String TYPE = "type";
    private static final String SHOW_COMMENTS = "show_comments";
    private static final String FEED_KEY = "feed_key";
    private static final String CHALLENGE_MODE = "challenge_mode";
    private static final String AUTO_PLAY = "auto_play";
    private static final String MEDIA_ID = "media_id";

    private FeedItemLayout activityLayout;
    /**
     * Copied from the launching intent and only read back through isChallengeMode.
     */
    private boolean challengeMode;

    public static void launchFeedItemActivity(Context context, String entryJson, APEpisode episode, APInlineQuestion question,
                                              int type, String feedKey, boolean challengeMode) {
        // No auto-play, no Facebook photo and no post, so this form cannot open comments.
        launchFeedItemActivity(context, entryJson, episode, question, type, feedKey, challengeMode, false, null);
    }

    /**
     * autoPlay starts a video entry at once; mediaId is the Facebook photo to show, or null.
     */
    public static void launchFeedItemActivity(Context context, String entryJson, APEpisode episode, APInlineQuestion question,
                                              int type, String feedKey, boolean challengeMode, boolean autoPlay, String mediaId) {
        // Started with startActivity, so no result reaches the caller.
        context.startActivity(createIntent(context, entryJson, question, null, episode, type, false, feedKey, challengeMode, autoPlay, mediaId));
    }

    /**
     * Opens a row's entry (a tweet's text and image) for a result.
     */
    public static void launchFeedItemActivityForResult(Context context, ImageHolder holder, APEpisode episode, String feedKey,
                                                       boolean challengeMode) {
        // The row's holder is turned back into an entry and serialized. Type -1 means onCreate
        // shows that entry alone, with no question or comments.
        launchFeedItemActivityForResult(context, new Gson().toJson(CombinedFeedUtil.createFeedEntry(holder)), null, null, episode,
                -1, false, feedKey, challengeMode, false, null);
    }

    /**
     * postJson is the Facebook post (FBPost JSON) of TYPE_COMMENTS, whose comments are listed when
     * showComments is set.
     */
    public static void launchFeedItemActivityForResult(Context context, String entryJson, APInlineQuestion question, String postJson,
                                                       APEpisode episode, int type, boolean showComments, String feedKey,
                                                       boolean challengeMode, boolean autoPlay, String mediaId) {
        ((Activity) context).startActivityForResult(createIntent(context, entryJson, question, postJson, episode, type, showComments,
                feedKey, challengeMode, autoPlay, mediaId), FEED_ITEM_REQUEST_CODE);
    }

    private static Intent createIntent(Context context, String entryJson, APInlineQuestion question, String postJson, APEpisode episode,
                                       int type, boolean showComments, String feedKey, boolean challengeMode, boolean autoPlay,
                                       String mediaId) {
        // One Gson instance serializes both optional objects, and each stays null when absent.
        // Gson reads a null extra back as null in onCreate.
        Gson gson = new Gson();
        Intent intent = new Intent(context, FeedItemActivity.class);
        intent.putExtra(ENTRY, entryJson);
        intent.putExtra(QUESTION, question != null ? gson.toJson(question) : null);
        intent.putExtra(POST, postJson);
        intent.putExtra(EPISODE, episode != null ? gson.toJson(episode) : null);
        intent.putExtra(TYPE, type);
        intent.putExtra(SHOW_COMMENTS, showComments);
        intent.putExtra(FEED_KEY, feedKey);
        intent.putExtra(CHALLENGE_MODE, challengeMode);
        intent.putExtra(AUTO_PLAY, autoPlay);
        intent.putExtra(MEDIA_ID, mediaId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OSUtil.getLayoutResourceIdentifier("feed_item_activity"));
        // android.R.id.content is the root that holds the inflated layout, so the popup, answers
        // and progress bar are found inside it.
        activityLayout = new FeedItemLayout(findViewById(android.R.id.content));
        Intent intent = getIntent();
        Gson gson = new Gson();
        challengeMode = intent.getBooleanExtra(CHALLENGE_MODE, false);
        String feedKey = intent.getStringExtra(FEED_KEY);
        // A missing extra yields null here instead of an exception, and the checks below rely on
        // that.
        APEpisode episode = gson.fromJson(intent.getStringExtra(EPISODE), APEpisode.class);
        APFeedEntry entry = gson.fromJson(intent.getStringExtra(ENTRY), APFeedEntry.class);
        if (entry != null) {
            // mediaId and auto-play only matter when there is an entry. Without one, the text and
            // image stay as laid out.
            showEntry(entry, intent.getStringExtra(MEDIA_ID), intent.getBooleanExtra(AUTO_PLAY, false));
        }
        int type = intent.getIntExtra(TYPE, -1);
        String postJson = intent.getStringExtra(POST);
        // savedInstanceState is null only on the first creation. After recreation the fragment
        // manager restores the comments fragment, so adding it again would stack a duplicate.
        if (type == TYPE_COMMENTS && postJson != null && intent.getBooleanExtra(SHOW_COMMENTS, false) && savedInstanceState == null) {
            // If the episode has a Facebook page, the fragment gets the parsed post and the
            // episode. Otherwise it gets the raw JSON and no episode.
            Fragment comments = episode != null && episode.getFacebook_page() != null
                    ? CommentsListFragment.newInstance(gson.fromJson(postJson, FBPost.class), episode, feedKey)
                    : CommentsListFragment.newInstance(postJson, null, feedKey);
            getSupportFragmentManager().beginTransaction().add(OSUtil.getResourceId("feed_item_comments"), comments).commit();
        }
        APInlineQuestion question = gson.fromJson(intent.getStringExtra(QUESTION), APInlineQuestion.class);
        // The entry is required because the question is loaded by the entry's id together with the
        // question's url.
        if (type == TYPE_INLINE_QUESTION && entry != null && question != null) {
            showInlineQuestion(entry, question, episode, feedKey);
        }
    }

    private void showEntry(final APFeedEntry entry, String mediaId, boolean autoPlay) {
        ((TextView) findViewById(OSUtil.getResourceId("feed_item_text"))).setText(entry.getText());
        final ImageView image = (ImageView) findViewById(OSUtil.getResourceId("feed_item_image"));
        // A Facebook photo id takes priority over the entry's own image. For the entry's image,
        // the default image is preferred and the thumbnail is the fallback.
        if (mediaId != null) {
            CombinedFeedUtil.loadFBImage(mediaId, image);
        } else if (entry.getImage() != null) {
            final ImageHolder holder = new ImageHolder(entry.getImage().getDefault_image() != null
                    ? entry.getImage().getDefault_image() : entry.getImage().getThumb());
            new ImageLoader(holder, new AsyncTaskListener<ImageHolder[]>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(ImageHolder[] result) {
                    // The drawable is read from the holder that was loaded, not from the result
                    // array. A load failure leaves the view unchanged.
                    image.setImageDrawable(holder.getDrawable());
                }

                @Override
                public void handleException(Exception e) {
                }
            }).loadImages();
        }
        // Only video entries get a tap handler. Auto-play starts the same player at once instead
        // of waiting for a tap.
        if (entry.getVideo() != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(entry);
                }
            });
            if (autoPlay) {
                playVideo(entry);
            }
        }
    }

    private void playVideo(APFeedEntry entry) {
        // The entry's text is given as both text arguments of the playable, and TYPE_VIDEO and
        // this activity go to playInFullscreen.
        PlayersManager.getInstance().createPlayer(new APURLPlayable(entry.getVideo(), entry.getText(), entry.getText()), this)
                .playInFullscreen(null, TYPE_VIDEO, this);
    }

    /**
     * Shows the question's answers once it is loaded (with its counts).
     */
    private void showInlineQuestion(final APFeedEntry entry, APInlineQuestion question, final APEpisode episode, final String feedKey) {
        // The popup and its progress bar appear before the request starts. Both callbacks hide the
        // progress bar, so a failure leaves the popup open with no answers.
        activityLayout.showInlineQuestionPopup();
        // A single pair of entry id and question url is requested, so only the first loaded
        // question is used below.
        activityLayout.getQuestionsLoader().load(new EntryIdToQuestion[] {new EntryIdToQuestion(entry.getId(), question.getUrl())},
                new AsyncTaskListener<List<APInlineQuestion>>() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskComplete(List<APInlineQuestion> loaded) {
                        activityLayout.hideProgressBar(null);
                        // An empty result, or a screen already closing, stops here after the
                        // progress bar is hidden.
                        if (loaded.isEmpty() || isFinishing()) {
                            return;
                        }
                        // A row holder is rebuilt from the entry with no feed, so its image url is
                        // empty. The loaded answers are attached as JSON under
                        // INLINE_QUESTION_ANSWERS before the holder goes to setInlineQuestionUi.
                        ImageHolder holder = CombinedFeedController.createEntryHolder(entry, null);
                        holder.setExtension("INLINE_QUESTION_ANSWERS", new Gson().toJson(loaded.get(0).getAnswers()));
                        // The episode id is null when no episode was passed; the feed key is
                        // passed on unchanged.
                        CombinedFeedViewsUtil.setInlineQuestionUi(FeedItemActivity.this, activityLayout.getAnswersContainer(), holder,
                                episode != null ? episode.getId() : null, true, feedKey);
                    }

                    @Override
                    public void handleException(Exception e) {
                        activityLayout.hideProgressBar(null);
                    }
                });
    }

    public FeedItemLayout getActivityLayout() {
        return activityLayout;
    }

    @Override
    public boolean isChallengeMode() {
        return challengeMode;
    }

    /**
     * A comment was posted: the comments are loaded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result refreshes the comments, whatever its request code, but only while a
        // CommentsListFragment sits in its container.
        Fragment comments = getSupportFragmentManager().findFragmentById(OSUtil.getResourceId("feed_item_comments"));
        if (resultCode == RESULT_OK && comments instanceof CommentsListFragment) {
            ((CommentsListFragment) comments).updateData();
        }
    }
}
