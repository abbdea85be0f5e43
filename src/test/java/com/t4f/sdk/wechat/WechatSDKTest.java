/*
 * Checks that, when WeChat is not installed on the Robolectric device, the WeChat wrapper answers
 * init, login and buy through its listener with code -1 and a message, in that order.
 */
package com.t4f.sdk.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatSDKTest {

    @Test
    public void withoutWeChatEveryCallAnswersError() {
        final List<String> seen = new ArrayList<>();
        WechatListener listener = new WechatListener() {
            public void onInitCallBack(int code, String msg) { seen.add("init " + code + " " + msg); }
            public void onLoginCallBack(int code, String msg, String data) { seen.add("login " + code + " " + msg + " " + data); }
            public void onBuyItemCallBack(int code, String msg, String data) { seen.add("buy " + code + " " + msg + " " + data); }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WechatSDK.initialize(activity, "wx-app", listener);
        // The results are compared without running the looper, so they must be recorded during the
        // calls themselves.
        assertFalse(WechatSDK.isWechatAppInstalled());
        WechatSDK.login();
        // A payload that has an mch_id and a prepay_id still gets -1.
        WechatSDK.buyItem("{\"mch_id\":\"1\",\"prepay_id\":\"p\"}", "order-1");
        assertEquals("[init -1 wechat register app fail.,"
                + " login -1 wechat login based on wechat app, please install wechat app first ,"
                + " buy -1 wechat pay based on wechat app, please install wechat app first ]", seen.toString());
    }
}
