/*
 * Checks AlipayIabService.purchase in an app where the engine-bound result is recorded by
 * EngineRecorder.Alipay. An order whose JSON lacks signed_data returns false. One that has it is
 * accepted, and the test then waits for exactly one result: error -1 with the product id and the
 * order's subject.
 */
package com.minelor.store.billing.alipay;

import static com.minelor.store.EngineRecorder.calls;
import static com.minelor.store.EngineRecorder.settleCalls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minelor.store.EngineRecorder;
import com.minelor.store.PFPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineRecorder.Alipay.class)
public class AlipayIabServiceTest {

    @Test
    public void paymentWithoutAlipayReportsFailureAndABadOrderIsRefused() throws Exception {
        // calls is static and shared with other test classes, so it is emptied first.
        calls.clear();
        PFPay.initialize(Robolectric.setupActivity(Activity.class));
        assertFalse(AlipayIabService.purchase("gems_100", "{\"subject\":\"100 gems\"}"));
        assertTrue(AlipayIabService.purchase("gems_100", "{\"subject\":\"100 gems\",\"signed_data\":\"app_id=1&sign=x\"}"));
        // The result comes later, so the test waits for it before comparing.
        settleCalls(1);
        assertEquals(asList("alipay -1 gems_100 100 gems"), calls);
    }
}
