// Stand-in for the AppsFlyer SDK (v4/v5 API): keeps what it is given in public fields a run can
// print and sends nothing. The AppsFlyer UID is made once per install, as the SDK does, and kept in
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
    public String uninstallSenderId;
    public String customerUserId;
    public String currencyCode;
    public String androidIdData;
    public String imeiData;
    public boolean debugLog;
    public boolean collectOaid;
    public boolean collectImei;
    public boolean collectAndroidId;
    public boolean trackingStarted;
    public int sessionsReported;
    public AppsFlyerConversionListener conversionListener;
    public final List<String> eventNames = new ArrayList<>();
    public final List<Map<String, Object>> eventValues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public void enableUninstallTracking(String senderId) {
        uninstallSenderId = senderId;
    }

    public void setCollectOaid(boolean collect) {
        collectOaid = collect;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void reportTrackSession(Context context) {
        sessionsReported++;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        trackingStarted = true;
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
        debugLog = enabled;
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void setAndroidIdData(String androidId) {
        androidIdData = androidId;
    }

    public void setImeiData(String imei) {
        imeiData = imei;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        eventNames.add(eventName);
        eventValues.add(values == null ? new HashMap<>() : new HashMap<>(values));
    }
}
