package com.calletro.crossmates.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.crossmates.CrossmatesTests;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.database.APFeedDBHandler;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The primary inbox lists the user's friend and the public feeds; a friend's inbox syncs the
 * feed's entries from the stars server into the store and lists them, marks the welcome read, and
 * answering a question adds the user's reply and, after a delay, the character's feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsInboxActivityTest {

    private Application app;
    private StandIns standIns;

    @Before
    public void befriendAna() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CrossmatesTests.clearStarsData();
        standIns = StandIns.start(app);
        CrossmatesTests.loadAccount();
        CrossmatesTests.refreshStars("cm1");
        CrossmatesTests.befriend("cm1", "a1");
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void theFriendsInboxSyncsAndListsItsEntries() throws Exception {
        PrimaryInboxActivity primary = Robolectric.buildActivity(PrimaryInboxActivity.class,
                new Intent(app, PrimaryInboxActivity.class).putExtra(PrimaryInboxActivity.TIMELINE_ID_KEY, "cm1")).setup().get();
        ListView senders = (ListView) primary.findViewById(R.id.senders_list);
        // For cm1 the primary inbox lists two senders, the friend at position 0 and the public
        // feed after it.
        assertEquals(2, senders.getAdapter().getCount());
        assertEquals("Ana", ((APFeed) senders.getAdapter().getItem(0)).getName());
        assertEquals("Narrator", ((APFeed) senders.getAdapter().getItem(1)).getName());

        // Clicking the friend's row starts its inbox, which is then built from that intent.
        senders.performItemClick(null, 0, 0);
        EventsInboxActivity inbox = Robolectric.buildActivity(EventsInboxActivity.class,
                shadowOf(primary).getNextStartedActivity()).setup().get();
        final ListView events = (ListView) inbox.findViewById(R.id.events_list);
        // The entries load in the background, so the looper runs for up to 20 s until all five are
        // listed.
        CrossmatesTests.idleUntil("the entries were not listed", 20000, () -> events.getAdapter() != null && events.getAdapter().getCount() == 5);
        assertEquals("Hi! The show starts soon.", text(events, 0));
        // Opening the friend's inbox marks a1's welcome read, leaving one unread welcome in cm1.
        assertTrue(FeedPersistentUtil.isWelcomeMsgRead("a1"));
        assertEquals(1, FeedUtil.getNumOfUnreadWelcomeMsgs("cm1"));
    }

    @Test
    public void theInboxOpenedAgainForAnotherTimelineListsThatTimelinesSenders() throws Exception {
        CrossmatesTests.refreshStars("cm2");
        // cm2 is refreshed and a friend is chosen there too, so the reopened inbox has senders to
        // list.
        CrossmatesTests.befriend("cm2", "g1");
        ActivityController<PrimaryInboxActivity> controller = Robolectric.buildActivity(PrimaryInboxActivity.class,
                new Intent(app, PrimaryInboxActivity.class).putExtra(PrimaryInboxActivity.TIMELINE_ID_KEY, "cm1")).setup();

        // newIntent reuses the same activity; the idle lets it reload, after which only cm2's
        // single sender is listed.
        controller.newIntent(new Intent(app, PrimaryInboxActivity.class).putExtra(PrimaryInboxActivity.TIMELINE_ID_KEY, "cm2"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView senders = (ListView) controller.get().findViewById(R.id.senders_list);
        assertEquals(1, senders.getAdapter().getCount());
        assertEquals("Gus", ((APFeed) senders.getAdapter().getItem(0)).getName());
    }

    @Test
    public void answeringAQuestionAddsTheReplyAndLaterTheFeedback() throws Exception {
        EventsInboxActivity inbox = Robolectric.buildActivity(EventsInboxActivity.class, new Intent(app, EventsInboxActivity.class)
                .putExtra(EventsInboxActivity.FEED, new Gson().toJson(FeedUtil.getFeedById("cm1", "a1")))
                .putExtra("timeline_id_key", "cm1")).setup().get();
        final ListView events = (ListView) inbox.findViewById(R.id.events_list);
        CrossmatesTests.idleUntil("the entries were not listed", 20000, () -> events.getAdapter() != null && events.getAdapter().getCount() == 5);

        // Position 4 holds the question, with two answers to choose from.
        View question = events.getAdapter().getView(4, null, events);
        ViewGroup answers = (ViewGroup) question.findViewById(R.id.answers_container);
        assertEquals(2, answers.getChildCount());
        answers.getChildAt(0).performClick();
        // The reply is added as the sixth entry within 5 s of the click.
        CrossmatesTests.idleUntil("the reply was not listed", 5000, () -> events.getAdapter().getCount() == 6);
        assertEquals("Coffee", text(events, 5));
        // A freshly built question row shows its answer container disabled once an answer is
        // given.
        assertTrue(!events.getAdapter().getView(4, null, events).findViewById(R.id.feed_question_answer_container).isEnabled());

        // The feedback arrives after a delay, so up to 10 s are allowed for it to become the
        // seventh entry.
        CrossmatesTests.idleUntil("the feedback was not listed", 10000, () -> events.getAdapter().getCount() == 7);
        assertEquals("Coffee it is, see you at the café!", text(events, 6));
    }

    @Test
    public void theSenderOfTheNewestEntryComesFirstEvenMonthsApart() {
        APFeedDBHandler db = APFeedDBHandler.init(app);
        ArrayList<APFeed> senders = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            APFeedEntry entry = new APFeedEntry();
            entry.setId("e" + i);
            entry.setFeed_id("f" + i);
            // The L on 30 keeps the product in long: 30 days are 2,592,000,000 ms, beyond an int's
            // largest value, so e0 is stamped 1500000000000 and e1 1502592000000.
            entry.setTimestamp(1500000000000L + i * 30L * 24 * 60 * 60 * 1000);
            db.insertQuery(entry);
            APFeed sender = new APFeed();
            sender.setId("f" + i);
            senders.add(sender);
        }
        // The handler is closed before sortData runs.
        db.close();
        // f1 owns the entry 30 days newer, so it must come first.
        assertEquals("f1", FeedUtil.sortData(app, "cm1", senders).get(0).getId());
    }

    /**
     * Builds a new row view for the position and reads its message text, which works for entries
     * not on screen.
     */
    private static String text(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.messageText)).getText().toString();
    }
}
