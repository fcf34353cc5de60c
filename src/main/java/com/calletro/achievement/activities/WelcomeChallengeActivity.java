/*
 * Shows a challenge's welcome or welcome-back screen from the three intent extras that
 * launchActivity writes: the arn, the welcome_back flag and the user's score. onCreate looks the
 * challenge up by arn and puts its name into the title text. On a welcome back with a non-empty
 * score it shows the score line, and on any welcome back it loads a background picture. The close
 * button sets RESULT_OK and finishes, so an activity that started the screen hears the close under
 * FeedUtil.CHALLENGE_WELCOME_CLOSED.
 */
package com.calletro.achievement.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.achievement.model.Challenge;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.activities.base.APBaseActivity;
import com.calletro.loader.image.ImageLoader;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

/**
 * Welcomes the user to a challenge (the first time it is entered) or back to it, with the user's
 * score and the background of the challenge's "welcome_back" action. Closing it answers
 * RESULT_OK to the screen that opened it (request code FeedUtil.CHALLENGE_WELCOME_CLOSED).
 */
public class WelcomeChallengeActivity extends APBaseActivity {

    private static final String TAG = WelcomeChallengeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AchievementCenterUtil.setOrientation(this);
        setContentView(OSUtil.getLayoutResourceIdentifier("welcome_challenge_layout"));

        String arn = getIntent().getStringExtra("arn");
        boolean welcomeBack = getIntent().getBooleanExtra("welcome_back", false);
        String userScore = getIntent().getStringExtra("user_score");

        Challenge challenge = AchievementCenterUtil.getChallengeData(arn);
        // When the challenge is not found or has no name, the %s placeholder is replaced with an
        // empty string, so the title still shows without a name.
        String title = StringUtil.getTextFromKey(welcomeBack ? "challenge_welcome_back" : "challenge_welcome");
        ((TextView) findViewById(OSUtil.getResourceId("welcome_title")))
                .setText(title.replace("%s", challenge != null && challenge.getName() != null ? challenge.getName() : ""));

        TextView score = (TextView) findViewById(OSUtil.getResourceId("welcome_score"));
        // The score line is set to GONE, so it takes no space, on a first welcome or when the
        // score extra is null or empty.
        if (welcomeBack && StringUtil.isNotEmpty(userScore)) {
            score.setText(StringUtil.getTextFromKey("challenge_your_score").replace("%s", userScore));
        } else {
            score.setVisibility(View.GONE);
        }

        // On a first welcome no URL is looked up, so the background stays as the layout defines
        // it.
        String backgroundUrl = welcomeBack ? AchievementCenterUtil.getWelcomeBackBG(arn) : null;
        if (StringUtil.isNotEmpty(backgroundUrl)) {
            // Declared final so the anonymous listener can reach it when the image arrives.
            final ImageView background = (ImageView) findViewById(OSUtil.getResourceId("welcome_background"));
            new ImageLoader(new ImageLoader.ImageHolder(backgroundUrl), new AsyncTaskListener<ImageLoader.ImageHolder[]>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(ImageLoader.ImageHolder[] holders) {
                    // Only the first holder is read because one holder was passed in. A failed
                    // load goes to handleException, which does nothing, so the layout's background
                    // stays.
                    background.setImageDrawable(holders[0].getDrawable());
                }

                @Override
                public void handleException(Exception e) {
                }
            }).loadImages();
        }

        findViewById(OSUtil.getResourceId("welcome_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Opens the welcome (or, with welcomeBack, the welcome back) screen of the challenge of arn.
     */
    public static void launchActivity(Context context, String arn, boolean welcomeBack, String userScore) {
        Intent intent = new Intent(context, WelcomeChallengeActivity.class);
        intent.putExtra("arn", arn);
        intent.putExtra("welcome_back", welcomeBack);
        intent.putExtra("user_score", userScore);
        // An Activity starts the screen for a result so that its onActivityResult sees the close.
        // Any other context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and gets no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, FeedUtil.CHALLENGE_WELCOME_CLOSED);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
