/*
 * Sends events and purchases to Tapjoy. onCreate connects with the "SDKKey" from the tracker info
 * and uses the debug flag to switch logging, while onStart and onStop report the activity
 * lifecycle. Events with parameters pass through convertToTapjoyValues. It turns up to three named
 * values, plus other numeric entries, into the number map that Tapjoy takes alongside a category
 * and two string parameters.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import platform.core.base.AnalyticsTracker;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AnalyticsTapjoy extends AnalyticsTracker {

    /**
     * "value", "value2" and "value3" are stored under the names given by "value_name",
     * "value_name2" and "value_name3", truncated to long, or 0 when absent; a value whose name is
     * missing is dropped. Every other Number entry is copied under its own key. For example,
     * {value_name:"gold", value:12.7, level:3} gives {gold:12, level:3}.
     */
    private HashMap<String,Number> convertToTapjoyValues(HashMap<String,Object> parameters){
        HashMap<String,Number> tapjoyValues = new HashMap<String,Number>();

        // value (long value)

        Object value_name = parameters.get("value_name");
        // The conditional mixes int and long, so its type is long: the absent case is 0L and the
        // boxed result is always a Long, which the (long) casts below unbox.
        Object value = (parameters.get("value") == null) ? 0 : ((Number)parameters.get("value")).longValue();

        // value2 (long value)

        Object value_name2 = parameters.get("value_name2");
        Object value2 = (parameters.get("value2") == null) ? 0 : ((Number)parameters.get("value2")).longValue();

        // value3 (long value)

        Object value_name3 = parameters.get("value_name3");
        Object value3 = (parameters.get("value3") == null) ? 0 : ((Number)parameters.get("value3")).longValue();

        if(value_name!=null){
            tapjoyValues.put(value_name.toString(),(long)value);
        }
        if(value_name2!=null){
            tapjoyValues.put(value_name2.toString(),(long)value2);
        }
        if(value_name3!=null){
            tapjoyValues.put(value_name3.toString(),(long)value3);
        }

        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            // Numbers here are kept as given, so a Double is not truncated. The loop runs after
            // the named values, so a numeric key equal to one of those names overwrites it.
            if((v!=null)&&(v instanceof Number))
            {
                if(!k.equals("value")&&(!k.equals("value2"))&&(!k.equals("value3"))){
                    tapjoyValues.put(k,(Number)v);
                }
            }
        }
        return tapjoyValues;
    }

    @Override
    public void onCreate(Activity activity) { super.onCreate(activity);
        ILog("onCreate() keys "+getInfo());
        Hashtable<String, Object> tapjoyConnectFlags = new Hashtable<String, Object>();
        // 测试模式
        if (isDebugMode()) {
            tapjoyConnectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }else{
            tapjoyConnectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
        }
        String tapjoySDKkey = getInfo().optString("SDKKey");
        Tapjoy.connect(getActivity().getApplicationContext(), tapjoySDKkey, tapjoyConnectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                DLog("Tapjoy connect success");
            }
            @Override
            public void onConnectFailure() {
                DLog("Tapjoy connect failure");
            }

        });
    }

    @Override
    public void setUserID(String userID){
        _userID = userID;
        Tapjoy.setUserID(userID);
    }

    @Override
    public void setDebugMode(boolean isDebug){
        _debugMode = isDebug;
        Tapjoy.setDebugEnabled(isDebug);
    }

    @Override
    public void onStart(){
        Tapjoy.onActivityStart(getActivity());
    }

    @Override
    public void onStop(){
        Tapjoy.onActivityStop(getActivity());
    }

    @Override
    public void trackEvent(String eventName)
    {
        ILog("trackEvent(" + eventName + ")");
        // Send customized actions
        Tapjoy.trackEvent(eventName);
    }

    @Override
    public void trackPurchase(String productID,String productName,double price,int quantity,String transID){
        ILog("trackPurchase("+productID+","+productName+","+price+","+quantity + "," + transID+ ")");
        String currency = getCurrency();
        // Tapjoy receives the total, price times quantity, in the tracker's currency. The product
        // name and transaction ID are only logged.
        Tapjoy.trackPurchase(productID,currency,price * quantity,null);
    }

    @Override
    public void trackEvent(String eventName,HashMap<String,Object> parameters)
    {
        ILog("trackEvent(" + eventName + "," + parameters + ")");
        try {
            // A null parameter map, or a "value" entry that is not a Number, throws inside this
            // try and is only logged, so no event is sent.
            HashMap<String,Number> tapjoyValues = convertToTapjoyValues(parameters);

            // A missing category or parameter entry becomes an empty string. The event name is
            // passed as the action.
            Tapjoy.trackEvent(parameters.get("category") == null ? "" : parameters.get("category").toString(), // category
                    eventName,                          // action
                    parameters.get("parameter1") == null ? "" : parameters.get("parameter1").toString(), // param_1
                    parameters.get("parameter2") == null ? "" : parameters.get("parameter2").toString(), // param_2
                    tapjoyValues    // parameters
            );
        }catch (Exception e) {
            ELog("track event failed", e);
        }
    }

    @Override
    public String getVersion(){
        return "Tapjoy11.5.1";
    }
}
