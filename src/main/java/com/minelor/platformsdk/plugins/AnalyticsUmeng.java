/*
 * Forwards tracker lifecycle callbacks and events to Umeng's game analytics agent. onCreate reads
 * AppKey and ChannelID from the tracker info, applies any debug flag already stored, then
 * initializes and starts the agent in the game scenario. The pause, resume and destroy hooks
 * report to the agent with the tracker's current activity. Event parameters are converted to a
 * string map by DeviceInfo2 before they are sent.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import thirdparty.platform.core.AnalyticsTracker;
import thirdparty.platform.core.DeviceInfo2;

import java.util.HashMap;

public class AnalyticsUmeng extends AnalyticsTracker {
    @Override
    public void onCreate(Activity appActivity) {
        super.onCreate(appActivity);
        ILog("onCreate() keys " + getInfo());

        String umAppKey = getInfo().optString("AppKey");
        String umChannelID = getInfo().optString("ChannelID");

        // Debug mode is applied before init, so a setDebugMode call made earlier takes effect.
        if (_debugMode) {
            UMGameAgent.setDebugMode(true);
        }

        UMGameAgent.init(appActivity);
        UMGameAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(appActivity, umAppKey, umChannelID, MobclickAgent.EScenarioType.E_UM_GAME));
    }

    @Override
    public void onResume() {
        UMGameAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        UMGameAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        ILog("umeng on destroy");
        // On destroy the agent is told the process is being killed.
        UMGameAgent.onKillProcess(getActivity());
    }

    @Override
    public void trackEvent(String eventName) {
        ILog("trackEvent(" + eventName + ")");
        UMGameAgent.onEvent(getActivity(), eventName);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("trackEvent(" + eventName + "," + params + ")");
        HashMap<String, String> hashMap = DeviceInfo2.convertToStringMap(params);
        UMGameAgent.onEvent(getActivity(), eventName, hashMap);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params, double value) {
        ILog("trackEvent(" + eventName + "," + params + "," + value + ")");
        HashMap<String, String> hashMap = DeviceInfo2.convertToStringMap(params);
        // The value is cast to int, which truncates: 9.99 is sent as 9.
        UMGameAgent.onEventValue(getActivity(), eventName, hashMap, (int) value);
    }

    @Override
    public void trackPurchase(String itemName, String orderID, double itemPrice, int amount, String advertiserRefID) {
        ILog("trackPurchase(" + itemName + "," + orderID + "," + itemPrice + "," + amount + "," + advertiserRefID + ")");
        // Only the total price reaches Umeng, for example 1.99 × 2 = 3.98. The item name, order ID
        // and reference ID are only logged.
        UMGameAgent.pay(itemPrice * amount, 0.0, 1);
    }

    @Override
    public String getVersion() {
        return "UMeng6.0.1";
    }

    @Override
    public void setUserID(String userID) {
        ILog("setUserID (" + userID + ")");
        // The ID is kept in _userID and then used to sign in the Umeng profile.
        _userID = userID;
        UMGameAgent.onProfileSignIn(userID);
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        this._debugMode = isDebugMode;
        if (_initialized) {
            // Before _initialized is set, the flag is only stored, and onCreate applies it.
            UMGameAgent.setDebugMode(_debugMode);
        }
    }
}
