/*
 * Hosts the feed fragment for the timeline and starts two broker events in a chain. When the
 * achievement-center init completes, the challenge request is sent, and its listener sets the flag
 * that isChallengeMode reports. The orientation listener built in onCreate runs only between
 * onResume and onPause. Results returned to this screen are passed on to the fragment.
 */
package com.calletro.feed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.OrientationEventListener;
import android.view.ViewGroup;

import com.calletro.achievement.commons.ChallengeMetaData;
import com.calletro.feed.fragments.CombinedFeedIntegratorFragment;
import com.calletro.feed.interfaces.ChallengeModeI;
import com.calletro.feed.util.CombinedFeedActivityUtil;
import com.calletro.feed.util.orientation.OrientationHandler;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.stars.commons.model.APStarsBanner;
import com.calletro.stars.commons.model.APTimeline;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.banner.APBannerViewController;

import java.util.HashMap;

/**
 * The combined feed of a timeline (CombinedFeedActivityUtil starts it): the feed list
 * (CombinedFeedIntegratorFragment) with the timeline's bottom banner. It starts the achievement
 * center and loads the timeline's challenge; while that challenge runs the feed is in challenge
 * mode (social actions earn points). Turned to landscape, it plays the inline video that is
 * playing in full screen.
 */
public class CombinedFeedActivity extends FragmentActivity implements ChallengeModeI {

    private static final String TAG = CombinedFeedActivity.class.getSimpleName();

    /** Broker events of the achievement center (AchievementCenterManager). */
    private static final int INIT_ACHIEVEMENT_CENTER = 0x20000005;
    private static final int LOAD_CHALLENGE = 0x20000000;
    private static final int UPDATE_USER_FRIENDS = 536870916;

    /**
     * Read once from the launching intent. The banner lookup, the challenge load and the error log
     * all key on it, so a missing extra leaves it null for all three.
     */
    private String timelineId;
    /**
     * Stays false until a loaded challenge reports itself live. A failed init or challenge load
     * leaves it false for the life of the screen.
     */
    private boolean challengeMode;
    private CombinedFeedIntegratorFragment feedFragment;
    /**
     * Created in onCreate and toggled in onResume and onPause, so it must exist before the first
     * onResume.
     */
    private OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OSUtil.getLayoutResourceIdentifier("combined_feed_activity"));
        timelineId = getIntent().getStringExtra(CombinedFeedActivityUtil.TIMELINE_ID);
        int container = OSUtil.getResourceId("combined_feed_container");
        // After a configuration change the fragment manager restores the fragment into the
        // container. Looking it up first avoids adding a second copy.
        feedFragment = (CombinedFeedIntegratorFragment) getSupportFragmentManager().findFragmentById(container);
        if (feedFragment == null) {
            feedFragment = CombinedFeedIntegratorFragment.newInstance(timelineId,
                    getIntent().getStringExtra(CombinedFeedActivityUtil.EPISODE));
            getSupportFragmentManager().beginTransaction().add(container, feedFragment).commit();
        }
        // listenToOrientation has to run here and not later, because onResume enables the listener
        // it creates.
        showBottomBanner();
        initAchievementCenter();
        listenToOrientation();
    }

    /**
     * Turning the device to landscape plays the inline video that is playing in full screen.
     */
    private void listenToOrientation() {
        // The handler turns a stream of raw angles into discrete orientations. Only its clamp
        // callback acts, and only for the two landscape values.
        final OrientationHandler orientationHandler = new OrientationHandler(this, new OrientationHandler.Listener() {
            @Override
            public void onOrientationHandleAngle(int angle) {
            }

            @Override
            public void onOrientationClamp(OrientationHandler.APOrientation orientation) {
                if (OrientationHandler.APOrientation.LandscapeLeft.equals(orientation)
                        || OrientationHandler.APOrientation.LandscapeRight.equals(orientation)) {
                    feedFragment.playInlineVideoInFullscreen();
                }
            }
        });
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int angle) {
                // ORIENTATION_UNKNOWN arrives when the device lies close to flat, so such readings
                // are not passed to the handler.
                if (angle != ORIENTATION_UNKNOWN) {
                    orientationHandler.nextAngle(angle);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Angles are received only while the screen is in the foreground; onPause stops them
        // again.
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    private void showBottomBanner() {
        APStarsBanner banner = FeedUtil.getBottomBanner(timelineId);
        // Only an ad-kind bottom banner is shown. A missing banner or any other kind leaves the
        // banner container as laid out.
        if (banner != null && APStarsBanner.BannerType.ad.equals(banner.getKind())) {
            APBannerViewController controller = new APBannerViewController(this,
                    (ViewGroup) findViewById(OSUtil.getResourceId("combined_feed_bottom_banner")), null, null,
                    banner.getAd_unit_id(), getString(OSUtil.getStringResourceIdentifier("combined_feed_banner_replacement_pattern")));
            // The no-ad behaviour is set before displayBanners so that it already applies to the
            // first request.
            controller.setNoAdBehaviour(APBannerViewController.NoAdBehaviour.ZeroSize);
            controller.displayBanners();
        }
    }

    private void initAchievementCenter() {
        // The challenge is requested only from onTaskComplete, so it never goes to the broker
        // before the init event has completed. The Boolean result is not consulted, and a failure
        // only logs and leaves challenge mode off.
        APMessageBroker.getInstance().fireNotificationsByType(INIT_ACHIEVEMENT_CENTER, new AsyncTaskListener<Boolean>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Boolean ready) {
                loadChallenge();
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "achievement center not started: " + e.getMessage());
            }
        });
    }

    private void loadChallenge() {
        APTimeline timeline = FeedUtil.getTimeline(timelineId);
        // The callback can arrive after the user has left, so a finishing activity or an unknown
        // timeline fires nothing.
        if (timeline == null || isFinishing()) {
            return;
        }
        // The payload carries the timeline's arn and fixed active and not-completed flags. Under
        // challenges_listener it also carries the callback that receives the loaded challenge.
        HashMap<String, Object> metaData = new HashMap<String, Object>();
        metaData.put("arn", timeline.getArn());
        metaData.put("challenge_active", true);
        metaData.put("challenge_completed", false);
        metaData.put("challenges_listener", new AsyncTaskListener<ChallengeMetaData>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ChallengeMetaData challenge) {
                // isLive decides the mode. Each challenge result overwrites the flag, so
                // isChallengeMode reflects the most recent answer.
                challengeMode = challenge.isLive();
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "challenge of " + timelineId + " not loaded: " + e.getMessage());
            }
        });
        APMessageBroker.getInstance().fireNotificationsByType(LOAD_CHALLENGE, metaData);
    }

    /**
     * The feed list, which also refreshes the inline questions.
     */
    public CombinedFeedIntegratorFragment getActivityLayout() {
        return feedFragment;
    }

    @Override
    public boolean isChallengeMode() {
        return challengeMode;
    }

    /**
     * The user connected Facebook from the feed: the achievement center updates the user with
     * the Facebook profile and friends.
     */
    public void onFacebookConnected() {
        // Fired with a null payload; nothing here waits for or reads a result.
        APMessageBroker.getInstance().fireNotificationsByType(UPDATE_USER_FRIENDS, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result that carries data goes to the fragment, whatever its request code.
        // Cancelled results and results without data are dropped.
        if (resultCode == RESULT_OK && data != null) {
            feedFragment.onItemResult(data);
        }
    }
}
