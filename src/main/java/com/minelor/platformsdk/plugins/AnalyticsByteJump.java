/*
 * Forwards the shared AnalyticsTracker calls to the ByteDance AppLog SDK. onCreate reads the
 * channel, app ID, app name and heartbeat flag from getInfo(), stops with a log line if any
 * required value is empty, starts AppLog, and a second later logs the user unique ID. Events go
 * through the three-argument trackEvent, which sends known names to matching GameReportHelper
 * calls and every other name to a custom event whose parameters are copied into JSON. The handlers
 * read fixed keys such as event_attribute and event_value with casts, so a missing value or a
 * wrong type is caught inside the handler and nothing is sent.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import sdk.framework.base.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsByteJump extends AnalyticsTracker {
    /**
     * Tag used for every log line in this class.
     */
    public static String TAG = "AnalyticsByteJump";

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.i(TAG, "onCreate");
        // A ChannelID in the configuration takes priority; getChannel() is used only when
        // ChannelID is empty.
        String channel = getInfo().optString("ChannelID");
        if (channel == null || channel.length() == 0) {
            channel = getChannel();
        }

        String appID = getInfo().optString("AppID");
        String appName = getInfo().optString("AppName");
        String heartPlay = getInfo().optString("HeartPlay");

        // Stays false unless HeartPlay parses as true.
        Boolean enableHeartPlay = false;
        if (channel == null || channel.length() == 0) {
            Log.i(TAG, "channel is empty");
            return;
        }

        if (appID == null || appID.length() == 0) {
            Log.i(TAG, "app id is empty");
            return;
        }

        if (appName == null || appName.length() == 0) {
            Log.i(TAG, "app name is empty");
            return;
        }

        if (heartPlay != null) {
            try {
                // parseBoolean accepts "true" in any letter case, so "TRUE" turns it on, while
                // "yes" or "1" gives false.
                enableHeartPlay = Boolean.parseBoolean(heartPlay);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "heartPlay is error");
            }
        }

        if (activity == null) {
            Log.i(TAG, "activity context is null");
            return;
        }
        Log.i(TAG, "try to initialize");

        try {
            //init bytejump sdk
            InitConfig config = new InitConfig(appID, channel);
            config.setAppName(appName);
            config.setUriConfig(0);
            config.setEnablePlay(enableHeartPlay);	//游戏心跳: on only when HeartPlay is "true"
            // Logging follows the debug flag as it is when onCreate runs.
            AppLog.setEnableLog(isDebugMode());
            // If init throws, the exception is logged and onCreate still schedules the ID log
            // below.
            AppLog.init(activity.getApplicationContext(), config);
            Log.i(TAG, "initialize byte jump success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "initialize byte jump exception");
        }

        // Runs on the main thread 1000 ms later and only logs the ID; the ID is not stored.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String id = AppLog.getUserUniqueID();
                Log.i(TAG, "bytejump device id = " + id);
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void setCustomerUID(String loginSource, String uid) {
        Log.i(TAG, "setCustomerUID: " + uid);
        // loginSource is ignored; only uid is passed to AppLog.
        AppLog.setUserUniqueID(uid);
    }

    @Override
    public void trackEvent(String event) {
        // Sends with null parameters and value 0. sendCustomEvent and sendRegistration take a null
        // map; the other handlers catch what it throws and send nothing.
        trackEvent(event, null, 0);
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> parameters) {
        // Reports the same quest values that sendCompleteFTE sends, built from the event name,
        // without going through the three-argument routing.
        if (event.equals("tgts_track_tutorial_completion")) {
            Log.i(TAG, "tgts_track_tutorial_completion");
            String questName = event;
            String questType = "tgts_track_tutorial";
            GameReportHelper.onEventQuest(questName, questType, event, 1, true, event);
        } else {
            trackEvent(event, parameters, 0);
        }
    }

    @Override
    public void trackEvent(String event, HashMap<String, Object> parameters, double value) {
        // The name is logged before the check, so a null event logs "event: null" and is then
        // dropped.
        Log.i(TAG, "event: "+event);
        if (event == null || event.length() == 0) {
            return;
        }

        // Matching is exact and case-sensitive, both tutorial names go to the same handler, and
        // the value argument is not used by any branch.
        switch (event) {
            case "_Registration":
                sendRegistration(parameters);
                break;
            case "_Login":
                sendLogin(parameters);
                break;
            case "_Purchase":
                sendPurchase(parameters);
                break;
            case "_UpdateLevel":
                sendUpdateLevel(parameters);
                break;
            case "_BindAccount":
                sendBindAccount(parameters);
                break;
            case "tgts_track_tutorial_completion":
                sendCompleteFTE(parameters);
                break;
            case "fb_mobile_tutorial_completion":
                sendCompleteFTE(parameters);
                break;
            case "open_pack":
                sendViewContent(parameters);
                break;
            default:
                sendCustomEvent(event, parameters);
                break;
        }
    }

    /**
     * Registration is always reported as successful; only the method comes from the parameters,
     * and a null map reports it without one.
     */
    private void sendRegistration(HashMap<String, Object> parameters) {
        Log.i(TAG, "sendRegistration");
        // A non-String event_attribute throws ClassCastException out of this method, since nothing
        // here catches it.
        String method = parameters == null ? null : (String) parameters.get("event_attribute");
        //注册方式
        //注册用户是否成功，TRUE表示成功，FALSE表示失败
        boolean isSuccess = true;
        GameReportHelper.onEventRegister(method, isSuccess);
    }

    private void sendLogin(HashMap<String, Object> parameters) {
        Log.i(TAG, "sendLogin");

        try {
            String method = (String) parameters.get("event_attribute");
            // event_value must be present as an Integer. Only 1 counts as success, and any other
            // value is reported as a failure. A null map or a missing value is caught and nothing
            // is sent.
            int isSuccess = (Integer) parameters.get("event_value");
            GameReportHelper.onEventLogin(method, isSuccess == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendBindAccount(HashMap<String, Object> parameters) {
        Log.i(TAG, "sendBindAccount");
        //绑定账户
        try {
            String method = (String) parameters.get("event_attribute");
            // Same rule as sendLogin: event_value must be an Integer, and only 1 counts as
            // success.
            int isSuccess = (Integer) parameters.get("event_value");
            GameReportHelper.onEventAccessAccount(method, isSuccess == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPurchase(HashMap<String, Object> parameters) {
        Log.i(TAG, "sendPurchase");
        try {
            String step = (String) parameters.get("event_step");
            // Only "_end" reports a purchase; any other step, including a missing one, goes to
            // sendCheckOut, which acts only on "_begin" and otherwise sends nothing.
            if (step == null || !step.equals("_end")) {
                sendCheckOut(parameters);
                return;
            }

            String product = (String) parameters.get("event_attribute");
            String productId = (String) parameters.get("event_attribute1");
            String status = (String) parameters.get("event_attribute2");
            // event_value must be a Double and event_value1 and event_value2 Integers; an Integer
            // price, for example, throws, and the exception is caught, so nothing is sent.
            double cash = (Double) parameters.get("event_value");
            int productCount = (Integer) parameters.get("event_value1");
            boolean isSuccess = (Integer) parameters.get("event_value2") == 1;

            // The total is rounded up to a whole number, for example 1.5 × 3 = 4.5 becomes 5.
            cash = cash * productCount;
            GameReportHelper.onEventPurchase(null, productId, product, productCount, null, status, isSuccess, (int)Math.ceil(cash));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCheckOut(HashMap<String, Object> parameters) {
        Log.i(TAG, "sendCheckOut");
        try {
            // The step is read again because this method returns early unless the step is
            // "_begin".
            String step = (String) parameters.get("event_step");
            if (step == null || !step.equals("_begin")) {
                return;
            }

            String product = (String) parameters.get("event_attribute");
            String productId = (String) parameters.get("event_attribute1");
            // event_attribute2 is read as the currency and passed in both currency positions
            // below.
            String currency = (String) parameters.get("event_attribute2");
            double productCash = (Double) parameters.get("event_value");
            int productCount = (Integer) parameters.get("event_value1");

            // Rounded up the same way as a purchase: 2.4 × 1 = 2.4 is sent as 3.
            double cash = productCash * productCount;
            GameReportHelper.onEventCheckOut(null, productId, product, productCount, false, 
                currency, currency, true, (int)Math.ceil(cash));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters are never read, so a null map still reports the fixed tutorial quest below.
     */
    private void sendCompleteFTE(HashMap<String, Object> parameters) {
        Log.i(TAG, "sendCompleteFTE");
        //完成新手引导
        try {
            //任务Id	任务Id	tgts_track_tutorial_completion	
            //任务类型	任务类型	tgts_track_tutorial	
            //任务节点	任务节点	tgts_track_tutorial_completion	
            //任务序号	任务序号	1	
            //任务状态	任务状态	true	
            //任务详情	任务详情	tgts_track_tutorial_completion	
            String questId = "tgts_track_tutorial_completion";
            String questType = "tgts_track_tutorial";
            String questDetail = "tgts_track_tutorial_completion";
            String questNode = "tgts_track_tutorial_completion";
            int questSquence = 1;
            boolean questCompleted = true;

            GameReportHelper.onEventQuest(questId, questType, questNode, questSquence, questCompleted, questDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendViewContent(HashMap<String, Object> parameters) {
        Log.i(TAG, "sendViewContent");
        //查看内容事件
        try {
            // All three values are cast to String; a null map or a value of another type is
            // caught, and no view event is sent.
            String page = (String) parameters.get("event_value3");
            String contentType = (String) parameters.get("event_value4");
            String productID = (String) parameters.get("event_value5");

            //			页面	游戏节点类型，游戏可对相应的游戏节点进行分类，如商城、消息面板、活动面板等
            //			商品类型	商品类型描述
            //			商品Id	游戏中定义的商品Id
            GameReportHelper.onEventViewContent(page, contentType, productID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUpdateLevel(HashMap<String, Object> parameters) {
        Log.i(TAG, "sendUpdateLevel");
        try {
            // The level must be a String of digits: "12" sends 12, "abc" fails in parseInt and an
            // Integer value fails the cast, and both failures are caught.
            String level = (String) parameters.get("event_value");
            if (level != null && level.length() > 0) {
                GameReportHelper.onEventUpdateLevel(Integer.parseInt(level));
            }
            else {
                Log.i(TAG, "update level value is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCustomEvent(String event, HashMap<String, Object> parameters) {
        Log.i(TAG, "sendCustomEvent");
        JSONObject jsonObject = new JSONObject();
        // A null map sends an empty JSON object; each put is tried on its own, so a JSONException
        // drops only that one key.
        if (parameters != null) {
            for (Map.Entry<String, Object> param : parameters.entrySet()) {
                try {
                    jsonObject.put(param.getKey(), param.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Custom events keep the caller's name and keys unchanged.
        AppLog.onEventV3(event, jsonObject);
    }
}
