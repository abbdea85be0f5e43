/*
 * Forwards the shared AnalyticsTracker calls to the AppsFlyer SDK singleton. onCreate reads its
 * settings from getInfo(): a non-empty PushSenderID turns on uninstall tracking, and a non-empty
 * AppsFlyerDevKey turns on identifier collection, registers a conversion listener that only logs,
 * and then starts the SDK. Event calls pass each name through GetStandardEventName and each
 * parameter map through GetStandParam, which rename three tgts_ events to AppsFlyer names and pass
 * every other event through unchanged. Purchases always go out as af_purchase, with the revenue
 * computed here.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import sdk.analytics.core.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsAppsflyer extends AnalyticsTracker {
    /**
     * Static table from generic parameter names to af_ keys, filled once by the static block below
     * and shared by every instance.
     */
    public static HashMap<String, String> MAPPING = new HashMap();

    static {
        // key-value 转换
        MAPPING.put("level", "af_level");
        MAPPING.put("currency", "af_currency");
        MAPPING.put("search_string", "af_search_string");
        MAPPING.put("content_type", "af_content_type");
        MAPPING.put("content_id", "af_content_id");
        MAPPING.put("quantity", "af_quantity");
        MAPPING.put("revenue", "af_revenue");
        MAPPING.put("receipt", "af_receipt_id");
        MAPPING.put("rating", "af_rating_value");
        MAPPING.put("parameter1", "af_param_1");
        MAPPING.put("parameter2", "af_param_2");
        MAPPING.put("parameter3", "af_param_3");
        MAPPING.put("parameter4", "af_param_4");
        MAPPING.put("parameter5", "af_param_5");
    }

    /**
     * Copies entries into paramsStand as they are, with no key renaming, so {"score": 7} arrives
     * as "score" = 7; a null params map leaves paramsStand empty.
     */
    private void CopyParams(HashMap<String, Object> params, HashMap<String, Object> paramsStand) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            paramsStand.put(entry.getKey(), value);
        }
    }


    /**
     * Builds the parameter map to send for an event. This must stay in step with the renames in
     * GetStandardEventName.
     */
    private HashMap<String, Object> GetStandParam(String event, HashMap<String, Object> params) {
        HashMap<String, Object> afParams = new HashMap<>();
        // Only event_value and event_attribute are sent, both as strings, and any other parameters
        // are dropped; event_value 5 with no attribute gives af_level "5" and af_param_1 "".
        if (event.equals("tgts_track_achieved_level")) {
            afParams.put("af_level", getHMStrValue(params, "event_value"));
            afParams.put("af_param_1", getHMStrValue(params, "event_attribute"));
        } else if (event.equals("tgts_track_tutorial_completion")) {
            // The caller's parameters are ignored here, and the only value sent is af_success.
            afParams.put("af_success", "true");
        } else {
            // tgts_track_enter_game also lands here, so it gets a new name but keeps its
            // parameters as given.
            CopyParams(params, afParams);
        }
        return afParams;
    }

    /**
     * Names other than the three listed come back unchanged; a null event throws on equals.
     */
    private String GetStandardEventName(String event) {
        String eventName = event;
        if (event.equals("tgts_track_achieved_level")) {
            eventName = "af_level_achieved";
        } else if (event.equals("tgts_track_enter_game")) {
            eventName = "af_login";
        } else if (event.equals("tgts_track_tutorial_completion")) {
            eventName = "af_tutorial_completion";
        }

        return eventName;
    }


    /**
     * Does both the rename and the parameter fill in one pass, writing the parameters into the
     * caller's afParams.
     */
    private String convertApEvent(
            String eventName, HashMap<String, Object> params, HashMap<String, Object> afParams) {
        String newEventName = eventName;

        if (eventName.equals("tgts_track_achieved_level")) {
            newEventName = "af_level_achieved";
            afParams.put("af_level", getHMStrValue(params, "event_value"));
            afParams.put("af_param_1", getHMStrValue(params, "event_attribute"));
        } else if (eventName.equals("tgts_track_enter_game")) {
            newEventName = "af_login";
        } else if (eventName.equals("tgts_track_tutorial_completion")) {
            newEventName = "af_tutorial_completion";
            afParams.put("af_success", "true");
        } else {                                                  //自定义事件，直接透传
        }
        // For any other name, afParams is left as the caller passed it.
        return newEventName;
    }


    /**
     * Returns "" for an absent or null value, or a null params map. Other values go through
     * toString, so an Integer 5 becomes "5".
     */
    private String getHMStrValue(HashMap<String, Object> params, String key) {
        String value = "";
        Object obj = params == null ? null : params.get(key);
        if (obj != null) {
            value = obj.toString();
        }
        return value;
    }

    @Override
    public String getVersion() {
        // Reports the AppsFlyer SDK's own version, not a value from the configuration.
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.d("TFTS", "onCreate() keys " + this.getInfo());
        // An empty PushSenderID skips uninstall tracking, but the dev key block below still runs.
        final  String GCM_PROJECT_ID = this.getInfo().optString("PushSenderID");
        if (GCM_PROJECT_ID != null && GCM_PROJECT_ID.length() > 0) {
            AppsFlyerLib.getInstance().enableUninstallTracking(GCM_PROJECT_ID);
        }
        String appsflyerKey = getInfo().optString("AppsFlyerDevKey");
        // Without a dev key, init and startTracking are never called from this method.
        if (appsflyerKey != null && appsflyerKey.length() > 0) {
            // These collection flags are set before init and startTracking run below.
            AppsFlyerLib.getInstance().setCollectOaid(true);
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().reportTrackSession(activity);
            // Every callback only writes to the log under "LOG_TAG"; no attribution data is stored
            // or passed on.
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    for (String attrName : conversionData.keySet()) {
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                    }
                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                    for (String attrName : conversionDataMap.keySet()) {
                        Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionDataMap.get(attrName));
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
                }
            };

            // init gets the key and listener before startTracking is called, and both use the
            // application context.
            AppsFlyerLib.getInstance().init(appsflyerKey, conversionListener, activity.getApplication());
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appsflyerKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TGTS", "onResume");
    }

    @Override
    public void setUserID(String userID) {
        super.setUserID(userID);
    }

    @Override
    public String getUID(String key) {
        // The key argument is ignored; the ID comes from the SDK, using the application context of
        // the activity the base class holds.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(getActivity().getApplicationContext());
    }


    @Override
    public void setDebugMode(boolean enable) {
        // Stored in the base field as well, so code that reads _debugMode sees the same flag that
        // AppsFlyer gets.
        _debugMode = enable;
        AppsFlyerLib.getInstance().setDebugLog(_debugMode);
    }

    @Override
    public void setCurrency(String currency) {
        AppsFlyerLib.getInstance().setCurrencyCode(currency);
    }

    @Override
    public void setAndroidIDData(String androidId) {
        // A null or empty ID is dropped: it is not stored in the base class and not passed to
        // AppsFlyer.
        if (androidId == null || androidId.length() == 0) {
            return;
        }
        ILog(String.format("setAndroidIDData(%s)", androidId));
        //update class property
        super.setAndroidIDData(androidId);
        AppsFlyerLib.getInstance().setAndroidIdData(androidId);
    }

    @Override
    public void setAndroidImeiData(String imeiData) {
        // Same rule as for the Android ID: empty input changes nothing.
        if (imeiData == null || imeiData.length() == 0) {
            return;
        }
        ILog(String.format("setAndroidImeiData(%s)", imeiData));
        //update class property
        super.setAndroidImeiData(imeiData);
        AppsFlyerLib.getInstance().setImeiData(imeiData);
    }

    @Override
    public void setCustomerUID(String loginSource, String uid) {
        // loginSource is ignored; only uid reaches AppsFlyer.
        ILog(String.format("setCustomerUID(%s)", uid));
        AppsFlyerLib.getInstance().setCustomerUserId(uid);
    }


    @Override
    public String getCustomerUID(String loginSource) {
        // Always empty; the ID given to setCustomerUID is not read back here.
        return "";
    }

    // recording custom events
    @Override
    public void trackEvent(String event) {
        ILog(String.format("trackEvent(%s)", event));
        // Only the name is converted, and an empty map is sent, so tgts_track_achieved_level goes
        // out with no af_level and the tutorial event with no af_success.
        String eventName = GetStandardEventName(event);
        Map<String, Object> parameterValue = new HashMap();
        AppsFlyerLib.getInstance().trackEvent(getActivity(), eventName, parameterValue);
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> parameters) {
        // Parameters are built before the rename; for pass-through events a null parameters map
        // sends an empty map.
        HashMap<String, Object> afParams = GetStandParam(event, parameters);
        String eventName = GetStandardEventName(event);
        AppsFlyerLib.getInstance().trackEvent(getActivity(), eventName, afParams);
    }

    // 记录购买事件
    @Override
    public void trackPurchase(String productId, String productName, double price, int quantity, String transID) {
        ILog("trackPurchase(" + productId + "," + productName + "," + price + "," + quantity + "," + transID + ")");
        Map<String, Object> afParams = new HashMap();
        try {
            // Revenue is the unit price times the count, for example 2.5 × 2 = 5.0; the currency
            // comes from the base class's getCurrency().
            double priceValue = price * quantity;
            afParams.put("af_revenue", priceValue);
            afParams.put("af_content_type", productName);
            afParams.put("af_content_id", productId);
            afParams.put("af_currency", getCurrency());
            afParams.put("af_receipt_id", transID);
            AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_purchase", afParams);
        } catch (Exception e) {
            // Any exception while building or sending is logged, and that purchase is not
            // reported.
            ELog("trackPurchase failed", e);
        }
    }

}
