/*
 * Robolectric tests of the achievement center and its link to the achievement server. They cover
 * init, which returns Boolean.TRUE or the failure as an object and reuses the saved user on a
 * second call. They also cover an action sent through the web bridge, whose result reaches the
 * bridge callback, the broker and an on-screen title, an action the challenge lacks, and
 * SHOW_WINNER_VIEW. setUp only constructs the AchievementStandIn, so each test calls init and
 * loadChallenge itself. publishedListener keeps the latest broker payload per event id for the
 * assertions.
 */
package com.calletro.achievement.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calletro.achievement.AchievementStandIn;
import com.calletro.achievement.activities.WinnerActivity;
import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.achievement.model.ActionSuccessModel;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.bridge.BridgeCommands;
import com.calletro.bridge.NativeToExternalBridge;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.util.OSUtil;
import com.calletro.util.exception.APException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.calletro.msgbroker.APBrokerNotificationTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The achievement center the app starts syncs the user with the achievement server. A
 * user action of the web bridge earns the action's points, shown on the screen and published.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementCenterManagerTest {

    private AchievementStandIn standIn;
    /**
     * Concurrent because broker events may be stored while the test thread reads; put overwrites,
     * so only the last payload per event id is kept.
     */
    private final Map<Integer, Object> published = new ConcurrentHashMap<>();
    private final IAPBrokerListener publishedListener = new IAPBrokerListener() {
        @Override
        public void onBrokerEventOccurred(Integer eventId, Object data) {
            published.put(eventId, data);
        }
    };

    @Before
    public void startStandIns() throws Exception {
        standIn = new AchievementStandIn();
    }

    @After
    public void stopStandIns() throws Exception {
        // The broker is a singleton, so the listener must be removed or it would keep recording
        // events from later tests.
        APMessageBroker.getInstance().removeListener(APBrokerNotificationTypes.ACTION_SUCCESS, publishedListener);
        APMessageBroker.getInstance().removeListener(APBrokerNotificationTypes.UPDATE_USER_SCORE, publishedListener);
        standIn.stop();
    }

    @Test
    public void initCreatesTheUserOnTheAchievementServer() throws Exception {
        // The manager exists before any init, which shows it was created when the app started.
        assertNotNull("the app's start did not create the achievement center", AchievementStandIn.createdManager());

        assertEquals(Boolean.TRUE, standIn.init());
        String userId = AchievementCenterUtil.getUserData().getId();
        assertNotNull(userId);

        // The saved user answers the next init without a new one.
        assertEquals(Boolean.TRUE, standIn.init());
        assertEquals(userId, AchievementCenterUtil.getUserData().getId());
    }

    @Test
    public void aBaseResourceTheServerRefusesFailsTheInit() throws Exception {
        // An account id the achievement server does not know makes it refuse the base resource.
        com.calletro.util.AppData.setProperty("crossDomainAccountsId", "unknown");

        // init hands back the failure as its result instead of throwing, which is why the test
        // checks its type and its status code.
        Object answer = standIn.init();

        assertTrue(answer instanceof APException.APConnectionException);
        assertEquals(404, ((APException.APConnectionException) answer).getStatusCode());
        // A failed init leaves no user data saved.
        assertNull(AchievementCenterUtil.getUserData());
    }

    @Test
    public void aBridgeUserActionEarnsItsPointsShownAndPublished() throws Exception {
        standIn.init();
        standIn.loadChallenge();
        APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.ACTION_SUCCESS, publishedListener);
        APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.UPDATE_USER_SCORE, publishedListener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> callbacks = new CopyOnWriteArrayList<>();

        // The command name picks the handler; arn names the challenge and actionName the action,
        // both sent as JSON fields.
        BridgeCommands.getInstance().handleCommand("AchievementUserAction", bridge(callbacks),
                new JSONObject().put("arn", AchievementStandIn.REF).put("actionName", "trivia_answer_correct"), activity);
        awaitSize(callbacks, 1);

        // The callback data is a JSON string. The points come as strings and are compared as
        // doubles with zero tolerance. This is the first action, so totalPoints equals
        // actionPoints: 0 + 50 = 50.
        JSONObject result = new JSONObject(callbacks.get(0));
        assertTrue(result.getBoolean("isSuccess"));
        assertEquals(50, Double.parseDouble(result.getString("actionPoints")), 0);
        assertEquals(50, Double.parseDouble(result.getString("totalPoints")), 0);
        assertEquals(50, ((ActionSuccessModel) published.get(APBrokerNotificationTypes.ACTION_SUCCESS)).getActionResponse().getAction_score(), 0);
        // The expected 50 is boxed to an Integer, so the UPDATE_USER_SCORE payload must be an
        // Integer 50 for equals to hold.
        assertEquals(50, published.get(APBrokerNotificationTypes.UPDATE_USER_SCORE));
        TextView points = (TextView) activity.findViewById(OSUtil.getResourceId("action_title"));
        // The shown title puts the action's title and its "+50" points on two lines.
        assertEquals("Answer a trivia question right\n+50", points.getText().toString());
    }

    @Test
    public void anActionTheChallengeDoesNotHaveSendsNoRequest() throws Exception {
        standIn.init();
        standIn.loadChallenge();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AchievementStandIn.Answers answers = new AchievementStandIn.Answers();

        // "share_on_myspace" is not among the challenge's actions, so the failure comes back
        // through the Answers object.
        AchievementCenterInterface.fireChallengeAction(AchievementStandIn.REF, "share_on_myspace", null, activity,
                true, true, answers);

        assertEquals("Action not found.", answers.await(Exception.class).getMessage());
        assertTrue(activity.isFinishing());
        // Zero posted actions shows the failure happened before any request reached the server.
        assertEquals(0, standIn.standIns.achievement.getActionsPosted());
    }

    @Test
    public void confettiOpensTheWinnerScreenWithTheUsersScore() throws Exception {
        standIn.init();
        standIn.loadChallenge();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The poll_answer action is the only one fired in this test, and the winner screen is
        // expected to show 20. The idle gives its answer time to arrive first.
        AchievementCenterInterface.fireChallengeAction(AchievementStandIn.REF, "poll_answer", null, activity,
                false, false, new AchievementStandIn.Answers());
        AchievementStandIn.idle(500);
        // The notification takes a map holding the context to start from ("confettiContext") and
        // the challenge and title data ("confettiData").
        HashMap<String, Object> confetti = new HashMap<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("challenge_id", "c1");
        data.put("title", "Champion");
        confetti.put("confettiContext", activity);
        confetti.put("confettiData", data);

        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.SHOW_WINNER_VIEW, confetti);

        // The winner screen is started for a result from the given activity, so it is read from
        // that activity's shadow.
        Intent winner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WinnerActivity.class.getName(), winner.getComponent().getClassName());
        Activity winnerScreen = Robolectric.buildActivity(WinnerActivity.class, winner).setup().get();
        TextView score = (TextView) winnerScreen.findViewById(OSUtil.getResourceId("winner_score"));
        // The score is filled in asynchronously; this polls up to 100 rounds of 50 ms idling while
        // the text is still empty.
        for (int i = 0; i < 100 && score.getText().length() == 0; i++) {
            AchievementStandIn.idle(50);
        }
        assertEquals("Champion", ((TextView) winnerScreen.findViewById(OSUtil.getResourceId("winner_title"))).getText().toString());
        assertEquals("20", score.getText().toString());
    }

    /**
     * Only the success callback is recorded; errors are ignored, so a failed command shows up as
     * awaitSize ending at 0.
     */
    private static NativeToExternalBridge bridge(final List<String> callbacks) {
        return new NativeToExternalBridge() {
            @Override
            public void invokeExternalCallback(String data) {
                callbacks.add(data);
            }

            @Override
            public void invokeExternalErrorHandler(Throwable throwable) {
            }

            @Override
            public void invokeInternalHandler(int what, Object obj) {
            }
        };
    }

    /**
     * Polls up to 500 rounds of idle(20), then asserts the exact size, so an extra callback fails
     * too.
     */
    private static void awaitSize(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < size; i++) {
            AchievementStandIn.idle(20);
        }
        assertEquals(size, list.size());
    }
}
