/*
 * Bridges the tracker interface to the TeaAgent AppLog SDK. onCreate initializes the SDK only when
 * a channel, a numeric app ID and an app name are all set, and onPause and onResume pass the
 * lifecycle on. Every trackEvent overload ends in one dispatcher. It maps four reserved names to
 * the SDK's registration, login, purchase and level-update calls, each reading fixed "event_*"
 * keys from the parameters. Any other name is sent as a custom event with the parameters as JSON
 * properties.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import platform.core.base.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTeaAgent extends AnalyticsTracker {
    public static String TAG = "AnalyticsTeaAgent";

    /**
     * An entry the JSON object rejects is printed and skipped, and the rest are still sent. A null
     * map sends the event with empty properties.
     */
    private void sendCustomEvent(String event, HashMap<String, Object> params) {
        Log.i(TAG, "sendCustomEvent");
        JSONObject eventV3 = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> pair : params.entrySet()) {
                try {
                    eventV3.put(pair.getKey(), pair.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLogNewUtils.onEventV3(event, eventV3);
    }

    private void sendRegistration(HashMap<String, Object> params) {
        Log.i(TAG, "sendRegistration");
        // No exception is caught here, so a null map or a non-String "event_attribute" reaches the
        // caller. Success is always passed as true.
        EventUtils.setRegister((String) params.get("event_attribute"), true);
    }

    private void sendLogin(HashMap<String, Object> params) {
        Log.i(TAG, "sendLogin");
        // Success is true only when "event_value" is the Integer 1. The (int) cast needs an
        // Integer, so a Long or a missing value throws to the caller.
        EventUtils.setLogin((String) params.get("event_attribute"), ((int) params.get("event_value") == 1));
    }

    private void sendPurchase(HashMap<String, Object> params) {
        Log.i(TAG, "sendPurchase");
        try {
            String step = (String)params.get("event_step");
            if (step == null || !step.equals("_end")) {
                // only the final step is reported
                return;
            }

            String orderId = (String)params.get("event_attribute");
            String productId = (String)params.get("event_attribute1");
            String paymentType = (String)params.get("event_attribute2");
            // The casts need exact boxed types: "event_value" must be a Double, and "event_value1"
            // and "event_value2" must be Integers. Anything else throws, is printed, and nothing
            // is sent.
            double priceAmount = (double)params.get("event_value");
            int quantity = (int)params.get("event_value1");
            boolean isConsumable = ((int)params.get("event_value2") == 1);

            // The total is rounded up to a whole number, so 0.99 times 3, about 2.97, is sent as
            // 3.
            double totalAmount = priceAmount * quantity;
            EventUtils.setPurchase(null,
                    productId, // paid product label
                    orderId,    // order ID
                    quantity,
                    null,   // currency
                    paymentType,    // payment type
                    isConsumable, // is consumable
                    (int) Math.ceil(totalAmount));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendUpdateLevel(HashMap<String, Object> params) {
        Log.i(TAG, "sendUpdateLevel");
        try {
            // Here "event_value" must be a String holding an integer, such as "12". A non-numeric
            // string fails parseInt and is only printed.
            String levelValue = (String)params.get("event_value");
            if (levelValue != null && levelValue.length() > 0) {
                EventUtils.setUpdateLevel(Integer.parseInt(levelValue));
            } else {
                Log.i(TAG, "update level value is empty");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.i(TAG, "onCreate");
        String channel = getInfo().optString("Channel");
        // The "Channel" entry takes priority, and getChannel() is used only when that entry is
        // missing or empty.
        if (channel == null || channel.length() == 0) {
            channel = getChannel();
        }

        String appId = getInfo().optString("AppID");
        String appName = getInfo().optString("AppName");

        // Each required setting is checked in turn, and a missing one returns before
        // TeaAgent.init, leaving the SDK uninitialized.
        if (channel == null || channel.length() == 0) {
            Log.i(TAG, "channel is empty");
            return;
        }

        if (appId == null || appId.length() == 0) {
            Log.i(TAG, "app id is empty");
            return;
        }

        if (appName == null || appName.length() == 0) {
            Log.i(TAG, "app name is empty");
            return;
        }

        if (activity == null) {
            Log.i(TAG, "activity context is null");
            return;
        }

        Log.i(TAG, "try to initialize");

        try {
            TeaConfigBuilder config = TeaConfigBuilder.create(activity);
            // The app ID must parse as an int. Otherwise the exception is printed and
            // TeaAgent.init is skipped.
            config.setAid(Integer.parseInt(appId));
            config.setAppName(appName);
            config.setChannel(channel);
            TeaAgent.init(config.createTeaConfig());
            Log.i(TAG, "initialize tea agent success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "initialize tea agent exception");
        }

        // Posts a log of the SDK's unique user ID to the main thread after one second. It is
        // posted even when init failed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "toutiao device id = " + TeaAgent.getUserUniqueID());
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        Activity activity = getActivity();
        if (activity != null) {
            TeaAgent.onPause(activity);
        } else {
            Log.i(TAG, "activity context is null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        Activity activity = getActivity();
        if (activity != null) {
            TeaAgent.onResume(activity);
        } else {
            Log.i(TAG, "activity context is null");
        }
    }

    @Override
    public void trackEvent(String event) {
        // Both shorter overloads pass a value of 0, so all three entry points share one
        // dispatcher.
        trackEvent(event, null, 0);
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> params) {
        trackEvent(event, params, 0);
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> params, double value) {
        Log.i(TAG, "event: " + event);

        // A null or empty name returns here, before the string switch, which would throw on null.
        if (event == null || event.length() == 0) {
            return;
        }

        // The four reserved names map to codes 0 to 3. Any other name keeps -1 and goes to the
        // custom-event default.
        int t4fEvent = -1;
        switch (event) {
            case "_Registration": t4fEvent = 0; break;
            case "_Login": t4fEvent = 1; break;
            case "_Purchase": t4fEvent = 2; break;
            case "_UpdateLevel": t4fEvent = 3; break;
        }

        switch (t4fEvent) {
            case 0:
                sendRegistration(params);
                break;
            case 1:
                sendLogin(params);
                break;
            case 2:
                sendPurchase(params);
                break;
            case 3:
                sendUpdateLevel(params);
                break;
            default:
                sendCustomEvent(event, params);
                break;
        }
    }

    @Override
    public void setCustomerUID(String customerKey, String customerUID) {
        Log.i(TAG, "setCustomerUID: " + customerUID);
        // Only customerUID is forwarded, as the SDK's unique user ID.
        TeaAgent.setUserUniqueID(customerUID);
    }
}
