/*
 * Drives CellClickListener directly: a holder is built for a model item, onClick is called on a
 * plain View, and the intent the click started is read back from the activity's or the
 * application's shadow. Before each test a StandIns server starts and AppStarter opens the main
 * activity. After each test the intermediate flag is cleared, the server stops and the Glide tag
 * id is reset. The VOD test runs the preroll activity from the captured intent and watches
 * AppStarter's started list for the content player. The program test checks reminder state and the
 * latest dialog instead of an intent.
 */
package com.calletro.genericapp.components.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.calletro.activities.IMAPlayerActivity;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.utils.ProgramReminderUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APCollection;
import com.calletro.model.APProgram;
import com.calletro.model.APVodItem;
import com.calletro.player.Player;
import com.calletro.player.PlayerTest;
import com.calletro.util.AppData;
import com.calletro.util.serialization.SerializationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standin.StandInServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A click on a cell goes where its cell type says (the intent or call it makes; the target
 * screens have their own tests). A VOD cell's default (IMA) preroll plays before the content.
 */
@RunWith(RobolectricTestRunner.class)
public class CellClickListenerTest {

    /**
     * One default ComponentMetaData is handed to every holder factory here, and no test sets any
     * of its fields.
     */
    private final ComponentMetaData metaData = new ComponentMetaData();
    private StandIns standIns;
    private Activity activity;
    /**
     * AppStarter opens the main screen and idles the app. Its started list collects the intents
     * the app launches, which the VOD assertions read.
     */
    private final AppStarter starter = new AppStarter();

    @Before
    public void startTheApp() throws Exception {
        // The server starts before openMain, so it is already answering when the app launches.
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        activity = starter.openMain();
        // 200 ms of idling lets the main screen's start-up work settle before any test clicks a
        // cell.
        starter.idleFor(200);
    }

    @After
    public void stopStandIns() throws Exception {
        // The ended-program case turns isIntermediateSupported on, and resetting it here keeps it
        // from carrying into the next test.
        AppData.setProperty("isIntermediateSupported", "false");
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void aCellOpensTheScreenOfItsType() {
        // A collection cell must open GenericSetActivity with a data source configuration naming
        // both the collection id and the COLLECTION source type. The quotes around featured make
        // the check match the id as a JSON string.
        APCollection collection = SerializationUtils.fromJson("{\"id\": \"featured\", \"name\": \"Featured\"}", APCollection.class);
        Intent set = click(ImageHoldersUtil.createCollectionHolder(collection, metaData));
        assertEquals(GenericSetActivity.class.getName(), set.getComponent().getClassName());
        assertTrue(set.getStringExtra(GenericSetActivity.DATA_SOURCE_CONFIGURATION).contains("\"featured\""));
        assertTrue(set.getStringExtra(GenericSetActivity.DATA_SOURCE_CONFIGURATION).contains("COLLECTION"));

        // The article entry is parsed as part of a whole feed and taken out as its first entry.
        // Only its target activity is checked.
        APAtomFeed feed = SerializationUtils.fromJson("{\"id\": \"news\", \"entries\": [{\"id\": \"a1\", \"title\": \"Hello\","
                + " \"type\": \"ARTICLE\", \"link\": {\"href\": \"http://127.0.0.1/a1.html\"}}]}", APAtomFeed.class);
        APAtomEntry article = feed.getEntries().get(0);
        Intent articleIntent = click(ImageHoldersUtil.createAtomEntryImageHolder(article, metaData));
        assertEquals(ArticleAtomActivity.class.getName(), articleIntent.getComponent().getClassName());

    }

    /**
     * The same free VOD is clicked twice. The first time the preroll plays and finishes. The
     * second time every /ads/ request gets a 500, so the ad tag fails. Both times the Player must
     * end up started.
     */
    @Test
    public void aVodPlaysAfterTheAccountsPrerollAndAtOnceWhenTheAdTagFails() throws Exception {
        // the account has a Google ad provider: its phone preroll (the stand-in's VAST ad) plays first
        IMAPlayerActivity ad = clickVod();
        // The preroll's VideoView shows only after the ad tag loads, so the test waits up to 5 s
        // for it under the activity's content view.
        VideoView adVideo = awaitView(ad.findViewById(android.R.id.content), VideoView.class);
        assertEquals(standIns.media.url("ad.m3u8"), shadowOf(adVideo).getVideoURIString());
        // The prepared listener is fired by hand, since Robolectric prepares no media itself. That
        // call is what lets the player start the ad.
        shadowOf(adVideo).getOnPreparedListener().onPrepared(null);
        assertTrue(adVideo.isPlaying());
        // clickVod cleared started, so any intent here would mean the content launched while the
        // ad was still playing.
        assertEquals("the content started before the ad", 0, starter.started.size());
        // Completing the ad hands control to the content, which assertContentPlays expects as the
        // first started intent.
        shadowOf(adVideo).getOnCompletionListener().onCompletion(null);
        assertContentPlays();

        // From here on, every request under /ads/ gets an empty 500 response, so the preroll
        // cannot load its ad.
        standIns.server.route("/ads/", exchange -> StandInServer.send(exchange, 500, ""));
        clickVod();
        // With no ad to complete, no listener is fired. The test instead waits up to 5 s for the
        // first started intent.
        starter.idleUntil(() -> !starter.started.isEmpty(), 5000);
        assertContentPlays();
    }

    /**
     * Clicks a free VOD cell and checks that the click goes to IMAPlayerActivity, not straight to
     * the player. It then empties started and runs the preroll activity from the captured intent
     * through setup (create, start, postCreate, resume, visible).
     */
    private IMAPlayerActivity clickVod() {
        APVodItem vod = SerializationUtils.fromJson("{\"id\": \"v1\", \"title\": \"First Video\","
                + " \"stream_url\": \"http://127.0.0.1/v1.mp4\", \"free\": \"true\"}", APVodItem.class);
        Intent preroll = click(ImageHoldersUtil.createImageHolder(vod, metaData));
        assertEquals(IMAPlayerActivity.class.getName(), preroll.getComponent().getClassName());
        // Cleared after the click is checked and before the preroll activity runs, so later reads
        // of started see only what the preroll launches.
        starter.started.clear();
        return Robolectric.buildActivity(IMAPlayerActivity.class, preroll).setup().get();
    }

    /**
     * 50 ms of idling lets a just-posted start reach the list. The first intent started since
     * clickVod must then open Player with a playables extra.
     */
    private void assertContentPlays() throws InterruptedException {
        starter.idleFor(50);
        Intent player = starter.started.get(0);
        assertEquals("a video plays in the full-screen player", Player.class.getName(), player.getComponent().getClassName());
        assertTrue(player.hasExtra("playables"));
    }

    /** Idles until a view of the type shows under root. */
    private <T extends View> T awaitView(View root, Class<T> type) throws InterruptedException {
        // PlayerTest.find walks the view tree. The lookup is repeated after the wait because
        // idleUntil only reports whether the condition held within 5 s.
        assertTrue("no " + type.getSimpleName(), starter.idleUntil(() -> PlayerTest.find(root, type) != null, 5000));
        return PlayerTest.find(root, type);
    }

    @Test
    public void aFutureProgramTogglesItsReminderAndAnEndedOneShowsTheIntermediateDialog() {
        // A program starting 60 minutes from now is in the future, so each click flips its
        // reminder: the first sets it and the second clears it.
        ImageLoader.ImageHolder future = ImageHoldersUtil.createProgramHolder(program("p9", 60), metaData);
        new CellClickListener(activity, new View(activity), future, null).onClick(new View(activity));
        assertTrue(ProgramReminderUtil.isReminderSetForProgram(future));
        new CellClickListener(activity, new View(activity), future, null).onClick(new View(activity));
        assertFalse(ProgramReminderUtil.isReminderSetForProgram(future));

        // With isIntermediateSupported on, the ended program (started 120 minutes ago, ended 90
        // minutes ago given its 30-minute length) must show a dialog, read back as ShadowDialog's
        // latest.
        AppData.setProperty("isIntermediateSupported", "true");
        ImageLoader.ImageHolder ended = ImageHoldersUtil.createProgramHolder(program("p8", -120), metaData);
        View cell = new View(activity);
        new CellClickListener(activity, cell, ended, null).onClick(cell);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no intermediate dialog", dialog);
        assertTrue(dialog.isShowing());
    }

    /**
     * Clicks the holder's cell and returns the intent it started. The activity's shadow is checked
     * first and the application's second, so a start through either context is found. A click that
     * starts nothing fails the test.
     */
    private Intent click(ImageLoader.ImageHolder holder) {
        View cell = new View(activity);
        new CellClickListener(activity, cell, holder, null).onClick(cell);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the click started nothing", intent);
        return intent;
    }

    /** A program of channel ch1 that starts the given minutes from now and lasts 30 minutes. */
    private static APProgram program(String id, int startsInMinutes) {
        // Dates are written in GMT with a US locale, so the strings take the same form whatever
        // the machine's default zone and locale. The z pattern adds the zone name.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The 60000L literal makes the product a long. With -120 the start is 7,200,000 ms before
        // now, and the end is 1,800,000 ms after that start, so 90 minutes in the past.
        long start = System.currentTimeMillis() + startsInMinutes * 60000L;
        return SerializationUtils.fromJson("{\"id\": \"" + id + "\", \"name\": \"Program " + id + "\", \"channel_id\": \"ch1\","
                + " \"starts_at\": \"" + format.format(new Date(start)) + "\", \"ends_at\": \""
                + format.format(new Date(start + 30 * 60000L)) + "\"}", APProgram.class);
    }
}
