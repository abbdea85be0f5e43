// Stand-in for the ReYun Tracking SDK: keeps the key, channel, events and payments in public fields
// a run can print, and sends nothing.
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tracking {
    public static String appKey;
    public static String channelId;
    public static boolean running;
    public static final List<String> events = new ArrayList<>();
    public static final List<String> payments = new ArrayList<>();

    public static void initWithKeyAndChannelId(Context context, String key, String channel) {
        appKey = key;
        channelId = channel;
        running = true;
    }

    public static void initWithKeyAndChannelId(Context context, InitParameters params) {
        initWithKeyAndChannelId(context, params.appKey, params.channelId);
    }

    public static void setDebugMode(boolean enabled) {
    }

    public static void exitSdk() {
        running = false;
    }

    public static void setEvent(String eventToken) {
        events.add(eventToken);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
        payments.add(transactionId + " " + paymentType + " " + currencyType + " " + amount);
    }

    /**
     * Unlike the SDK, which reports this as a registration event, this stub drops the account id,
     * so nothing is added to events.
     */
    public static void setRegisterWithAccountID(String accountId) {
    }
}
