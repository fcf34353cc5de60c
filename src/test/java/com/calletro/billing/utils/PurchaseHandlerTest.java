/*
 * Robolectric tests of PurchaseHandler and SubscriptionChecker against StandIns, started for each
 * test. setUp gives them a demo account and a fixed UUID. PaidStore.set decides whether the
 * billing side completes payment, and tearDown turns it off again. Each flow first waits for
 * onInventoryEmpty, then purchases EPISODE and polls the purchase history database or ShadowLog
 * until the expected state. buyOnAnotherDevice posts a purchase straight to the content server,
 * which gives the user a voucher without going through billing.
 */
package com.calletro.billing.utils;

import android.app.Activity;
import android.os.Looper;

import com.calletro.billing.v3.model.APPurchaseHistoryEntry;
import com.calletro.billing.v3.util.PaidStore;
import com.calletro.genericapp.AppStarter;
import com.calletro.identityservice.AISUtil;
import com.calletro.model.APAccount;
import com.calletro.model.APVodItem;
import com.calletro.model.APVoucherTemplate;
import com.calletro.storefront.model.PurchasableFactory;
import com.calletro.util.AppData;
import com.calletro.util.database.APPurchaseHistoryDBHandler;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A purchase through the billing stand-in is verified at the content server, consumed and
 * kept in the purchase history, and unlocks only the bought item; unpaid it fails; a subscription
 * the server already knows needs no store query and unlocks every item.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHandlerTest {

    private static final String UUID = "uuid-buyer";
    /**
     * Gson reads this single-quoted JSON. voucher_params is itself a JSON string, and its
     * voucher_domain_id v2 matches the id of the locked item being bought.
     */
    private static final String EPISODE = "{'product_identifier': 'demo.episode', 'market_product_identifier': 'demo.episode',"
            + " 'is_ars': 'false', 'enabled': true,"
            + " 'voucher_params': \"{'voucher_domain_id': 'v2', 'voucher_domain_type': 'VodItem', 'timestamp': '1700000000'}\"}";

    private StandIns standIns;
    private Activity activity;
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        // The account id "demo-account" is also the one in the purchases path that
        // buyOnAnotherDevice posts to.
        AppData.setProperty("accountId", "demo-account");
        AppData.setAPAccount(new Gson().fromJson("{'id': 'demo-account'}", APAccount.class));
        // The UUID is the end-user id in that path and the key the content server's vouchers are
        // looked up by.
        AISUtil.setUUID(RuntimeEnvironment.getApplication(), UUID);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // PaidStore is static, so it is reset here to make each test start unpaid.
        PaidStore.set(false);
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndKeptInTheHistory() throws Exception {
        PaidStore.set(true);
        // The handler gets the voucher ids ["v2"] and the purchasable built from the locked item
        // v2.
        PurchaseHandler handler = new PurchaseHandler(activity, false, new ArrayList<>(Arrays.asList("v2")),
                PurchasableFactory.getPurchaseableItem(lockedVod("v2")), listener);
        handler.initBilling();
        idleUntil(() -> listener.inventoryEmpty);
        // The log is cleared after the inventory step so that only the purchase's status lines are
        // counted below.
        ShadowLog.clear();

        handler.purchase(new Gson().fromJson(EPISODE, APVoucherTemplate.class), handler.purchasable);
        APPurchaseHistoryDBHandler history = APPurchaseHistoryDBHandler.init(activity);
        // The first purchase is stored under history id "1"; polling stops once its status reaches
        // CONSUMED.
        idleUntil(() -> history.getPurchaseHistoryEntryById("1").getPurchaseStatus() == APPurchaseHistoryEntry.PurchaseStatus.CONSUMED);

        APPurchaseHistoryEntry entry = history.getPurchaseHistoryEntryById("1");
        assertEquals("demo.episode", entry.getProductId());
        assertEquals("v2", entry.getVoucherDomainId());
        assertTrue(entry.getOrderId().startsWith("GPA."));
        List<String> statuses = new ArrayList<>();
        // Each log line of the history handler ends with a status after its last space. The logs
        // hold the three earlier statuses, and the final one is appended from the stored entry.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APPurchaseHistoryDBHandler")) {
            statuses.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
        }
        statuses.add(entry.getPurchaseStatusString());
        assertEquals("[PURCHASE_STARTED, VERIFICATION_STARTED, VERIFIED, CONSUMED]", statuses.toString());
        // Verification at the content server gave this UUID exactly one voucher.
        assertEquals(1, standIns.content.getVouchers(UUID).size());
        history.close();
        // shouldOpenStoreFront false means the item opens without the store; v3 is still locked
        // because the voucher covers only v2.
        assertFalse("the bought item is unlocked", PurchasableFactory.getPurchaseableItem(lockedVod("v2")).shouldOpenStoreFront());
        assertTrue("another locked item is not", PurchasableFactory.getPurchaseableItem(lockedVod("v3")).shouldOpenStoreFront());
    }

    @Test
    public void unpaidPurchaseIsDroppedFromTheHistoryAndNotVerified() throws Exception {
        // PaidStore stays off here, so the purchase is not paid; the purchasable is built from a
        // null item.
        PurchaseHandler handler = new PurchaseHandler(activity, false, new ArrayList<>(Arrays.asList("v2")),
                PurchasableFactory.getPurchaseableItem(null), listener);
        handler.initBilling();
        idleUntil(() -> listener.inventoryEmpty);
        ShadowLog.clear();

        handler.purchase(new Gson().fromJson(EPISODE, APVoucherTemplate.class), handler.purchasable);
        // Waits until the latest AnalyticsAgentUtil log line is the purchase-error event, the
        // point the failed flow reaches.
        idleUntil(() -> !ShadowLog.getLogsForTag("AnalyticsAgentUtil").isEmpty()
                && ShadowLog.getLogsForTag("AnalyticsAgentUtil").get(ShadowLog.getLogsForTag("AnalyticsAgentUtil").size() - 1)
                        .msg.startsWith("EVENT Receive Error in Purchase Process"));

        APPurchaseHistoryDBHandler history = APPurchaseHistoryDBHandler.init(activity);
        // The unpaid purchase leaves no history entry and no voucher on the server.
        assertNull(history.getPurchaseHistoryEntryById("1"));
        history.close();
        assertEquals(0, standIns.content.getVouchers(UUID).size());
    }

    @Test
    public void subscriptionKnownToTheServerNeedsNoStoreQuery() throws Exception {
        // The user has no voucher yet, so the checker creates a purchase handler to ask the store.
        SubscriptionChecker withoutVoucher = new SubscriptionChecker(activity, listener);
        withoutVoucher.start();
        idleUntil(() -> listener.inventoryEmpty);
        assertNotNull("without a voucher the store is asked", withoutVoucher.purchaseHandler);

        // Posts a subscription ("subs") purchase with an empty payload, giving the user a voucher
        // on the server.
        buyOnAnotherDevice(standIns, UUID, "demo.monthly", "subs", "{}");
        // Reset so the next wait depends on the second checker's callback and not the first one's.
        listener.inventoryEmpty = false;
        SubscriptionChecker withVoucher = new SubscriptionChecker(activity, listener);
        withVoucher.start();
        idleUntil(() -> listener.inventoryEmpty);
        // With the voucher already on the server, no purchase handler is created, so the store is
        // never queried.
        assertNull(withVoucher.purchaseHandler);
        assertEquals(1, AppData.getUserProfile().getVouchers().size());
        assertFalse("a subscription unlocks every item", PurchasableFactory.getPurchaseableItem(lockedVod("v3")).shouldOpenStoreFront());
    }

    private static APVodItem lockedVod(String id) {
        return new Gson().fromJson("{'id': '" + id + "', 'free': 'false'}", APVodItem.class);
    }

    /**
     * The content server verifies a purchase made elsewhere (the store's item type and the developer
     * payload, sent as the signature) and gives the user a voucher.
     */
    public static void buyOnAnotherDevice(StandIns standIns, String uuid, String product, String itemType, String payload) throws IOException {
        // The query parameter names contain percent-encoded brackets. The payload is URL-encoded
        // because it is sent as the signature, and the order id is fixed as o1.
        URL url = new URL(standIns.server.getBaseUrl() + "/v12/accounts/demo-account/end_users/" + uuid
                + "/purchases.json?purchase%5Bproduct_identifier%5D=" + product + "&purchase%5Bitem_type%5D=" + itemType
                + "&purchase%5Bsignature%5D=" + URLEncoder.encode(payload, "UTF-8") + "&purchase%5Border_id%5D=o1");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        // The server must accept the purchase; any other status fails the calling test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static void idleUntil(Condition condition) throws Exception {
        // Waits up to 10 seconds, running the main looper and sleeping 10 ms each round so
        // background work can progress. The final assertion checks the condition once more.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.holds());
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static class Listener implements PurchaseHandler.PurchaseHandlerI {
        /**
         * Volatile because the callback may set it on a thread other than the one polling it in
         * idleUntil.
         */
        volatile boolean inventoryEmpty;

        @Override
        public void onError() {
        }

        @Override
        public void onInventoryEmpty() {
            inventoryEmpty = true;
        }
    }
}
