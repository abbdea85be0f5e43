/*
 * Fans every lifecycle call, user setting and event out to the trackers listed in the settings
 * asset. onCreate reads the asset, builds one tracker per top-level key by reflection, replays the
 * settings made so far and only then calls each tracker's onCreate, so a tracker sees its settings
 * first. Values the manager keeps itself (debug mode, log level, currency, customer ids) can be
 * read back without asking any tracker. Before onCreate there are no trackers, so event and
 * lifecycle calls made then reach nothing and are not kept.
 */
package sdk.analytics.core;

import android.app.Activity;
import android.content.Intent;

import com.minelor.platformsdk.plugins.AdjustAttributionCallback;
import com.minelor.platformsdk.plugins.AdjustDeeplinkResponseCallback;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Consumer;

// Holds the integrated SDK trackers and hands every call on to each of them. The trackers are
// named in the asset platform_sdk.json, one object of settings per tracker, and created once per
// process by onCreate. Settings made before then are replayed to each tracker before its onCreate.
// A tracker that throws is logged and skipped.
public class PlatformSdkManager {
    public static final String SETTINGS_ASSET = "platform_sdk.json";
    /**
     * Prefix of each tracker's class name: key "Foo" in the asset loads
     * com.minelor.platformsdk.plugins.AnalyticsFoo.
     */
    public static final String PLUGIN_PACKAGE = "com.minelor.platformsdk.plugins.Analytics";
    private static final PlatformSdkManager instance = new PlatformSdkManager();

    /**
     * Keyed by asset name, in the order the settings keys were read, which is also the order every
     * dispatch uses.
     */
    private final LinkedHashMap<String, AnalyticsTracker> trackers = new LinkedHashMap<>();
    /**
     * Setter calls made before onCreate, kept in call order and cleared once replayed.
     */
    private final List<Consumer<AnalyticsTracker>> earlySettings = new ArrayList<>();
    private final HashMap<String, String> customerUIDs = new HashMap<>();
    private boolean created = false;
    private boolean debugMode = false;
    /**
     * Default until setLogLevel is called; it is not passed to SdkLog or the trackers before then.
     */
    private int logLevel = 3;
    private String currency;

    public static PlatformSdkManager getInstance() {
        return instance;
    }

    public void onCreate(Activity activity) {
        // A second call keeps the trackers built the first time and does not call their onCreate
        // again.
        if (created) {
            SdkLog.debug("PlatformSdkManager already created " + trackers.keySet());
            return;
        }
        // Set before reading, so a missing or bad asset is not read again on a later call, and
        // setters stop being queued from here on.
        created = true;
        try (InputStream in = activity.getAssets().open(SETTINGS_ASSET)) {
            // The \\A delimiter makes the first token the whole stream; an empty asset throws here
            // and ends with no trackers.
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> names = settings.keys(); names.hasNext(); ) {
                String name = names.next();
                try {
                    // A missing class, one without an accessible no-argument constructor, or one
                    // that is not an AnalyticsTracker is logged and skipped, and the other keys
                    // still load.
                    AnalyticsTracker tracker = (AnalyticsTracker) Class.forName(PLUGIN_PACKAGE + name).newInstance();
                    tracker.setName(name);
                    // getJSONObject throws when the key's value is not an object, which skips this
                    // tracker before it is stored.
                    tracker.setInfo(settings.getJSONObject(name));
                    trackers.put(name, tracker);
                } catch (Exception e) {
                    SdkLog.error("Can't create tracker " + name, e);
                }
            }
        } catch (Exception e) {
            SdkLog.error("Can't read " + SETTINGS_ASSET + ", no tracker is integrated", e);
        }
        // Replay keeps the original call order, so after setLevel(3) then setLevel(5) each tracker
        // ends at 5.
        for (Consumer<AnalyticsTracker> setting : earlySettings) {
            dispatch("replay", setting);
        }
        earlySettings.clear();
        // Runs after the replay, so trackers already hold their settings when they start.
        dispatch("onCreate", tracker -> tracker.onCreate(activity));
        SdkLog.info("Integrated SDKs: " + getIntegratedSdks());
    }

    /**
     * Each tracker gets the call in turn; an exception from one is logged under its name with the
     * step label, and the rest still run.
     */
    private void dispatch(String what, Consumer<AnalyticsTracker> call) {
        for (AnalyticsTracker tracker : trackers.values()) {
            try {
                call.accept(tracker);
            } catch (Exception e) {
                SdkLog.error("[" + tracker.getName() + "] " + what + " failed", e);
            }
        }
    }

    private void set(String what, Consumer<AnalyticsTracker> call) {
        // Queued only before creation; at that point trackers is empty, so the dispatch below
        // reaches nobody and the replay in onCreate delivers it instead.
        if (!created) {
            earlySettings.add(call);
        }
        dispatch(what, call);
    }

    public void onStart() {
        dispatch("onStart", AnalyticsTracker::onStart);
    }

    public void onResume() {
        dispatch("onResume", AnalyticsTracker::onResume);
    }

    public void onPause() {
        dispatch("onPause", AnalyticsTracker::onPause);
    }

    public void onStop() {
        dispatch("onStop", AnalyticsTracker::onStop);
    }

    public void onDestroy() {
        dispatch("onDestroy", AnalyticsTracker::onDestroy);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", tracker -> tracker.onActivityResult(requestCode, resultCode, data));
    }

    public Map<String, AnalyticsTracker> getTrackers() {
        // The live map, not a copy, so changes made through it change which trackers receive
        // calls.
        return trackers;
    }

    // name:version of each tracker, joined by commas.
    public String getIntegratedSdks() {
        StringBuilder sdks = new StringBuilder();
        for (AnalyticsTracker tracker : trackers.values()) {
            // Trackers A and B at versions "1" and "" give "A:1,B:".
            sdks.append(sdks.length() == 0 ? "" : ",").append(tracker.getName()).append(':').append(tracker.getVersion());
        }
        return sdks.toString();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Stored here as well, so isDebugMode answers even when no tracker is integrated.
     */
    public void setDebugMode(boolean enabled) {
        debugMode = enabled;
        set("setDebugMode", tracker -> tracker.setDebugMode(enabled));
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int level) {
        // Kept for getLogLevel and applied to SdkLog at once, whether or not any tracker exists.
        logLevel = level;
        SdkLog.setLogLevel(level);
        set("setLogLevel", tracker -> tracker.setLogLevel(level));
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
        set("setCurrency", tracker -> tracker.setCurrency(currency));
    }

    /**
     * An unknown login source gives "" rather than null.
     */
    public String getCustomerUID(String loginSource) {
        String uid = customerUIDs.get(loginSource);
        return uid == null ? "" : uid;
    }

    public void setCustomerUID(String loginSource, String uid) {
        // A second uid for the same login source replaces the first here; every call is still
        // forwarded to the trackers.
        customerUIDs.put(loginSource, uid);
        set("setCustomerUID", tracker -> tracker.setCustomerUID(loginSource, uid));
    }

    // The first id a tracker's SDK gives, e.g. the AppsFlyer UID; "" when none does.
    public String getUID(String key) {
        // Trackers are asked in map order; a null or empty answer, or an exception, moves on to
        // the next one.
        for (AnalyticsTracker tracker : trackers.values()) {
            try {
                String uid = tracker.getUID(key);
                if (uid != null && !uid.isEmpty()) {
                    return uid;
                }
            } catch (Exception e) {
                SdkLog.error("[" + tracker.getName() + "] getUID failed", e);
            }
        }
        return "";
    }

    public void setAndroidIDData(String androidId) {
        set("setAndroidIDData", tracker -> tracker.setAndroidIDData(androidId));
    }

    public void setAndroidImeiData(String imeiData) {
        set("setAndroidImeiData", tracker -> tracker.setAndroidImeiData(imeiData));
    }

    public void setUserID(String userID) {
        set("setUserID", tracker -> tracker.setUserID(userID));
    }

    public void setAge(int age) {
        set("setAge", tracker -> tracker.setAge(age));
    }

    public void setGender(String gender) {
        set("setGender", tracker -> tracker.setGender(gender));
    }

    public void setLevel(int level) {
        set("setLevel", tracker -> tracker.setLevel(level));
    }

    public void setServerID(String serverID) {
        set("setServerID", tracker -> tracker.setServerID(serverID));
    }

    public void setExistingUser(boolean existing) {
        set("setExistingUser", tracker -> tracker.setExistingUser(existing));
    }

    public void setProductEnv(String productEnv) {
        set("setProductEnv", tracker -> tracker.setProductEnv(productEnv));
    }

    public void setPushToken(String token) {
        set("setPushToken", tracker -> tracker.setPushToken(token));
    }

    public void setRegister(String method, boolean success) {
        set("setRegister", tracker -> tracker.setRegister(method, success));
    }

    public void setUserProperty(String key, String value) {
        set("setUserProperty", tracker -> tracker.setUserProperty(key, value));
    }

    // No Adjust tracker is integrated, so the Adjust callbacks have no one to call them.
    public void setAdjustAttributionCallback(AdjustAttributionCallback callback) {
    }

    public void setAdjustDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback) {
    }

    /**
     * Event calls are not queued before onCreate; with no trackers yet, they are dropped.
     */
    public void trackEvent(String eventName) {
        dispatch("trackEvent", tracker -> tracker.trackEvent(eventName));
    }

    public void trackEvent(String eventName, HashMap<String, Object> params) {
        dispatch("trackEvent", tracker -> tracker.trackEvent(eventName, params));
    }

    public void trackEvent(String eventName, HashMap<String, Object> params, double revenue) {
        dispatch("trackEvent", tracker -> tracker.trackEvent(eventName, params, revenue));
    }

    public void trackCustomEvent(String eventName, HashMap<String, Object> params) {
        dispatch("trackCustomEvent", tracker -> tracker.trackCustomEvent(eventName, params));
    }

    public void trackPurchase(String productId, String productName, double price, int quantity, String transID) {
        // The base tracker ignores purchases, so only trackers that override trackPurchase record
        // them.
        dispatch("trackPurchase", tracker -> tracker.trackPurchase(productId, productName, price, quantity, transID));
    }
}
