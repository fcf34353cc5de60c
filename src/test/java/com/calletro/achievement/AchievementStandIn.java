package com.calletro.achievement;

import android.content.Context;
import android.os.Looper;

import com.calletro.achievement.manager.AchievementCenterManager;
import com.calletro.genericapp.AppStarter;
import com.calletro.identityservice.AISUtil;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;
import com.calletro.msgbroker.APBrokerNotificationTypes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The achievement tests' setting: the stand-in servers with this device ("device-me") and the
 * "demo" account, nothing of an earlier test kept by the achievement center, and the broker
 * events that drive it.
 */
public final class AchievementStandIn {

    /** The ref (timeline arn) of the demo challenge "c1". */
    public static final String REF = "arn:timeline:demo-feed";
    public static final String DEVICE = "device-me";

    public final Context context = RuntimeEnvironment.getApplication();
    public final StandIns standIns;

    public AchievementStandIn() throws Exception {
        standIns = StandIns.start(context);
        AppData.setProperty("crossDomainAccountsId", "demo");
        AISUtil.setUUID(context, DEVICE);
        AppData.setProperty("achievement_user", null);
        AppData.setProperty("challenges_key", null);
        AppData.setProperty("achievementColorCustomization", null);
        AchievementCenterManager manager = createdManager();
        if (manager != null) {
            manager.setAchievementBase(null);
        }
    }

    /** The achievement center the app created, or null when none was created. */
    public static AchievementCenterManager createdManager() throws ReflectiveOperationException {
        Field instance = AchievementCenterManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return (AchievementCenterManager) instance.get(null);
    }

    public void stop() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    /** Inits the center (broker INIT_ACHIEVEMENT_CENTER) and returns its answer. */
    public Object init() throws InterruptedException {
        Answers answers = new Answers();
        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.INIT_ACHIEVEMENT_CENTER, answers);
        return answers.await(Object.class);
    }

    /** Loads the live demo challenge with its actions (broker LOAD_CHALLENGE). */
    public void loadChallenge() throws InterruptedException {
        HashMap<String, Object> request = new HashMap<>();
        Answers answers = new Answers();
        request.put("arn", REF);
        request.put("challenge_active", true);
        request.put("challenge_completed", false);
        request.put("challenges_listener", answers);
        APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.LOAD_CHALLENGE, request);
        answers.await(Object.class);
    }

    /** Runs the main looper while background work goes on. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Keeps every answer (results and errors), running the main looper while waiting. */
    public static class Answers implements AsyncTaskListener<Object> {
        public final List<Object> answers = new CopyOnWriteArrayList<>();

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskComplete(Object result) {
            answers.add(result);
        }

        @Override
        public void handleException(Exception e) {
            answers.add(e);
        }

        /** The first answer of this type (within 10 s). */
        public <T> T await(Class<T> type) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Object answer : answers) {
                    if (type.isInstance(answer)) {
                        return type.cast(answer);
                    }
                }
                Thread.sleep(10);
            }
            fail("no answer of type " + type.getSimpleName() + ", only " + answers);
            return null;
        }
    }
}
