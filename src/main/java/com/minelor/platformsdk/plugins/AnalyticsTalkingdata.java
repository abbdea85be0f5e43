/*
 * Forwards player profile data, events and purchases to TalkingData Game Analytics. onCreate
 * initializes the SDK with the app and channel IDs. The profile setters then write through one
 * lazily created TDGAAccount, keyed on the user ID, or on the device ID while no user ID is set.
 * Each purchase is reported as a charge request, then on a timer as a charge success for the same
 * transaction ID.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import platform.core.base.AnalyticsTracker;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AnalyticsTalkingdata extends AnalyticsTracker {

    /**
     * This caches the account. setUserID replaces or clears it so the next getGAAccount call
     * builds it from the right key.
     */
    public TDGAAccount _GAAccount;
    private TDGAAccount getGAAccount(){
        if(_GAAccount!=null) return _GAAccount;
        // With no user ID, the SDK's device ID becomes the account key until setUserID supplies a
        // non-empty ID.
        if((_userID==null)||(_userID.length()==0))
        {
            _GAAccount = TDGAAccount.setAccount(TalkingDataGA.getDeviceId());
        }else{
            _GAAccount = TDGAAccount.setAccount(getUserID());
        }
        return _GAAccount;
    }

    private void onChargeSuccessAfterDelay(String transactionID, double delay){
        // Each call creates a new Timer that fires the task once after delay seconds. The delay is
        // converted to milliseconds, so 5 becomes 5000 and 2.5 becomes 2500.
        Timer t = new Timer();
        // wait the given number of seconds after charge request sent
        t.schedule(new TimerTask() {
            public String _transactionID=transactionID;
            @Override
            public void run() {
                TDGAVirtualCurrency.onChargeSuccess(_transactionID);
                cancel();
            }
        }, (long)(delay * 1000));
    }

    @Override
    public void onCreate(Activity activity) { super.onCreate(activity);
        ILog("onCreate() keys "+getInfo().toString());
        String appID = getInfo().optString("AppID"); // App ID
        String channelID = getInfo().optString("ChannelID"); // Channel ID for publishing
        // optString gives an empty string for a missing key, so an absent or empty ChannelID falls
        // back to "GP".
        if(channelID==null||channelID.length()==0){
            channelID = "GP";
        }
        TalkingDataGA.init(activity.getApplicationContext(), appID, channelID);
    }

    @Override
    public void setUserID(String userID)
    {
        _userID = userID;
        DLog("logEvent( setUserID " + userID + ")");
        // A null or empty ID drops the cached account, so the next profile setter recreates it
        // from the device ID.
        if((userID != null)&&(userID.length() != 0))
        {
            _GAAccount = TDGAAccount.setAccount(userID);
        }else{
            _GAAccount = null;
        }
    }

    @Override
    public void setAge(int age)
    {
        _age = age;
        getGAAccount().setAge(age);
    }
    @Override
    public void setGender(String gender)
    {
        _gender = gender;
        TDGAAccount.Gender g = TDGAAccount.Gender.UNKNOW;
        // Anything other than "m" or "f" is reported as the unknown gender.
        if(gender.equals("m")){
            g = TDGAAccount.Gender.MALE;
        }else if(gender.equals("f")){
            g = TDGAAccount.Gender.FEMALE;
        }
        getGAAccount().setGender(g);
    }
    @Override
    public void setLevel(int lv)
    {
        _level = lv;
        getGAAccount().setLevel(lv);
    }
    @Override
    public void setServerID(String serverID)
    {
        DLog("logEvent( setServerID " + serverID + ")");
        getGAAccount().setGameServer(serverID);
    }

    /**
     * Does nothing, so customer IDs are not sent to TalkingData.
     */
    @Override
    public void setCustomerUID(String customUID,String cID){
    }

    @Override
    public String getVersion(){
        return "Talkingdata3.2.12";
    }

    @Override
    public void onPause(){
        TalkingDataGA.onPause(getActivity());
    }

    @Override
    public void onResume(){
        TalkingDataGA.onResume(getActivity());
    }

    @Override
    public void trackEvent(String eventName,HashMap<String,Object> parameters)
    {
        ILog("logEvent(" + eventName + "," + parameters + ")");
        // The parameter map goes to the SDK as given, without any key mapping.
        TalkingDataGA.onEvent(eventName,parameters);
    }

    // Add payment/purchase event.
    @Override
    public void trackPurchase(String productID,String productName,double price,int quantity,String transID)
    {
        ILog("logPurchase("+productID+","+productName+","+price+","+quantity + "," + transID + ")");
        String transactionId;
        try {
            // A missing ID is replaced by one generated from the user ID, so the charge request
            // and the delayed success share the same transaction ID.
            transactionId = ((transID==null)||(transID.length()==0)) ? generateRandomTransactionID(getUserID()) : transID;
        }catch(Exception e){
            ELog("logPurchase failed",e);
            return;
        }

        try {
            TDGAVirtualCurrency.onChargeRequest(
                    transactionId,                          // transaction ID
                    productID,                               // item ID
                    price * quantity,                       // total price paid for the purchase (in real-world money)
                    getCurrency(),          // currency ID
                    0,                                  // total amount of in-game currency received in exchange for the purchase
                    "GooglePlay"                          // payment type
            );

            // onChargeSuccess() is reported 5 seconds after the charge request
            onChargeSuccessAfterDelay(transactionId,5);
        }catch(Exception e){
            ELog("logPurchase failed",e);
        }
    }

}
