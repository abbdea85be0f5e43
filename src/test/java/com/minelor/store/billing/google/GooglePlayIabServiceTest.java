/*
 * Exercises GooglePlayIabService with no Play billing service bound and with PaidBillingService
 * bound in its place. Results for the engine are recorded by the EngineRecorder shadows as
 * "purchase", "skus" and "restore" strings. Before each test the service singleton is cleared and
 * PFPay is initialised with a fresh activity, so no binding carries over. purchaseScreen starts a
 * purchase, waits until an activity start is queued, then builds that IabActivity, which opens
 * Play's screen with request code 10001.
 */
package com.minelor.store.billing.google;

import static com.minelor.store.EngineRecorder.calls;
import static com.minelor.store.EngineRecorder.settle;
import static com.minelor.store.EngineRecorder.settleCalls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.minelor.store.EngineRecorder;
import com.minelor.store.PFPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRecorder.Purchase.class, EngineRecorder.Restore.class, EngineRecorder.SkusDetails.class})
public class GooglePlayIabServiceTest {

    @Before
    public void startGame() {
        calls.clear();
        // Clearing the singleton makes each test bind afresh against whatever service it has set
        // up.
        GooglePlayIabService.mInstance = null;
        PFPay.initialize(Robolectric.setupActivity(Activity.class));
    }

    /** Play's purchase screen started by the engine's purchase, as IabActivity hosts it. */
    private static ActivityController<GooglePlayIabService.IabActivity> purchaseScreen(String payload) throws Exception {
        assertTrue(GooglePlayIabService.purchase("gems_100", "inapp", payload));
        // The start can follow work on another thread, so the looper is pumped until it is queued
        // rather than read at once.
        settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(GooglePlayIabService.IabActivity.class, intent).setup();
    }

    @Test
    public void withoutPlayBillingEveryJobEndsUnpaid() throws Exception {
        // With nothing bound, the calls are still accepted but each ends with -1 reaching the
        // engine; consume records nothing, so three results arrive in call order.
        assertFalse(GooglePlayIabService.checkAvailableOnThisDevice());
        assertTrue(GooglePlayIabService.purchase("gems_100", "inapp", "order-1"));
        assertTrue(GooglePlayIabService.fetchSkuDetails(asList("gems_100")));
        assertTrue(GooglePlayIabService.initialize());
        GooglePlayIabService.consume("gems_100", "{\"purchaseToken\":\"t\"}");
        settleCalls(3);
        assertEquals(asList("purchase -1 gems_100  ", "skus -1 init iab service failed!", "restore -1 null null"), calls);
    }

    @Test
    public void paidPurchaseReachesTheEngineAndIsConsumed() throws Exception {
        // Constructing it installs the key and the binding, so it must come before the purchase
        // starts.
        PaidBillingService play = new PaidBillingService();
        ActivityController<GooglePlayIabService.IabActivity> screen = purchaseScreen("order-1");
        assertEquals(10001, shadowOf(screen.get()).getLastIntentSenderRequest().requestCode);
        // Must follow getBuyIntent, since it signs the purchase data that call left pending.
        Intent paid = play.paidResult(true);
        // A paid result reaches the engine as error 0 with the data and signature unchanged, and
        // the host activity finishes.
        screen.get().onActivityResult(10001, Activity.RESULT_OK, paid);
        String data = paid.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = paid.getStringExtra("INAPP_DATA_SIGNATURE");
        assertEquals(asList("purchase 0 gems_100 " + data + " " + signature), calls);
        assertTrue(screen.get().isFinishing());

        GooglePlayIabService.fetchSkuDetails(asList("gems_100"));
        GooglePlayIabService.restorePurchase();
        settleCalls(3);
        // The fake's detail strings reach the engine joined as one JSON array.
        assertTrue(calls.contains("skus 0 [{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}]"));
        // The restore lists the single owned purchase with its signature.
        assertTrue(calls.contains("restore 0 [" + data + "] [" + signature + "]"));

        // Consume takes the purchase data; the token inside it is token-1, the first order this
        // fake issued.
        GooglePlayIabService.consume("gems_100", data);
        // Consume runs off the test thread, so the test waits for the fake to record it.
        settle(() -> !play.consumed.isEmpty());
        assertEquals(asList("token-1"), play.consumed);
        assertTrue(play.owned.isEmpty());
    }

    @Test
    public void purchaseResultRules() throws Exception {
        PaidBillingService play = new PaidBillingService();
        // Leaving Play's screen is one cancel, then a restore tells the engine what is owned
        ActivityController<GooglePlayIabService.IabActivity> screen = purchaseScreen("a");
        // A cancel reaches the engine as error 10 with empty data and signature, followed by a
        // restore; nothing is owned yet, so the restore is empty.
        screen.get().onActivityResult(10001, Activity.RESULT_CANCELED, null);
        screen.pause().stop().destroy();
        settleCalls(2);
        assertEquals(asList("purchase 10 gems_100  ", "restore 0 [] []"), calls);

        // The flow's host destroyed while Play's screen is up: cancelled too
        calls.clear();
        // Destroying the host while Play's screen is up counts as the same cancel.
        purchaseScreen("b").pause().stop().destroy();
        settleCalls(2);
        assertEquals(asList("purchase 10 gems_100  ", "restore 0 [] []"), calls);

        // A purchase whose signature does not verify is not paid, and a restore leaves it out
        calls.clear();
        // The bad-signature purchase is stored as owned by the fake, yet the restore reports
        // nothing, so unverified purchases are dropped before reaching the engine.
        purchaseScreen("c").get().onActivityResult(10001, Activity.RESULT_OK, play.paidResult(false));
        GooglePlayIabService.restorePurchase();
        settleCalls(2);
        assertEquals(asList("purchase -1 gems_100  ", "restore 0 [] []"), calls);

        // Play says the item is owned already: the engine hears so, then gets a restore
        calls.clear();
        // getBuyIntent now answers 7; the engine gets that code, then a restore, and IabActivity
        // finishes without any result being delivered.
        play.buyResponse = 7;
        ActivityController<GooglePlayIabService.IabActivity> owned = purchaseScreen("d");
        settleCalls(2);
        assertEquals(asList("purchase 7 gems_100  ", "restore 0 [] []"), calls);
        assertTrue(owned.get().isFinishing());
    }
}
