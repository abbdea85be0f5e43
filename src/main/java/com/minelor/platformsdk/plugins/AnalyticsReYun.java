/*
 * Reports events and payments to ReYun Tracking. onCreate must run first so the SDK is initialized
 * with the "AppKey" from the tracker info under a fixed default channel, and onDestroy shuts the
 * SDK down.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.util.Log;

import com.reyun.tracking.sdk.Tracking;

import sdk.analytics.core.AnalyticsTracker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReYun extends AnalyticsTracker {
    @Override
    public void onCreate(Activity activity) {
        Log.i("TGTS","ReYun onCreate");
        JSONObject info = getInfo();
        String appId = info.optString("AppKey");
        Tracking.initWithKeyAndChannelId(activity, appId, "_default_");
        Tracking.setDebugMode(_debugMode);
    }

    @Override
    public void onDestroy() {
        Log.i("TGTS","ReYun on destroy");
        Tracking.exitSdk();
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> parameters) {
        Log.i("TGTS","ReYun track event");

        String token = null;
        try {
            // Event names are mapped through the "EventTokens" object in the tracker info. A name
            // with no token throws JSONException, so nothing is sent. The parameter map is not
            // read.
            token = getInfo().getJSONObject("EventTokens").getString(eventName);
            Tracking.setEvent(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackPurchase(String productID, String productName, double price, int quantity, String transID) {
        Log.i("TGTS","ReYun track purchase");

        // The total is price times quantity as a float, so 0.99 and 3 give about 2.97. The
        // currency and payment channel are fixed strings.
        float virtualCurrencyAmount = (float)price * quantity;
        Tracking.setPayment(transID, "GooglePlay", "USD", virtualCurrencyAmount);
    }
}
