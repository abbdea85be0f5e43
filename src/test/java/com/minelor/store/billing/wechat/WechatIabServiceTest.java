/*
 * Covers WechatIabService with and without WeChat present. Without it, purchase returns false for
 * a full pay-info JSON and for a partial one. With a package named com.tencent.mm installed and
 * the game started through EngineRun, purchase is accepted and the app starts WXPayEntryActivity.
 * Building that screen from the started intent delivers one result to the engine, recorded by
 * EngineRecorder.Wechat, and the screen finishes.
 */
package com.minelor.store.billing.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.minelor.brutalage_test.wxapi.WXPayEntryActivity;
import com.minelor.engine.EngineRun;
import com.minelor.store.EngineRecorder;
import com.minelor.store.PFPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WechatIabServiceTest {
    /**
     * Pay info used by both tests; its mch_id reappears in the result JSON the engine receives.
     */
    private static final String PAY_INFO = "{\"mch_id\":\"1\",\"prepay_id\":\"wx1\",\"nonce_str\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";

    @Test
    public void paymentWithoutWeChatIsRefused() {
        PFPay.initialize(Robolectric.setupActivity(Activity.class));
        WechatIabService.initialize();
        assertFalse(WechatIabService.purchase("order-1", PAY_INFO));
        assertFalse(WechatIabService.purchase("order-1", "{\"mch_id\":\"1\"}"));
    }

    @Test
    @Config(shadows = EngineRecorder.Wechat.class)
    public void paymentThatTheUserBacksOutOfReachesTheEngineThroughThePayEntryScreen() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under WeChat's name is what makes WeChat count as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        EngineRun.start(true);
        // Cleared after the game starts, so only the payment's own result is left to compare.
        EngineRecorder.calls.clear();
        WechatIabService.initialize();
        assertTrue(WechatIabService.purchase("order-7", PAY_INFO));

        // The payment request comes back as an activity start on the application, aimed at the pay
        // entry screen.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // The engine gets the user-cancel code, the request id, and a JSON with request_id and
        // mch_id.
        assertEquals(Arrays.asList("wechat " + WechatIabService.ERROR_USER_CANCEL + " order-7 {\"request_id\":\"order-7\",\"mch_id\":\"1\"}"),
                EngineRecorder.calls);
        assertTrue(screen.isFinishing());
    }
}
