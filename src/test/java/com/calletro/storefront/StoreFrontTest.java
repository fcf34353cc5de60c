/*
 * Robolectric tests of the purchase flow through APStoreFrontActivity. Each test starts StandIns,
 * opens the main screen with AppStarter and lets it load, and teardown sets PaidStore back to
 * unpaid so that a test which switched it on does not affect the next. Helpers find a view by its
 * exact text anywhere in a window, click the nearest ancestor of a cell that has a click listener,
 * pull the storefront intent out of the activities started for a result, and build that storefront
 * with Robolectric. Results are not delivered on their own, so tests pass them back with
 * receiveResult. PaidStore.set decides whether a buy goes through.
 */
package com.calletro.storefront;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.calletro.billing.utils.PurchaseHandlerTest;
import com.calletro.billing.v3.util.PaidStore;
import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.identityservice.AISUtil;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.storefront.view.APStoreFrontActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A locked VOD cell opens the storefront; left unbought nothing plays, bought (the store set
 * to paid) the storefront hands the item to the players manager to play full screen. A locked
 * item screen closes when its storefront is left unbought; the subscription offer opens from the
 * main screen. An item bought elsewhere plays without the storefront, another locked item still
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreFrontTest {

    private StandIns standIns;
    private AppStarter starter;
    private GenericMainFragmentActivity main;
    /**
     * The intent of the storefront most recently opened by openStorefrontFromCell, kept so its
     * result can be passed back to the main screen.
     */
    private Intent storefrontIntent;

    @Before
    public void startTheApp() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        starter = new AppStarter();
        main = starter.openMain();
        starter.idleFor(300);
    }

    @After
    public void stopStandIns() throws Exception {
        PaidStore.set(false);
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void lockedVodCellOpensTheStorefrontAndPlaysOnlyOnceBought() throws Exception {
        // The current player before any purchase; an unpaid buy must leave this exact object in
        // place.
        PlayerContract playerBefore = PlayersManager.getCurrentPlayer();

        APStoreFrontActivity storefront = openStorefrontFromCell("Second Video");
        click(storefront, "Buy demo.monthly");
        // With the store unpaid, the buy does not finish: after idling, the storefront is still
        // open and the player is unchanged.
        starter.idleFor(500);
        assertFalse("unpaid, the storefront stays", storefront.isFinishing());
        assertSame("unpaid, nothing plays", playerBefore, PlayersManager.getCurrentPlayer());
        // Back press sets RESULT_STOREFRONT_CLOSED; when that result is passed to the main screen
        // it must not finish, unlike an item screen in the third test.
        storefront.onBackPressed();
        assertEquals(APStoreFrontActivity.RESULT_STOREFRONT_CLOSED, shadowOf(storefront).getResultCode());
        shadowOf(main).receiveResult(storefrontIntent, APStoreFrontActivity.RESULT_STOREFRONT_CLOSED, shadowOf(storefront).getResultIntent());
        assertFalse("the main screen stays", main.isFinishing());

        PaidStore.set(true);
        storefront = openStorefrontFromCell("Second Video");
        click(storefront, "Buy demo.monthly");
        // A paid buy completes only after some time, so the loop idles in 50 ms steps for up to 10
        // s of wall time until the storefront finishes.
        long end = System.currentTimeMillis() + 10000;
        while (!storefront.isFinishing() && System.currentTimeMillis() < end) {
            starter.idleFor(50);
        }
        assertEquals(APStoreFrontActivity.RESULT_PURCHASE_SUCCESS, shadowOf(storefront).getResultCode());
        // On success the storefront has handed item v2 to the players manager.
        assertEquals("v2", ((APModel) PlayersManager.getCurrentPlayer().getFirstPlayable()).getId());

        // Clicking the same cell again must not start a storefront for a result.
        clickCell("Second Video");
        assertNull("bought, the item plays without the storefront", storefrontStartedBy(main));
    }

    @Test
    public void anItemBoughtElsewhereIsUnlockedWhileAnotherLockedItemStillOpensTheStorefront() throws Exception {
        // The purchase is recorded at the server for this device's uuid, with a voucher for
        // VodItem v2, before the app asks about it.
        PurchaseHandlerTest.buyOnAnotherDevice(standIns, AISUtil.getUUID(), "demo.second", "inapp",
                "{'voucher_domain_id': 'v2', 'voucher_domain_type': 'VodItem'}");
        APStoreFrontActivity storefront = openStorefrontFromCell("Second Video");
        // The storefront for v2 finishes with success once it has loaded, because the server's
        // voucher covers the item.
        assertEquals("the server's voucher covers it", APStoreFrontActivity.RESULT_PURCHASE_SUCCESS, shadowOf(storefront).getResultCode());
        clickCell("Second Video");
        assertNull("bought, the item plays without the storefront", storefrontStartedBy(main));
        // Third Video has no voucher, so its storefront stays open.
        assertFalse("another locked item still opens the storefront", openStorefrontFromCell("Third Video").isFinishing());
    }

    @Test
    public void itemScreenClosesWhenItsStorefrontIsLeftUnboughtAndTheSubscriptionOfferOpensFromTheMainScreen() throws Exception {
        GenericSetActivity.launchGenericSetActivityWithScreenId(main,
                new GenericFragmentUtil.DataSourceHolder("CATEGORY", "home", "", NavigationUtils.TLC_JSON_KEY_NAME),
                new GenericSetActivity.GenericSetActivityOptions("Home", "TLC Category", "Home"), "");
        // The item screen's intent is read from the main screen's started-for-result list, and the
        // activity is built and set up from it.
        GenericSetActivity itemScreen = Robolectric.buildActivity(GenericSetActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        starter.idleFor(300);

        // The loaded data is fed in directly: a free item starts no storefront, while a paid one
        // does.
        itemScreen.onGenericSetDataLoaded(new Gson().fromJson("{'id': 'v1', 'free': 'true'}", APVodItem.class));
        assertNull("a free item opens no storefront", storefrontStartedBy(itemScreen));
        itemScreen.onGenericSetDataLoaded(new Gson().fromJson("{'id': 'v2', 'free': 'false'}", APVodItem.class));
        Intent storefront = storefrontStartedBy(itemScreen);
        assertNotNull(storefront);
        // A successful purchase keeps the item screen open; a closed storefront finishes it.
        shadowOf(itemScreen).receiveResult(storefront, APStoreFrontActivity.RESULT_PURCHASE_SUCCESS, null);
        assertFalse(itemScreen.isFinishing());
        shadowOf(itemScreen).receiveResult(storefront, APStoreFrontActivity.RESULT_STOREFRONT_CLOSED, null);
        assertTrue(itemScreen.isFinishing());

        // The subscription offer is started as a plain activity, not for a result, so it is read
        // from the plain started list.
        StoreFrontUtil.openStoreFrontForSubscription(main);
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(APStoreFrontActivity.class.getName(), offer.getComponent().getClassName());
    }

    /** The storefront the activity started for a result, or null. */
    private static Intent storefrontStartedBy(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Consumes the started-for-result queue until it finds a storefront intent, so any intents
        // queued ahead of it are discarded; an empty queue gives null.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (APStoreFrontActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    /** Clicks the cell with the text, then creates the storefront it asked for. */
    private APStoreFrontActivity openStorefrontFromCell(String text) throws InterruptedException {
        clickCell(text);
        storefrontIntent = storefrontStartedBy(main);
        assertNotNull(storefrontIntent);
        // setup runs the activity through create, start and resume, then 500 ms of idling lets it
        // settle before it is returned.
        ActivityController<APStoreFrontActivity> controller = Robolectric.buildActivity(APStoreFrontActivity.class, storefrontIntent).setup();
        starter.idleFor(500);
        return controller.get();
    }

    private void clickCell(String text) throws InterruptedException {
        View cell = find(main.getWindow().getDecorView(), text);
        assertNotNull("no cell " + text, cell);
        ViewParent parent = cell.getParent();
        View clickable = cell;
        // The text view itself may have no click listener, so the loop climbs parents until one
        // has a listener or the root is reached; if none has one, performClick on the top view
        // returns false and the assertion fails.
        while (!clickable.hasOnClickListeners() && parent instanceof View) {
            clickable = (View) parent;
            parent = clickable.getParent();
        }
        assertTrue(clickable.performClick());
        starter.idleFor(200);
    }

    private static void click(Activity activity, String text) {
        View button = find(activity.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button instanceof Button);
        // The return value is not checked; only the Button type is checked.
        button.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first match in child order; contentEquals requires
        // the whole text to match exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
