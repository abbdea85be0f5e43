// Stand-in for the AppsFlyer SDK (v4/v5 API): keeps the dev key, customer id, currency and events in
// public fields a run can print, and sends nothing. The AppsFlyer UID is made once per install, as the SDK does, and kept in
// the app's preferences.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public String customerUserId;
    public String currencyCode;
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Gives this fixed text, where the real SDK returns its version number.
     */
    public String getSdkVersion() {
        return "stand-in";
    }

    public void enableUninstallTracking(String senderId) {
    }

    public void setCollectOaid(boolean collect) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void reportTrackSession(Context context) {
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public void setDebugLog(boolean enabled) {
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setImeiData(String imei) {
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * Each value map is copied (null becomes an empty map), so changes the caller makes later do
     * not alter what was recorded.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        eventNames.add(eventName);
        eventValues.add(values == null ? new HashMap<>() : new HashMap<>(values));
    }
}
