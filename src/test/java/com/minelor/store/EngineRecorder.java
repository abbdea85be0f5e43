/*
 * Each nested class shadows the static result method of one billing listener or service, so under
 * Robolectric a result bound for the engine becomes a string in the shared calls list. The string
 * is a kind tag, the error code and the arguments separated by spaces, with arrays printed by
 * Arrays.toString. Tests clear calls, act, then use settle or settleCalls to pump the main looper
 * until the results they expect are in.
 */
package com.minelor.store;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minelor.store.billing.alipay.AlipayIabService;
import com.minelor.store.billing.google.GooglePlayFetchSkusDetailsListener;
import com.minelor.store.billing.google.GooglePlayPurchaseListener;
import com.minelor.store.billing.google.GooglePlayRestorePurchasesListener;
import com.minelor.store.billing.wechat.WechatIabService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Test-side shadows of the store's natives: each call that reaches the engine is recorded. */
public class EngineRecorder {
    /**
     * Static, so it keeps entries between tests; each test clears it before acting.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Synchronized because results can be recorded from threads other than the main looper.
     */
    private static synchronized void record(String call) {
        calls.add(call);
    }

    /** Runs the main looper until done is true (work runs on other threads too), at most 5 s. */
    public static void settle(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of idle plus a 10 ms sleep, which is the 5 s cap; running out does
        // not fail, the caller's assertion then sees the short list.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds, so main-looper work posted alongside the last
        // result also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void settleCalls(int count) throws Exception {
        // Waits for at least count entries, so more results than expected still end the wait.
        settle(() -> calls.size() >= count);
    }

    @Implements(GooglePlayPurchaseListener.class)
    public static class Purchase {
        @Implementation
        public static void handlePurchaseResult(int error, String productId, String purchaseData, String signature) {
            // Empty strings leave adjacent spaces, e.g. a cancel records "purchase 10 gems_100  ".
            record("purchase " + error + " " + productId + " " + purchaseData + " " + signature);
        }
    }

    @Implements(GooglePlayRestorePurchasesListener.class)
    public static class Restore {
        @Implementation
        public static void handleRestorePurchasesResult(int error, String[] purchasesData, String[] signatures) {
            record("restore " + error + " " + Arrays.toString(purchasesData) + " " + Arrays.toString(signatures));
        }
    }

    @Implements(GooglePlayFetchSkusDetailsListener.class)
    public static class SkusDetails {
        @Implementation
        public static void handleSkusDetailsResult(int error, String result) {
            record("skus " + error + " " + result);
        }
    }

    @Implements(AlipayIabService.class)
    public static class Alipay {
        @Implementation
        public static void handlePurchaseResult(int error, String productId, String payload) {
            record("alipay " + error + " " + productId + " " + payload);
        }
    }

    @Implements(WechatIabService.class)
    public static class Wechat {
        @Implementation
        public static void handlePurchaseResult(int error, String requestId, String message) {
            record("wechat " + error + " " + requestId + " " + message);
        }
    }
}
