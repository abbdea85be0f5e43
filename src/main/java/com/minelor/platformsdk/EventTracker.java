/*
 * Records user attributes and turns game actions into analytics events for the trackers held by
 * the platform manager. Most track methods build a small parameter map and hand it to
 * trackStandardEvent, which merges in per-event fields from getEventInformations: a shared session
 * ID, a rising event counter and the user attributes stored through setObjectIntoUserInfo. The
 * lifecycle methods are meant to be forwarded from the host activity. onCreate sets up device info
 * and the manager and then sends a session start, while onPause and onResume send background and
 * foreground events. Open scenes live as SceneSample objects in a shared map, and update advances
 * one frame counter on each call and refreshes those samples every 300th frame.
 */
package com.minelor.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.minelor.platformsdk.plugins.AdjustAttributionCallback;
import com.minelor.platformsdk.plugins.AdjustDeeplinkResponseCallback;

import sdk.analytics.core.AnalyticsTracker;
import sdk.analytics.core.SdkLog;
import sdk.analytics.core.PlatformSdkManager;
import sdk.analytics.core.DeviceInfo2;
import sdk.analytics.core.FrameRateCounter;
import sdk.analytics.core.SceneSample;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@SuppressLint({"UseValueOf"})
public class EventTracker {
    public static final String CLASS_NAME = "EventTracker";
    // Log levels from none (0) to verbose (5); setLogLevel and getLogLevel pass these values to
    // and from the manager without checking them here.
    public static final int LevelError = 1;
    public static final int LogLevelDebug = 4;
    public static final int LogLevelInfo = 3;
    public static final int LogLevelNone = 0;
    public static final int LogLevelVerbose = 5;
    public static final int LogLevelWarn = 2;
    public static final String TAG = "EventTracker";
    // Method names meant for trackRegistration or setRegister; neither method checks its string
    // against this list.
    public static final String TGTSRegistrationMethodFacebook = "Facebook";
    public static final String TGTSRegistrationMethodGameCenter = "GameCenter";
    public static final String TGTSRegistrationMethodGooglePlay = "GooglePlay";
    public static final String TGTSRegistrationMethodQQ = "QQ";
    public static final String TGTSRegistrationMethodMinelor = "Minelor";
    public static final String TGTSRegistrationMethodTwitter = "Twitter";
    public static final String TGTSRegistrationMethodWechat = "Wechat";
    public static final String TGTSRegistrationMethodWeibo = "Weibo";
    // Keys under which the setters store values in USER_INFO; every standard event copies
    // USER_INFO in, so each key becomes a top-level event field.
    public static final String kCustomerUID = "customer_uid";
    public static final String kFacebookID = "facebook_id";
    public static final String kGooglePlusID = "googleplus_id";
    public static final String kIPAddress = "ip";
    public static final String kQQID = "qq_id";
    public static final String kServerID = "server_id";
    public static final String kServerSubID = "server_sub_id";
    public static final String kTwitterID = "twitter_id";
    public static final String kUserAge = "user_age";
    public static final String kUserAttribute1 = "user_attribute1";
    public static final String kUserAttribute2 = "user_attribute2";
    public static final String kUserAttribute3 = "user_attribute3";
    public static final String kUserAttribute4 = "user_attribute4";
    public static final String kUserAttribute5 = "user_attribute5";
    public static final String kUserGender = "user_gender";
    public static final String kUserID = "user_id";
    public static final String kUserLanguage = "user_language";
    public static final String kUserLevel = "user_level";
    public static final String kUserName = "user_name";
    public static final String kUserRegisterDate = "user_register_date";
    public static final String kVipLevel = "vip_level";
    public static final String kWeiboID = "weibo_id";
    public static final String kWeixinID = "weixin_id";
    // Generated once when the class loads and sent with every standard event, so all events from
    // one process share it; nothing in this class renews it.
    public static String sessionID = UUID.randomUUID().toString();
    // Sequence number read and post-incremented by getEventInformations; that runs once per
    // tracker per event, so one event sent to several trackers uses several numbers.
    public static volatile int eventSID = 0;
    // Set by onPause and never cleared here; onResume only reports a return to the foreground once
    // this is non-null, so a resume before any pause sends nothing.
    public static Date dateOfEnterBackground = null;
    // Interval handed to each new SceneSample; setTrackInSceneInterval keeps it at 10.0 or more.
    public static double inSceneInterval = 30.0d;
    // Open scenes by name: an entry exists from a trackBeginScene whose event at least one tracker
    // accepted until trackEndScene removes it.
    public static HashMap<String, SceneSample> samples = new HashMap<>();
    // Whitelist used by asTGTSParameters, filled once by the static block below.
    public static HashSet<String> TGTSEventParameterKeySet = new HashSet<>();
    // One counter shared by all scene samples; only update advances it.
    public static FrameRateCounter frameRateCounter = new FrameRateCounter();
    // Start times in milliseconds by event name; a repeated begin overwrites the entry and
    // trackTimedEventEnd reads it without removing it, so ending twice reports two durations from
    // the same start.
    public static HashMap<String, Long> _timedEventDates = new HashMap<>();
    // User attributes merged into every standard event; a null value removes the key instead of
    // storing it.
    public static HashMap<String, Object> USER_INFO = new HashMap<>();
    public static long beginLoginTimeStamp = 0;


    static {
        // The allowed keys are event_value plus event_value1 to event_value10, and event_attribute
        // plus event_attribute1 to event_attribute5.
        TGTSEventParameterKeySet.add("event_value");
        TGTSEventParameterKeySet.add("event_value1");
        TGTSEventParameterKeySet.add("event_value2");
        TGTSEventParameterKeySet.add("event_value3");
        TGTSEventParameterKeySet.add("event_value4");
        TGTSEventParameterKeySet.add("event_value5");
        TGTSEventParameterKeySet.add("event_value6");
        TGTSEventParameterKeySet.add("event_value7");
        TGTSEventParameterKeySet.add("event_value8");
        TGTSEventParameterKeySet.add("event_value9");
        TGTSEventParameterKeySet.add("event_value10");
        TGTSEventParameterKeySet.add("event_attribute");
        TGTSEventParameterKeySet.add("event_attribute1");
        TGTSEventParameterKeySet.add("event_attribute2");
        TGTSEventParameterKeySet.add("event_attribute3");
        TGTSEventParameterKeySet.add("event_attribute4");
        TGTSEventParameterKeySet.add("event_attribute5");
    }

    // Copies only whitelisted entries into a new map and logs each dropped one, e.g.
    // {event_value:3, foo:1} gives {event_value:3}. customParams must not be null, since its
    // entrySet is read without a check.
    public static HashMap<String, Object> asTGTSParameters(HashMap<String, Object> customParams) {
        HashMap<String, Object> TGTSParameters = new HashMap<>();
        Iterator<Map.Entry<String, Object>> iterator = customParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (TGTSEventParameterKeySet.contains(key)) {
                TGTSParameters.put(key, value);
            } else {
                SdkLog.info("Can't support parameter (" + key + ":" + value + ")");
            }
        }
        return TGTSParameters;
    }

    // Builds the map sent to one tracker, starting from a copy of params so the caller's map is
    // left unchanged; a null params yields only the added fields.
    public static HashMap<String, Object> getActualParams(String eventName, HashMap<String, Object> params) {
        HashMap<String, Object> actualParams = new HashMap<>();
        if (params != null) {
            actualParams.putAll(params);
        }
        actualParams.put("event_name", eventName);
        // Added last, so an event field or user attribute with the same key replaces a caller
        // value; e.g. a caller user_level of 2 is replaced by a stored level of 7.
        actualParams.putAll(getEventInformations());
        return actualParams;
    }

    public static String getCustomerUID() {
        return PlatformSdkManager.getInstance().getCustomerUID("");
    }

    // Hardware and build details gathered on each call and sent as the parameters of the
    // session-start event; device_state is 1 when isRoot returns true, else 0.
    public static HashMap<String, Object> getDeviceInformations() {
        HashMap<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("build_device", Build.DEVICE);
        deviceInfo.put("build_manufacturer", Build.MANUFACTURER);
        deviceInfo.put("build_model", Build.MODEL);
        deviceInfo.put("build_product", Build.PRODUCT);
        deviceInfo.put("build_brand", Build.BRAND);
        deviceInfo.put("cpu_vendor", DeviceInfo2.getCpuVendor());
        deviceInfo.put("cpu_model", DeviceInfo2.getCpuModelName());
        deviceInfo.put("cpu_processor_count", DeviceInfo2.getCpuProcessorCount());
        deviceInfo.put("cpu_freq", DeviceInfo2.getCpuMaxFreq());
        deviceInfo.put("cpu_arch", DeviceInfo2.getCpuArchitecture());
        deviceInfo.put("gpu_vender", DeviceInfo2.getGpuVendor());
        deviceInfo.put("gpu_model", DeviceInfo2.getGpuModel());
        deviceInfo.put("screen_width", DeviceInfo2.getScreenWidth());
        deviceInfo.put("screen_height", DeviceInfo2.getScreenHeight());
        deviceInfo.put("ram_size", DeviceInfo2.getTotalMemoryMB());
        deviceInfo.put("rom_size", DeviceInfo2.getTotalSpaceMB());
        deviceInfo.put("os_version", DeviceInfo2.getOsVersion());
        deviceInfo.put("device_state", Integer.valueOf(DeviceInfo2.isRoot() ? 1 : 0));
        deviceInfo.put("device_attribute", DeviceInfo2.getDeviceSerial());
        deviceInfo.put("app_size", DeviceInfo2.getPackageSize());
        return deviceInfo;
    }

    // Fields added to every standard event: each call draws a new random event_id and takes the
    // next event_sid.
    public static HashMap<String, Object> getEventInformations() {
        HashMap<String, Object> eventInfo = new HashMap<>();
        eventInfo.put("event_id", UUID.randomUUID().toString());
        eventInfo.put("install_id", DeviceInfo2.getUDID());
        eventInfo.put("session_id", sessionID);
        eventInfo.put("event_sid", eventSID++);
        eventInfo.put("event_occur_time", DeviceInfo2.getCurrentDate());
        eventInfo.put("event_type", "_event");
        // Uses the same isRoot check as device_state in getDeviceInformations.
        eventInfo.put("app_state", Integer.valueOf(DeviceInfo2.isRoot() ? 1 : 0));
        eventInfo.put("market_type", DeviceInfo2.getMarketType());
        eventInfo.put("android_id", DeviceInfo2.getAndroidId());
        // The imei field carries the customer UID from the manager rather than a value read here.
        eventInfo.put("imei", getCustomerUID());
        eventInfo.put("mac", DeviceInfo2.getMacAddress());
        eventInfo.put("google_aid", DeviceInfo2.getGoogleAid());
        eventInfo.put("network_type", DeviceInfo2.getNetworkType());
        // Sent as the string "_debug" or "_release", read from the manager on each event.
        eventInfo.put("debug_mode", PlatformSdkManager.getInstance().isDebugMode() ? "_debug" : "_release");
        eventInfo.put("sdk_name", getPlatformName());
        eventInfo.put("sdk_version", getPlatformVersion());
        eventInfo.put("integrated_sdk", PlatformSdkManager.getInstance().getIntegratedSdks());
        // Merged last, so a stored user attribute replaces any field above with the same key.
        eventInfo.putAll(USER_INFO);
        return eventInfo;
    }

    public static String getHWOAID() {
        return DeviceInfo2.getHWOAID();
    }

    public static int getLogLevel() {
        return PlatformSdkManager.getInstance().getLogLevel();
    }

    // Fixed values, sent as sdk_name and sdk_version on each event and logged at startup.
    public static String getPlatformName() {
        return "TGTS";
    }

    public static String getPlatformVersion() {
        return "1.1.1(1716:1721)";
    }

    public static String getUID() {
        return PlatformSdkManager.getInstance().getUID("");
    }

    // Returns an empty string when no date is stored or it is empty; the stored value is cast to
    // String, so a non-string put under this key through setObjectIntoUserInfo throws
    // ClassCastException.
    public static String getUserRegisterDate() {
        if (USER_INFO.get(kUserRegisterDate) == null || ((String) USER_INFO.get(kUserRegisterDate)).equals("")) {
            return "";
        }
        return (String) USER_INFO.get(kUserRegisterDate);
    }

    public static boolean isDebugMode() {
        return PlatformSdkManager.getInstance().isDebugMode();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // DeviceInfo2 is set up with the activity before anything reads it, and trackStartSession runs
    // last, after the manager's own onCreate, so the first standard event follows both.
    public static void onCreate(Activity activity) {
        DeviceInfo2.sharedInstance().init(activity);
        PlatformSdkManager.getInstance().onCreate(activity);
        SdkLog.always("*************** " + getPlatformName() + " " + getPlatformVersion() + " Started!!! ***************");
        trackStartSession();
    }

    public static void onDestroy() {
        PlatformSdkManager.getInstance().onDestroy();
    }

    public static void onPause() {
        // The timestamp is stored before the background event; onResume checks only that it is
        // non-null, not its value.
        dateOfEnterBackground = new Date();
        trackEnterBackground();
        PlatformSdkManager.getInstance().onPause();
    }

    public static void onResume() {
        if (dateOfEnterBackground != null) {
            trackEnterForeground();
        }
        PlatformSdkManager.getInstance().onResume();
    }

    public static void onStart() {
        PlatformSdkManager.getInstance().onStart();
    }

    public static void onStop() {
        PlatformSdkManager.getInstance().onStop();
    }

    public static void setAdjustAttributionCallback(AdjustAttributionCallback adjustAttributionCallback) {
        PlatformSdkManager.getInstance().setAdjustAttributionCallback(adjustAttributionCallback);
    }

    public static void setAdjustDeeplinkResponseCallback(AdjustDeeplinkResponseCallback adjustDeeplinkResponseCallback) {
        PlatformSdkManager.getInstance().setAdjustDeeplinkResponseCallback(adjustDeeplinkResponseCallback);
    }

    // Stored for event fields and also forwarded to the manager; setters that only call
    // setObjectIntoUserInfo change nothing but the fields of later standard events.
    public static void setAge(int age) {
        setObjectIntoUserInfo(kUserAge, Integer.valueOf(age));
        PlatformSdkManager.getInstance().setAge(age);
    }

    public static void setAndroidIDData(String androidIDData) {
        PlatformSdkManager.getInstance().setAndroidIDData(androidIDData);
    }

    public static void setAndroidImeiData(String androidImeiData) {
        PlatformSdkManager.getInstance().setAndroidImeiData(androidImeiData);
    }

    public static void setCurrency(String currency) {
        PlatformSdkManager.getInstance().setCurrency(currency);
    }

    // Uses the same empty first argument as getCustomerUID, so the two read and write the same
    // slot in the manager.
    public static void setCustomerUID(String customer_uid) {
        PlatformSdkManager.getInstance().setCustomerUID("", customer_uid);
    }

    // Switches the local log output and the manager's debug flag together; the debug_mode field of
    // later events follows the manager's flag.
    public static void setDebugMode(boolean enabled) {
        SdkLog.setDebugEnabled(enabled);
        PlatformSdkManager.getInstance().setDebugMode(enabled);
    }

    public static void setExistingUser(boolean value) {
        PlatformSdkManager.getInstance().setExistingUser(value);
    }

    public static void setFacebookID(String facebookID) {
        setObjectIntoUserInfo(kFacebookID, facebookID);
    }

    public static void setGender(String gender) {
        setObjectIntoUserInfo(kUserGender, gender);
        PlatformSdkManager.getInstance().setGender(gender);
    }

    public static void setGooglePlusID(String googleplusID) {
        setObjectIntoUserInfo(kGooglePlusID, googleplusID);
    }

    public static void setIPAddress(String ip) {
        setObjectIntoUserInfo(kIPAddress, ip);
    }

    public static void setLevel(int level) {
        setObjectIntoUserInfo(kUserLevel, Integer.valueOf(level));
        PlatformSdkManager.getInstance().setLevel(level);
    }

    public static void setLogLevel(int level) {
        PlatformSdkManager.getInstance().setLogLevel(level);
    }

    // Null removes the key, so it is left out of later events instead of being sent as null; any
    // value type is accepted.
    public static void setObjectIntoUserInfo(String key, Object value) {
        if (value == null) {
            USER_INFO.remove(key);
        } else {
            USER_INFO.put(key, value);
        }
    }

    public static void setProductEnv(String productEnv) {
        PlatformSdkManager.getInstance().setProductEnv(productEnv);
    }

    public static void setPushToken(String token) {
        PlatformSdkManager.getInstance().setPushToken(token);
    }

    public static void setQQID(String qqID) {
        setObjectIntoUserInfo(kQQID, qqID);
    }

    // Only tells the manager; no standard event is sent, whereas trackRegistration sends a
    // standard event and tells the manager nothing.
    public static void setRegister(String method, boolean success) {
        PlatformSdkManager.getInstance().setRegister(method, success);
    }

    public static void setServerID(String serverID) {
        setObjectIntoUserInfo(kServerID, serverID);
        PlatformSdkManager.getInstance().setServerID(serverID);
    }

    public static void setServerSubID(String serverSubId) {
        setObjectIntoUserInfo(kServerSubID, serverSubId);
    }

    // Clamps to at least 10.0: 4.5 logs a warning and stores 10.0, while 30.0 is stored as is.
    public static void setTrackInSceneInterval(double interval) {
        if (interval < 10.0d) {
            SdkLog.warn("[EventTracker] interval must bigger than 10.0, use 10.0 instead of " + interval);
        }
        // The value is passed to SceneSample only when trackBeginScene creates one, so open scenes
        // keep their old interval.
        inSceneInterval = Math.max(interval, 10.0d);
    }

    public static void setTwitterID(String twitterID) {
        setObjectIntoUserInfo(kTwitterID, twitterID);
    }

    public static void setUserAttribute1(String userAttribute1) {
        setObjectIntoUserInfo(kUserAttribute1, userAttribute1);
    }

    public static void setUserAttribute2(String userAttribute2) {
        setObjectIntoUserInfo(kUserAttribute2, userAttribute2);
    }

    public static void setUserAttribute3(String userAttribute3) {
        setObjectIntoUserInfo(kUserAttribute3, userAttribute3);
    }

    public static void setUserAttribute4(String userAttribute4) {
        setObjectIntoUserInfo(kUserAttribute4, userAttribute4);
    }

    public static void setUserAttribute5(String userAttribute5) {
        setObjectIntoUserInfo(kUserAttribute5, userAttribute5);
    }

    public static void setUserID(String userID) {
        setObjectIntoUserInfo(kUserID, userID);
        PlatformSdkManager.getInstance().setUserID(userID);
    }

    public static void setUserLanguage(String userLanguage) {
        setObjectIntoUserInfo(kUserLanguage, userLanguage);
    }

    public static void setUserName(String userName) {
        setObjectIntoUserInfo(kUserName, userName);
    }

    public static void setUserProperty(String key, String value) {
        PlatformSdkManager.getInstance().setUserProperty(key, value);
    }

    public static void setUserRegisterDate(String when) {
        setObjectIntoUserInfo(kUserRegisterDate, when);
    }

    public static void setVipLevel(int vipLevel) {
        setObjectIntoUserInfo(kVipLevel, Integer.valueOf(vipLevel));
    }

    public static void setWeiboID(String weiboID) {
        setObjectIntoUserInfo(kWeiboID, weiboID);
    }

    public static void setWeixinID(String weixinID) {
        setObjectIntoUserInfo(kWeixinID, weixinID);
    }

    // The level name goes into event_attribute and the score into event_value of an _AchievedLevel
    // event.
    public static void trackAchievedLevel(String levelName, int levelScore) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", levelName);
        params.put("event_value", Integer.valueOf(levelScore));
        trackStandardEvent("_AchievedLevel", params);
    }

    public static void trackAchievement(String achievementName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", achievementName);
        trackStandardEvent("_Achievement", params);
    }

    @SuppressLint({"UseValueOf"})
    public static void trackBeginPay(String goodsName, String goodsCategory, double price, int goodsCount) {
        Log.d(TAG, "trackBeginPay: begin pay");
        SdkLog.debug("[EventTracker] trackBeginPay(" + goodsName + "," + goodsCategory + "," + price + "," + goodsCount + ")");
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_step", "_begin");
        params.put("event_attribute", goodsName);
        // event_attribute1 is left out when goodsCategory is null, rather than sent as null.
        if (goodsCategory != null) {
            params.put("event_attribute1", goodsCategory);
        }
        // Currency is read from the manager at call time, so a later setCurrency affects only
        // later events.
        params.put("event_attribute2", PlatformSdkManager.getInstance().getCurrency());
        params.put("event_value", Double.valueOf(price));
        params.put("event_value1", Integer.valueOf(goodsCount));
        trackStandardEvent("_Purchase", params);
    }

    // Begins a scene only if none of that name is open, sending a _SceneStat _begin event with the
    // app's memory in event_value.
    public static void trackBeginScene(String sceneName) {
        if (samples.get(sceneName) == null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("event_attribute", sceneName);
            params.put("event_step", "_begin");
            params.put("event_value", Long.valueOf(DeviceInfo2.getRunningAppMemoryMB()));
            // The sample is created only when at least one tracker accepted the event; with all
            // trackers disabled the scene stays closed and a later end or in call is only logged.
            if (trackStandardEvent("_SceneStat", params)) {
                SceneSample sample = new SceneSample(sceneName, inSceneInterval, frameRateCounter);
                samples.put(sceneName, sample);
                SdkLog.debug("[EventTracker] trackBeginScene(" + sceneName + ")");
                return;
            }
            return;
        }
        SdkLog.debug("[EventTracker] Scene(" + sceneName + ") is already began, use 'endScene' to close current scene.");
    }

    // Count and price go into event_value and event_value1; price is a long, unlike the double
    // used by the purchase methods.
    public static void trackBuyItem(String itemName, int itemCount, long itemPrice) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", itemName);
        params.put("event_value", Integer.valueOf(itemCount));
        params.put("event_value1", Long.valueOf(itemPrice));
        trackStandardEvent("_BuyItem", params);
    }

    // Same layout as trackBeginPay with event_step _cancel.
    public static void trackCancelPay(String goodsName, String goodsCategory, double price, int goodsCount) {
        SdkLog.debug("[EventTracker] trackCancelPay(" + goodsName + "," + goodsCategory + "," + price + "," + goodsCount + ")");
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_step", "_cancel");
        params.put("event_attribute", goodsName);
        if (goodsCategory != null) {
            params.put("event_attribute1", goodsCategory);
        }
        params.put("event_attribute2", PlatformSdkManager.getInstance().getCurrency());
        params.put("event_value", Double.valueOf(price));
        params.put("event_value1", Integer.valueOf(goodsCount));
        trackStandardEvent("_Purchase", params);
    }

    // Reports a finished purchase with honest sent as 1 or 0 in event_value2; only an honest
    // purchase is also passed to the manager's trackPurchase.
    public static void trackEndPay(String goodsName, String goodsCategory, double price, int goodsCount, String token, boolean honest) {
        SdkLog.debug("[EventTracker] trackEndPay(" + goodsName + "," + goodsCategory + "," + price + "," + goodsCount + "," + honest + ")");
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_step", "_end");
        params.put("event_attribute", goodsName);
        if (goodsCategory != null) {
            params.put("event_attribute1", goodsCategory);
        }
        params.put("event_attribute2", PlatformSdkManager.getInstance().getCurrency());
        // A null or empty token is replaced by the current time in milliseconds as a string, so
        // event_attribute3 and the purchase record always carry a value.
        if (token == null || token.isEmpty()) {
            token = String.valueOf(System.currentTimeMillis());
        }
        params.put("event_attribute3", token);
        params.put("event_value", Double.valueOf(price));
        params.put("event_value1", Integer.valueOf(goodsCount));
        params.put("event_value2", Integer.valueOf(honest ? 1 : 0));
        trackStandardEvent("_Purchase", params);
        if (honest) {
            // When goodsCategory is null the goods name is passed in its place.
            PlatformSdkManager.getInstance().trackPurchase(goodsName, goodsCategory == null ? goodsName : goodsCategory, price, goodsCount, token);
        }
    }

    // Like trackEndPay but with event_step _endstore, ext in event_attribute3 only when non-null,
    // and no call to the manager's trackPurchase whatever honest is.
    public static void trackEndPayStore(String goodsName, String goodsCategory, double price, int goodsCount, String ext, boolean honest) {
        SdkLog.debug("[EventTracker] trackEndPayStore(" + goodsName + "," + goodsCategory + "," + price + "," + goodsCount + "," + honest + ")");
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_step", "_endstore");
        params.put("event_attribute", goodsName);
        if (goodsCategory != null) {
            params.put("event_attribute1", goodsCategory);
        }
        params.put("event_attribute2", PlatformSdkManager.getInstance().getCurrency());
        if (ext != null) {
            params.put("event_attribute3", ext);
        }
        params.put("event_value", Double.valueOf(price));
        params.put("event_value1", Integer.valueOf(goodsCount));
        params.put("event_value2", Integer.valueOf(honest ? 1 : 0));
        trackStandardEvent("_Purchase", params);
    }

    // Ends an open scene; a name with no open sample is only logged.
    public static void trackEndScene(String sceneName) {
        SceneSample sample = samples.get(sceneName);
        if (sample == null) {
            SdkLog.debug("[EventTracker] Can't find Scene(" + sceneName + "), Invoke 'beginScene' first to begin a scene");
            return;
        }
        // Refreshes the sample so the frame-rate figures read below include frames since its last
        // refresh.
        sample.update();
        SdkLog.debug("[EventTracker] trackEndScene(" + sceneName + ")");
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", sceneName);
        params.put("event_step", "_end");
        params.put("event_value", Long.valueOf(DeviceInfo2.getRunningAppMemoryMB()));
        params.put("event_value1", sample.getAverageFrameRate());
        params.put("event_value2", sample.getMinFrameRate());
        params.put("event_value3", sample.getMaxFrameRate());
        params.put("event_value4", sample.getSampleCount());
        trackStandardEvent("_SceneStat", params);
        // The sample is stopped and removed whether or not a tracker accepted the event, so the
        // same name can be begun again.
        sample.stop();
        samples.remove(sceneName);
    }

    // Paired with trackEnterForeground: both send _Activity, _begin on leaving and _end on
    // returning.
    public static void trackEnterBackground() {
        SdkLog.debug("[EventTracker] trackEnterBackground()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_step", "_begin");
        trackStandardEvent("_Activity", params);
    }

    public static void trackEnterForeground() {
        SdkLog.debug("[EventTracker] trackEnterForeground()");
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_step", "_end");
        trackStandardEvent("_Activity", params);
    }

    // Switches the current scene: takes the first key found in samples as current, ends it if it
    // differs from sceneName, then begins sceneName. Example: with menu open, entering level1 ends
    // menu and begins level1, while entering menu again is only logged. Only one key is examined,
    // so when several scenes are open through trackBeginScene, which one is ended follows HashMap
    // order.
    public static synchronized void trackEnterScene(String sceneName) {
        if (sceneName == null || sceneName.isEmpty()) {
            SdkLog.error("[EventTracker] SceneName can not be null or empty");
        } else {
            // An empty string stands for no open scene, so nothing is ended before the new scene
            // begins.
            String currentScene = "";
            for (Map.Entry<String, SceneSample> entry : samples.entrySet()) {
                currentScene = entry.getKey();
                break;
            }
            if (currentScene.equals(sceneName)) {
                SdkLog.debug("[EventTracker] Scene(" + currentScene + ") is already began, use different sceneName to begin a new scene");
            } else {
                if (!currentScene.isEmpty()) {
                    trackEndScene(currentScene);
                }
                trackBeginScene(sceneName);
            }
        }
    }

    // Unlike trackStandardEvent, the trackEvent overloads go straight to the manager without the
    // event fields or user attributes added in this class.
    public static void trackEvent(String eventName) {
        SdkLog.debug("[EventTracker][trackEvent]eventName : " + eventName);
        PlatformSdkManager.getInstance().trackEvent(eventName);
    }

    public static void trackEvent(String eventName, HashMap<String, Object> params) {
        SdkLog.debug("[EventTracker][trackEvent]eventName : " + eventName + " with params" + params);
        // Names with this prefix go to the manager's custom-event path and all others to its
        // normal trackEvent; a null eventName throws at this check.
        if (eventName.startsWith("kinesis_")) {
            PlatformSdkManager.getInstance().trackCustomEvent(eventName, params);
        } else {
            PlatformSdkManager.getInstance().trackEvent(eventName, params);
        }
    }

    // Passes revenue through with no prefix check and no logging.
    public static void trackEvent(String eventName, HashMap<String, Object> params, double revenue) {
        PlatformSdkManager.getInstance().trackEvent(eventName, params, revenue);
    }

    // Reports a scene that is open, meaning begun through trackBeginScene and not yet ended; any
    // other name is only logged, as in trackEndScene. Unlike trackEndScene, the sample is not
    // stopped or removed.
    public static void trackInScene(String sceneName) {
        SdkLog.debug("[EventTracker] trackInScene(" + sceneName + ")");
        SceneSample sample = samples.get(sceneName);
        if (sample == null) {
            SdkLog.debug("[EventTracker] Can't find Scene(" + sceneName + "), Invoke 'beginScene' first to begin a scene");
            return;
        }
        // Refreshes the figures while leaving the sample open for later _in or _end reports.
        sample.update();
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", sceneName);
        params.put("event_step", "_in");
        params.put("event_value", Long.valueOf(DeviceInfo2.getRunningAppMemoryMB()));
        params.put("event_value1", sample.getAverageFrameRate());
        params.put("event_value2", sample.getMinFrameRate());
        params.put("event_value3", sample.getMaxFrameRate());
        params.put("event_value4", sample.getSampleCount());
        trackStandardEvent("_SceneStat", params);
    }

    // event_value is 1 for success and 0 for failure, with the login type in event_attribute.
    public static void trackLogin(boolean success, String loginType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", loginType);
        params.put("event_value", Integer.valueOf(success ? 1 : 0));
        trackStandardEvent("_Login", params);
    }

    // The method string is sent as given in event_attribute, e.g. one of the registration
    // constants above.
    public static void trackRegistration(String userRegisteredMethod) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", userRegisteredMethod);
        trackStandardEvent("_Registration", params);
    }

    // Sends the event to each tracker that allows standard events, building a fresh parameter map
    // per tracker; with two such trackers and the counter at 5 the first gets event_sid 5 and the
    // second 6. Returns true if at least one tracker got it, and false with no trackers or all
    // disabled, in which case nothing is sent.
    public static boolean trackStandardEvent(String eventName, HashMap<String, Object> parameterMap) {
        boolean success = false;
        for (Map.Entry<String, AnalyticsTracker> entry : PlatformSdkManager.getInstance().getTrackers().entrySet()) {
            AnalyticsTracker tracker = entry.getValue();
            if (tracker.isTrackStandardEventEnabled()) {
                tracker.trackEvent(eventName, getActualParams(eventName, parameterMap));
                success = true;
            } else {
                SdkLog.verbose(tracker.getName() + " disabled tracking standard event!");
            }
        }
        return success;
    }

    // The device details become the event parameters; the event fields are added as for any
    // standard event.
    public static void trackStartSession() {
        SdkLog.debug("[EventTracker] trackStartSession()");
        trackStandardEvent("_StartSession", getDeviceInformations());
    }

    // Only stores the start time; nothing is sent until trackTimedEventEnd.
    public static void trackTimedEventBegin(String eventName) {
        SdkLog.info(String.format(Locale.ENGLISH, "Timed event \"%s\" begin at %s", eventName, new Date()));
        _timedEventDates.put(eventName, Long.valueOf(System.currentTimeMillis()));
    }

    public static void trackTimedEventEnd(String eventName) {
        Long beginTimestamp = _timedEventDates.get(eventName);
        if (beginTimestamp == null) {
            SdkLog.error("trackTimedEventEnd failed! You need to invoke trackTimedEventBegin first!");
            return;
        }
        // Elapsed wall-clock milliseconds since the stored start.
        long duration = System.currentTimeMillis() - beginTimestamp.longValue();
        HashMap<String, Object> params = new HashMap<>();
        // Sent in seconds as a string with three decimals, e.g. 1234 ms becomes "1.234";
        // Locale.ENGLISH keeps a dot as the decimal mark on any device locale.
        params.put("event_value", String.format(Locale.ENGLISH, "%.3f", duration / 1000.0d));
        // The caller's event name is used unchanged as the standard event name, with no fixed
        // prefix added.
        trackStandardEvent(eventName, params);
    }

    // Same layout as trackBuyItem, sent as _UseItem.
    public static void trackUseItem(String itemName, int itemCount, long itemPrice) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_attribute", itemName);
        params.put("event_value", Integer.valueOf(itemCount));
        params.put("event_value1", Long.valueOf(itemPrice));
        trackStandardEvent("_UseItem", params);
    }

    // Each call counts as one frame for the shared counter, so open samples are refreshed only as
    // often as this is called.
    public static void update() {
        frameRateCounter.tick();
        // refresh every scene sample once per 300 frames
        if (0 == frameRateCounter.getFrameCount() % 300) {
            // Refreshes every open scene at once, whenever it was begun.
            for (Map.Entry<String, SceneSample> entry : samples.entrySet()) {
                entry.getValue().update();
            }
        }
    }
}
