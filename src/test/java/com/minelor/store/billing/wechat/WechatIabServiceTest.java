package com.minelor.store.billing.wechat;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.minelor.store.PFPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatIabServiceTest {

    @Test
    public void paymentWithoutWeChatIsRefused() {
        PFPay.initialize(Robolectric.setupActivity(Activity.class));
        WechatIabService.initialize();
        assertFalse(WechatIabService.purchase("order-1",
                "{\"mch_id\":\"1\",\"prepay_id\":\"wx1\",\"nonce_str\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}"));
        assertFalse(WechatIabService.purchase("order-1", "{\"mch_id\":\"1\"}"));
    }
}
